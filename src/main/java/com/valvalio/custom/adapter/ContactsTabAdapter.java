/*
 * Pages a ViewPager through ScrollContent pages in the order they were added. Each page view is
 * inflated once by its ScrollContent and is only attached to or detached from the pager here, so a
 * page keeps its state when swiped away and back.
 */
package com.valvalio.custom.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.scroll.layout.ScrollContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录各分页:页序即addView的顺序
 */
public class ContactsTabAdapter extends PagerAdapter {
	private List<ScrollContent> contents = new ArrayList<ScrollContent>();

	public void addView(ScrollContent content) {
		contents.add(content);
		notifyDataSetChanged();
	}

	/** 第position页的内容,越界时为null */
	public ScrollContent getView(int position) {
		return position >= 0 && position < contents.size() ? contents.get(position) : null;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = contents.get(position).getView();
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
