package com.valvalio.youxin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左滑的ListView:行布局中超出行宽的右侧部分(删除等按钮)左滑后露出
 */
public class SwipeListView extends ListView {

	private float mDownX, mDownY;
	/** 0未定 1横向滑动 2纵向 */
	private int mState;
	private int mStartX;
	private View mItem;
	/** 当前露出右侧的行 */
	private View mOpened;
	private int mSlop;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 收起露出的右侧 */
	public void hiddenRight() {
		if (mOpened != null) {
			mOpened.scrollTo(0, 0);
			mOpened = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.dispatchTouchEvent(ev);
	}

	private boolean swipe(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mState = 0;
			mItem = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
			if (mOpened != null && mOpened != mItem) {
				hiddenRight();
			}
			mStartX = mItem == null ? 0 : mItem.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mState == 0) {
				float dx = Math.abs(x - mDownX), dy = Math.abs(y - mDownY);
				if (dx <= mSlop && dy <= mSlop) {
					return false;
				}
				mState = dx > dy && rightWidth() > 0 ? 1 : 2;
				if (mState == 1) {
					// 取消列表自身的按下/点击
					MotionEvent c = MotionEvent.obtain(ev);
					c.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(c);
					c.recycle();
				}
			}
			if (mState == 1) {
				int sx = mStartX + (int) (mDownX - x);
				mItem.scrollTo(Math.max(0, Math.min(sx, rightWidth())), 0);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == 1) {
				mState = 0;
				int w = rightWidth();
				// 滑过一半则完全露出,否则收回
				if (mItem.getScrollX() > w / 2) {
					mItem.scrollTo(w, 0);
					mOpened = mItem;
				} else {
					mItem.scrollTo(0, 0);
					if (mOpened == mItem) {
						mOpened = null;
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/** 行内容超出行宽的部分 */
	private int rightWidth() {
		if (!(mItem instanceof ViewGroup) || ((ViewGroup) mItem).getChildCount() == 0) {
			return 0;
		}
		ViewGroup g = (ViewGroup) mItem;
		return Math.max(0, g.getChildAt(g.getChildCount() - 1).getRight() - g.getWidth());
	}
}
