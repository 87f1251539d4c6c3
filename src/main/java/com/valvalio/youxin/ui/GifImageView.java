/*
 * Lets a caller choose, for each call, whether a drawable resource plays as a GIF through
 * GifDrawable or is set as a plain image.
 */
package com.valvalio.youxin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvalio.youxin.tools.GifDrawable;

/**
 * 可播放GIF资源的ImageView
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param gif 为true时按GIF逐帧播放,否则按普通图片显示
	 */
	public void setImageResource(boolean gif, int resId) {
		if (gif) {
			GifDrawable d = new GifDrawable(getResources(), resId);
			setImageDrawable(d);
			// All frames were already decoded on the calling thread by the GifDrawable
			// constructor; start only begins the loop.
			d.start();
		} else {
			setImageResource(resId);
		}
	}
}
