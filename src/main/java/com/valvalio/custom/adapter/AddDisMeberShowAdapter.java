/*
 * Shows a list of users, each row a discussion_item with the user's name and face image. The
 * adapter keeps the caller's list reference rather than a copy: update swaps it in and redraws,
 * while addItem and removeItem change it without notifying, so the caller has to refresh
 * afterwards.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDisMeberShowAdapter extends BaseAdapter {
	
	private List<UserInfo> list = new ArrayList<UserInfo>();
	
	/**
	 * The activity argument is not stored, and a null list reads as zero rows.
	 */
	public AddDisMeberShowAdapter(Activity activity, List<UserInfo> list){
		this.list = list;
	}
	
	public void update(List<UserInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	

	public List<UserInfo> getList() {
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
	
	/**
	 * Removal matches by UserInfo.equals and triggers no redraw.
	 */
	public void removeItem(UserInfo ui){
		if (list != null) {
			list.remove(ui);
		}
	}
	
	public void addItem(UserInfo ui){
		if (list == null) {
			list = new ArrayList<UserInfo>();
		}
		list.add(ui);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View retval = LayoutInflater.from(parent.getContext())
		.inflate(R.layout.discussion_item, null);
		TextView name; // 成员名称
		ImageView img; // 定义头像
		name = (TextView) retval.findViewById(R.id.name);
		img = (ImageView) retval.findViewById(R.id.head);
		// Reads list directly, so the list must be non-null and the position in range here.
		name.setText(list.get(position).getName());
		UserInfo u = list.get(position);
		CommonUtil.setUserFaceImg(img, u, true);
		return retval;
	}
	
	
	
}
