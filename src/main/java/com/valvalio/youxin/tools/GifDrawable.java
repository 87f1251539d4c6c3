/*
 * Decodes every frame of a raw GIF resource through gifOpenHelper up front and loops them forever,
 * showing each for 100 ms. The static Stop flag is shared by all instances. While it is set, run
 * reschedules itself every 100 ms without advancing the frame.
 */
package com.valvalio.youxin.tools;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

/**
 * 由GIF资源生成的逐帧动画
 */
public class GifDrawable extends AnimationDrawable {

	/** 为true时暂停播放(聊天界面不可见时) */
	public static boolean Stop = false;

	public GifDrawable(Resources res, int resId) {
		gifOpenHelper helper = new gifOpenHelper();
		helper.read(res.openRawResource(resId));
		for (gifOpenHelper.GifFrame f : helper.getAllFrames()) {
			// 约每秒十帧,与GifThread一致
			addFrame(new BitmapDrawable(res, f.image), 100);
		}
		setOneShot(false);
	}

	@Override
	public void run() {
		if (Stop) {
			// 暂停时停在当前帧,稍后再看
			scheduleSelf(this, SystemClock.uptimeMillis() + 100);
		} else {
			super.run();
		}
	}
}
