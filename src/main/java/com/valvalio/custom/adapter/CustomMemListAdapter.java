/*
 * Supplies member rows, each an avatar and a name, to a MemListView through its MemListAdapter
 * contract. setDataList swaps in the backing list and calls notifyDataSetChanged so the view
 * redraws.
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
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.MemListView;

import java.util.ArrayList;

public class CustomMemListAdapter extends MemListView.MemListAdapter {
	/**
	 * Kept by reference from setDataList; while it is null the adapter reports zero rows and
	 * getItem returns null.
	 */
	private ArrayList<UserInfo> mList;
	private LayoutInflater mInf;

	public CustomMemListAdapter(Context c) {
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
		// The position doubles as the id, so ids follow list order rather than identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		Holder h = null;
		if (v == null) {
			v = mInf.inflate(R.layout.item_memlist, null);
			h = new Holder();
			v.setTag(h);
			h.head = (ImageView) v.findViewById(R.id.head);
			h.name = (TextView) v.findViewById(R.id.name);
		} else {
			h = (Holder) v.getTag();
		}

		// A null entry binds nothing, so a recycled row keeps its previous avatar and name.
		UserInfo u = (UserInfo) getItem(position);
		if (u != null) {
			CommonUtil.setUserFaceImg(h.head, u,true);
			h.name.setText(u.getName());
		}

		return v;
	}
	
	@Override
	public void setDataList(ArrayList<UserInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}


	private class Holder {
		ImageView head;
		TextView name;
	}
}
