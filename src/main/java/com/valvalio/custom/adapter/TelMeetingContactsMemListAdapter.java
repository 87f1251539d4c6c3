/*
 * Binds a list of UserInfo contacts to rows that show a name, a mobile number and a check mark,
 * for ContactsListView. setDataList replaces the list and sorts it, while addALLDataList appends
 * without sorting. Each row's check state is read from TelMeetingCreateLogic when the row is
 * bound, so calling notifyDataSetChanged redraws the current selections.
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
import com.valvalio.youxin.logic.TelMeetingCreateLogic;
import com.valvalio.youxin.widget.ContactsListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 通讯录适配器
 */
public class TelMeetingContactsMemListAdapter extends ContactsListView.ContactsListAdapter {

	private LayoutInflater mInf;
	private ArrayList<UserInfo> mList;

	public TelMeetingContactsMemListAdapter(Context c) {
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
		View v = null;
		Holder h;
		// Rows are recycled: a row is inflated and tagged with a new Holder only when there is no
		// convertView, otherwise the cached Holder is reused.
		if (convertView == null) {
			v = mInf.inflate(R.layout.item_tel_meeting_contacts_list, null);
			h = new Holder();
			v.setTag(h);
			h.name = (TextView) v.findViewById(R.id.name);
			h.number = (TextView) v.findViewById(R.id.number);
			h.check = (ImageView) v.findViewById(R.id.check);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
		}
		UserInfo u = (UserInfo) getItem(position);
		if (u != null) {
			h.name.setText(u.getName());
			h.number.setText(u.getMobile());
			// The selected state is set again on every bind, so a recycled row does not keep the
			// previous contact's check mark.
			h.check.setSelected(TelMeetingCreateLogic.isContain(u));
		}
		return v;
	}

	private class Holder {
		TextView name;
		TextView number;
		ImageView check;
	}

	@Override
	public void setDataList(ArrayList<UserInfo> l) {
		// The adapter keeps the caller's list itself, so the sort below reorders that same list in
		// place, in the order given by UserInfo's compareTo.
		mList = l;
		if (mList != null && mList.size() > 0) {
			Collections.sort(mList);	
		}
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<UserInfo> addALLDataList(ArrayList<UserInfo> l) {
		// Appended items are not sorted, and the returned reference is the adapter's live list,
		// not a copy.
		if (mList == null) {
			mList = new ArrayList<UserInfo>();
		}
		if (l != null) {
			mList.addAll(l);
		}
		notifyDataSetChanged();

		return mList;
	}
}
