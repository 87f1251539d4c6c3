/*
 * Feeds a grid of chat extras with one cell per drawable id in the array, each cell showing the
 * image and a fixed label chosen by position. The array gives the cell count and the images, while
 * labels exist only for the first five positions.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class PopGridAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected int[] res;

	public PopGridAdapter(Context context, int[] res) {
		inflater = LayoutInflater.from(context);
		this.res = res;
	}

	@Override
	public int getCount() {
		// The array must not be null; its length is the number of cells.
		return res.length;
	}

	@Override
	public Integer getItem(int position) {
		return res[position];
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so each cell has a distinct id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.chat_pop_grid_item,
					null);
			holder = new Holder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.chat_pop_grid_item_img);
			holder.tv=(TextView)convertView.findViewById(R.id.apptext);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final int resid = getItem(position);
		// Labels follow the position, not the drawable id, so the array's order must match the
		// five labels. A cell at position 5 or more keeps whatever label its recycled view had.
		switch (position) {
		case 0:
			holder.tv.setText("\u77ed \u4fe1");
			break;
		case 1:
			holder.tv.setText("\u7167 \u7247");
			break;
		case 2:
			holder.tv.setText("\u62cd \u7167");
			break;
		case 3:
			holder.tv.setText("\u6587 \u4ef6");
			break;
		case 4:
			holder.tv.setText("\u5b9a \u4f4d");
			break;
		default:
			break;
		}
		holder.img.setImageResource(resid);
		return convertView;
	}

	private static class Holder {
		ImageView img;
		TextView tv;
	}
}
