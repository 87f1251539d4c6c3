/*
 * A thread that steps an AnimationDrawable through its frames every 100 ms and calls
 * postInvalidate on the TextView from this thread. It loops only while the view has window focus,
 * is VISIBLE and is shown.
 */
package com.valvalio.youxin.tools;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * 动画表情的播放线程,用来控制表情的播放帧频
 * 
 */
public class GifThread extends Thread
{

	public gifOpenHelper gHelper;

	public AnimationDrawable mFace;

	public boolean flag = true;
	public TextView tv;

	public GifThread(gifOpenHelper gHelper, AnimationDrawable mFace,
			boolean flag, TextView tv)
	{
		this.gHelper = gHelper;
		this.mFace = mFace;
		this.flag = flag;
		this.tv = tv;
	}

	@Override
	public void run()
	{
		int mFrame = 0;
		// 控件可见期间循环播放各帧
		while (tv.hasWindowFocus() && tv.getVisibility() == View.VISIBLE
				&& tv.isShown())
		{
			mFace.selectDrawable(mFrame++);
			// Wraps around; with 4 frames it selects 0, 1, 2, 3, 0 and so on.
			if (mFrame == mFace.getNumberOfFrames())
				mFrame = 0;
			tv.postInvalidate();
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				// An interrupt does not end the loop; only losing focus or visibility does.
				e.printStackTrace();
			}
		}
	}

}
