/*
 * Shows a plain list of UserInfo members as rows of name and mobile number. The adapter holds the
 * caller's list by reference. update swaps the list and refreshes, but addItem and removeItem
 * change it without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组员搜索列表 适配器
 */
public class TelMeetingContactsShowAdapter extends BaseAdapter {
	private List<UserInfo> list = new ArrayList<UserInfo>();

	public TelMeetingContactsShowAdapter(Activity activity, List<UserInfo> list) {
		// The Activity argument is not used, and a null list here makes getCount return 0.
		this.list = list;
	}

	public void update(List<UserInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public List<UserInfo> getList(){
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void removeItem(UserInfo ui) {
		if (list != null)
			list.remove(ui);
	}

	public void addItem(UserInfo ui) {
		if (list == null) {
			list = new ArrayList<UserInfo>();
		}
		list.add(ui);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no state from an
		// earlier row carries over.
		View retval = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.tel_meeting_contacts_result_item, null);
		UserInfo u = list.get(position);

		TextView meb_name = (TextView) retval.findViewById(R.id.name);
		TextView meb_number = (TextView) retval.findViewById(R.id.number);

		meb_name.setText(u.getName());
		meb_number.setText(u.getMobile());
		return retval;
	}

}
