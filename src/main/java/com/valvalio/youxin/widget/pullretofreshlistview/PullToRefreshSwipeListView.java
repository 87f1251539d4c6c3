package com.valvalio.youxin.widget.pullretofreshlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.valvalio.youxin.widget.SwipeListView;

/**
 * 可下拉刷新、行可左滑的列表
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context) {
		return new SwipeListView(context);
	}
}
