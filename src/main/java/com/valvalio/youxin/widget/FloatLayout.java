/*
 * Shows one child view at a time over other content, attaching itself to the WindowManager as an
 * overlay the first time it has no parent. show clears any old child, adds the new one with the
 * entry animation and can schedule remove after a delay. remove runs the exit animation and clears
 * the children when it ends, and release detaches the layout from the window.
 */
package com.valvalio.youxin.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

/**
 * 一个浮动在其它view之上挡住其它的清除
 * 
 * 
 */
public class FloatLayout extends RelativeLayout {
	private Animation mIn;
	private Animation mOut;
	/**
	 * The view being removed; removeAllViews resets it to null, so an exit animation that ends
	 * after a newer show no longer clears the new child.
	 */
	private View mLastView;
	/**
	 * Width and height for the overlay window; they only take effect if setWindownLayoutParams
	 * runs before the first addIntoWindow.
	 */
	private int mLayoutWidth = WindowManager.LayoutParams.WRAP_CONTENT;
	private int mLayoutHeight = WindowManager.LayoutParams.WRAP_CONTENT;

	public FloatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 显示
	 * 
	 * @param child
	 *            显示的view
	 * @param time
	 *            显示时间，内部调用remove去除本view
	 */
	public void show(final View child, int time, Animation in, Animation out) {
		mIn = in;
		mOut = out;

		// Only one child is shown at a time; this also stops any pending exit animation of the old
		// child.
		removeAllViews();

		// 确定是否需要addWindow
		if (getParent() != null) {
			addView(child);
		} else {
			addIntoWindow();
			addView(child);
		}

		// 是否需要定时
		if (-1 != time) {
			child.postDelayed(new Runnable() {
				@Override
				public void run() {
					remove(child);
				}
			}, time);
		}
	}

	// 移除
	public void remove(View v) {
		if (null == v) {
			return;
		}
		// Marks which view is leaving so the end listener and removeAllViews act only while this
		// removal is still current.
		mLastView = v;

		// 执行动画
		if (null != mOut) {
			mOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					if (null != mLastView) {
						removeAllViews();
					}
				}
			});
			// The layout is cleared only when the animation ends; without an exit animation, the
			// views are cleared at once.
			v.startAnimation(mOut);
		} else if (null != mLastView) {
			removeAllViews();
		}
	}

	// 释放本View
	public void release() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeViewImmediate(this);
	}

	@Override
	public void addView(View child) {
		// Every added child, including those from show, plays the entry animation if one is set.
		super.addView(child);
		if (null != mIn) {
			child.startAnimation(mIn);
		}
	}

	@Override
	public void removeAllViews() {
		if (null != mLastView) {
			mLastView.clearAnimation();
			mLastView = null;
		}
		super.removeAllViews();
	}

	private void addIntoWindow() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				mLayoutWidth, mLayoutHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSPARENT);
		// Places the overlay at the top of the screen, centred horizontally.
		lp.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.TOP;
		lp.format = 1;
		windowManager.addView(this, lp);
	}

	public void setWindownLayoutParams(int w, int h) {
		mLayoutWidth = w;
		mLayoutHeight = h;
	}
}
