/*
 * Passes every size change of this LinearLayout to one listener after the normal handling, with
 * new and old width and height. A screen can compare the heights to tell when the soft keyboard
 * opens or closes.
 */
package com.valvalio.youxin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听者(用于判断软键盘弹出/收起)
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			// On the first layout the old width and height are 0.
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
