/*
 * Binds a list of group members to rows of a list view, showing each member's avatar, name, a role
 * badge and a status icon derived from the status string. getView reuses inflated rows through a
 * Holder stored in the view tag, reads the member at the position, and attaches an avatar click
 * that opens the member's card. The card title is the name given to setGroupName. The list is held
 * by reference, so addItem, removeItem and setList change what is shown only after the caller
 * notifies the adapter.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.RtxPeopleCardActivity;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.List;

public class GrouperAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<UserInfo> list;
	/**
	 * Title passed to the card screen; when null, the label_grouper string is used instead.
	 */
	private String mGroupName;
	private Context context;

	public GrouperAdapter(Context context, List<UserInfo> t) {
		inflater = LayoutInflater.from(context);
		this.list = t;
		this.context = context;
	}

	public void setGroupName(String name) {
		this.mGroupName = name;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows rather than failing.
		return null == list ? 0 : list.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Changes the shared list directly without notifying observers; call notifyDataSetChanged
	 * afterwards so the view matches the list.
	 */
	public void removeItem(UserInfo item) {
		list.remove(item);
	}

	public void addItem(UserInfo item) {
		list.add(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflation and view lookups happen only for new rows; a recycled row gets its views back
		// through the tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.grouper, null);

			holder = new Holder();
			holder.head = (ImageView) convertView
					.findViewById(R.id.group_item_head);
			holder.role = (ImageView) convertView.findViewById(R.id.chat_role);
			holder.name = (TextView) convertView.findViewById(R.id.groupname);
			holder.isMobile = (TextView) convertView
					.findViewById(R.id.isshouji);
			holder.status = (ImageView) convertView
					.findViewById(R.id.stateicon2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final UserInfo u = getItem(position);
		// 角色设定：创建者role为2，管理员为1，否则为0
		if("2".equals(u.getRole())){
			holder.role.setImageResource(R.drawable.group_creator);
			holder.role.setVisibility(View.VISIBLE);
		}else if("1".equals(u.getRole())){
			holder.role.setImageResource(R.drawable.group_administrator);
			holder.role.setVisibility(View.VISIBLE);
		}else{
			// Members with any other role have the badge image cleared, and the badge keeps
			// whatever visibility the row had before.
			holder.role.setImageDrawable(null);
		}


		CommonUtil.setUserFaceImg(holder.head, u, true);
		holder.name.setText(u.getName());

		// 显示用户在线、离线、是否是手机状态
		String userSt = u.getStatus();
		boolean isOnline = u.isOnline();
		holder.isMobile.setVisibility(View.VISIBLE);
		if (userSt.contains("B")
				&& isOnline) {
			holder.isMobile.setText("");
		} else{
			holder.isMobile.setText("");
		}
		// 显示在线、忙碌、离开
		final ImageView online = holder.status;
		// The checks run in this order, so a status containing both Z and H shows no icon, and one
		// containing both H and B shows busy.
		if (userSt.contains("Z")
				|| userSt.contains("Y")
				|| userSt.contains("A")) {// 在线
			online.setVisibility(View.GONE);
		} else if (userSt.contains("H")) {// 忙碌
			online.setBackgroundResource(R.drawable.status_busy);
			online.setVisibility(View.VISIBLE);
		} else if (userSt.contains("I")) {// 离开
			online.setBackgroundResource(R.drawable.status_leave);
			online.setVisibility(View.VISIBLE);
		} else if (userSt.contains("B")) {// 手机
			online.setBackgroundResource(R.drawable.st_android);
			online.setVisibility(View.VISIBLE);
		} else {
			online.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row always opens the card of the
		// member it now shows.
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, RtxPeopleCardActivity.class);
				// The whole UserInfo goes into the INFO extra, so the card screen receives the
				// member without another lookup.
				it.putExtra("INFO", u);
				it.putExtra("name", null != mGroupName ? mGroupName : context
						.getString(R.string.label_grouper));
				context.startActivity(it);
			}
		});

		return convertView;
	}

	private class Holder {
		ImageView head;
		ImageView role;
		TextView name;
		TextView isMobile;
		ImageView status;
	}

	public List<UserInfo> getList() {
		return list;
	}

	public void setList(List<UserInfo> list) {
		this.list = list;
	}
}
