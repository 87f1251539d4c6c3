/*
 * Feeds a grid with one ImageView per MenuInfo, showing its bitmap. The list is given once in the
 * constructor and must not be null, since getCount reads its size directly.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvalio.data.infos.MenuInfo;

import java.util.List;

/**
 * 系统头像选择网格:每格一个头像
 */
public class HeadGridAdapter extends BaseAdapter {
	private Context context;
	private List<MenuInfo> list;

	public HeadGridAdapter(Context context, List<MenuInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MenuInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			// Lets the view resize to keep the bitmap's aspect ratio.
			img.setAdjustViewBounds(true);
		}
		img.setImageBitmap(getItem(position).getBitmap());
		return img;
	}
}
