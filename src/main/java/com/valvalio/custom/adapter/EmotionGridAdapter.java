/*
 * Feeds a grid of emoticon images, one cell per string in infos. Each string is parsed as an
 * integer offset from a fixed resource id to pick the drawable, and cell padding is chosen by
 * screen density.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DisplayUtil;

public class EmotionGridAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * Stays null after the two-argument constructor until setInfos runs; getCount and getItem read
	 * it, so it must be set before the grid queries the adapter.
	 */
	protected String[] infos ;

	public EmotionGridAdapter(Context context,String[] infos,boolean hasText) {
		inflater = LayoutInflater.from(context);
		this.infos = infos;
	}

	public EmotionGridAdapter(Context context,boolean hasText) {
		inflater = LayoutInflater.from(context);
	}

	public void setInfos(String[] infos){
		this.infos = infos;
	}
	
	@Override
	public int getCount() {
		return infos.length;
	}

	@Override
	public String getItem(int position) {
		return infos[position];
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		 if (convertView == null) {
		 v = inflater.inflate(R.layout.emotion_grid_view, null);
		 } else {
		 v = convertView;
		 }
		// rid must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException on anything else.
		String rid = getItem(position);
		ImageView icon = (ImageView) v.findViewById(R.id.appicon);
		// 表情图片资源 id 连续排列，按编号偏移
		icon.setImageResource(2130837948 + Integer.parseInt(rid));
		icon.setAdjustViewBounds(true);
		icon.setLayoutParams(new AbsListView.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT)));

		// Padding is in raw pixels and picked by density: a density strictly above 2 gives 20 on
		// each side, so 3.0 gets 20 while exactly 2.0 gets 10.
		if(DisplayUtil.getDensity()>2f)
		{
			icon.setPadding(20, 20, 20, 20);
		}else
		{
			icon.setPadding(10, 10, 10, 10);
		}
		return v;
	}

}
