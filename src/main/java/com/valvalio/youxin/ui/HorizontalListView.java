/*
 * Lays out every adapter item in one left-to-right row and scrolls the whole row with scrollTo,
 * without recycling off-screen views. onLayout asks the adapter for each position, passing back
 * the child at that index, measures each item at its natural width and records how far the row can
 * scroll. track turns a move beyond the touch slop into a drag. An up that was not a drag clicks
 * the child under the finger. Data changes only request a new layout.
 */
package com.valvalio.youxin.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表,各项从左到右排列,可拖动,点击回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 最大滚动距离 */
	private int mMaxX;
	private float mDownX, mLastX;
	private boolean mDragging;
	private int mSlop;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Old children are dropped so the next layout builds every view from the new adapter, and
		// the scroll returns to the start.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 横向列表没有选中项
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = mAdapter == null ? 0 : mAdapter.getCount();
		int x = 0;
		for (int i = 0; i < n; i++) {
			// Child index equals adapter position, so the view at i is offered back as the
			// convertView for position i.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View v = mAdapter.getView(i, old, this);
			if (v != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				ViewGroup.LayoutParams p = v.getLayoutParams();
				if (p == null) {
					p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// Adding at index i keeps child order equal to position order, which onTouchEvent
				// relies on when it passes the child index as the position.
				addViewInLayout(v, i, p, true);
			}
			// The UNSPECIFIED mode constant used as a spec means no width limit, so each item
			// takes its natural width. Height is capped at this view's height.
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.AT_MOST));
			v.layout(x, 0, x + v.getMeasuredWidth(), v.getMeasuredHeight());
			x += v.getMeasuredWidth();
		}
		// After the data shrinks, children beyond the adapter count are removed.
		while (getChildCount() > n) {
			removeViewInLayout(getChildAt(n));
		}
		// Items totalling 900 px in a 480 px view give mMaxX 420. A row that became shorter pulls
		// the current scroll back.
		mMaxX = Math.max(0, x - (r - l));
		scrollTo(Math.min(getScrollX(), mMaxX), 0);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		// Once a drag starts, children stop receiving the gesture, and its events go to
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && !mDragging && mAdapter != null) {
			// The touch x is in view coordinates, while child left and right are in scrolled
			// content coordinates, so the scroll offset is added before the hit test.
			int x = (int) ev.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View c = getChildAt(i);
				if (x >= c.getLeft() && x < c.getRight()) {
					performItemClick(c, i, mAdapter.getItemId(i));
					break;
				}
			}
		}
		// Returning true keeps the rest of the gesture coming here, even over empty space.
		return true;
	}

	private void track(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Moving the finger left scrolls the content forward: mLastX 200 and x 180 add 20
				// to scrollX, clamped to the range 0 to mMaxX.
				int sx = getScrollX() + (int) (mLastX - x);
				scrollTo(Math.max(0, Math.min(sx, mMaxX)), 0);
				mLastX = x;
			}
			break;
		}
	}
}
