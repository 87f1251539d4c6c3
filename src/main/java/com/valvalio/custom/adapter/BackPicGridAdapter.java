/*
 * Shows a grid of drawable resource ids and marks one selected cell with a tag image. setSelect
 * stores the index and redraws. The first cell is selected at start, and an index outside the grid
 * leaves no cell marked.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvalio.youxin.R;

import java.util.List;

public class BackPicGridAdapter extends BaseAdapter {
	private int mSelectedIndex;

	public BackPicGridAdapter(List<Integer> imgs, Context context) {
		mSelectedIndex = 0;
		mContext = context;
		mImages = imgs;
	}

	private Context mContext;
	private List<Integer> mImages;

	public void setSelect(int index) {
		mSelectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public Integer getItem(int position) {
		return mImages == null ? null : mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		Holder h;
		if (convertView == null) {
			h = new Holder();
			v = LayoutInflater.from(mContext).inflate(R.layout.liaotian_grid_item, null);
			h.img = (ImageView) v.findViewById(R.id.liaotian_item_img);
			h.tag = (ImageView) v.findViewById(R.id.liantian_item_tag);
			v.setTag(h);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
		}

		// Auto-unboxing means a null entry in the list throws NullPointerException here.
		int imgId = getItem(position);
		h.img.setImageResource(imgId);
		// Visibility is set in both branches because a recycled cell may still show the tag from
		// its former position.
		if (mSelectedIndex == position) {
			h.tag.setVisibility(View.VISIBLE);
		} else {
			h.tag.setVisibility(View.GONE);
		}
		return v;
	}

	private class Holder {
		ImageView tag, img;
	}

}
