/*
 * Feeds MemListView with candidate members, and each row shows a face, a name and a check mark.
 * The check state is not stored here; it is read from AddDisOrGpMemLogic.isContain on every bind.
 * Rows therefore show a change of selection only once they are rebound, for example after
 * notifyDataSetChanged.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AddDisOrGpMemLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.MemListView;

import java.util.ArrayList;

public class AddGpOrDisMemListAdapter extends MemListView.MemListAdapter {

	private LayoutInflater mInf;
	private ArrayList<UserInfo> mList;

	/**
	 * Holds no data until setDataList is called, so getCount stays 0 until then.
	 */
	public AddGpOrDisMemListAdapter(Context c) {
		mInf = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		Holder h;
		if (convertView == null) {
			v = mInf.inflate(R.layout.item_add_mem_list, null);
			v.setTag(h = new Holder());
			h.head = (ImageView) v.findViewById(R.id.head);
			h.name = (TextView) v.findViewById(R.id.name);
			h.check = (ImageView) v.findViewById(R.id.check);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
		}

		UserInfo u = (UserInfo) getItem(position);
		// A null entry skips binding, so a recycled row keeps showing its previous user.
		if (u != null) {
			CommonUtil.setUserFaceImg(h.head, u, true);
			h.name.setText(u.getName());
			h.check.setSelected(AddDisOrGpMemLogic.isContain(u));
		}
		return v;

	}

	@Override
	public void setDataList(ArrayList<UserInfo> l) {
		// The caller's list is kept by reference, not copied.
		mList = l;
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView head, check;
		TextView name;
	}

}
