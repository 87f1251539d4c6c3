/*
 * Shows system messages and lets the user answer two kinds: friend requests (type 312) and group
 * join requests (type 413). A pending request row shows accept and reject buttons. A click sends
 * the answer through NetService.con, and only when that call returns true does the row toast
 * success, update the stored message through DatabaseManager, mark it read and switch to the done
 * state. A failed send only toasts failure and leaves the row pending. Other message types get
 * just the default head icon.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FloatToast;

import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {

	/**
	 * Must be non-null, because getCount, getItem and both updateItems overloads use it without a
	 * null check.
	 */
	protected List<MessageInfo> list;
	protected LayoutInflater mInflater;
	protected Resources res;
	protected Activity activity;

	public SystemMsgAdapter(Activity activity, Context context,
			List<MessageInfo> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		res = context.getResources();
		this.activity = activity;
	}

	/**
	 * Copies the new items into the existing list instead of replacing it, so anyone else holding
	 * that list sees the change. Neither overload calls notifyDataSetChanged, so the caller has
	 * to.
	 */
	public void updateItems(List<MessageInfo> data) {
		list.clear();
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i));
		}
	}

	public void updateItems(MessageInfo data) {
		list.add(data);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		Holder holder;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.system_message_item, null);
			holder = new Holder();
			view.setTag(holder);
			holder.cancel = (Button) view.findViewById(R.id.cancel);
			holder.des = (TextView) view.findViewById(R.id.des);
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.ok = (Button) view.findViewById(R.id.ok);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.time = (TextView) view.findViewById(R.id.time);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}

		final MessageInfo messageInfo = (MessageInfo) getItem(position);

		// A null entry in the list leaves the view as it was given.
		if (messageInfo == null) {
			return view;
		}

		holder.head.setImageResource(R.drawable.icon_friend);

		int bodyType = messageInfo.getSysType();

		if (bodyType == 312) {// 请求添加好友
			String outName = "";
			try {
				// The sender's name is the text between the first '[' and the first ']', so
				// "req[u1] add" yields "u1". With no '[' it is everything before the first ']'. If
				// there is no ']', or it comes before '[', substring throws; the exception is
				// caught and the name stays empty.
				int i = messageInfo.getMsg().indexOf("[");
				int j = messageInfo.getMsg().indexOf("]");
				outName = messageInfo.getMsg().substring(i + 1, j);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A read message is one already answered, so its buttons are hidden and the done text
			// is shown; an unread one shows both buttons.
			if (messageInfo.isIsread()) {
				holder.status.setText(R.string.label_system_msg_status_1);

				holder.ok.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.GONE);

				holder.des.setText(R.string.label_system_msg_done);
			} else {
				holder.status.setText(R.string.label_system_msg_status_3);

				holder.ok.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.VISIBLE);
				holder.des.setText(R.string.label_system_msg_status_4);
			}

			holder.time.setText(messageInfo.getTime());
			holder.name.setText(outName);

			// The holder's views are copied into finals so the click listeners, created fresh on
			// each bind, update the row they were bound with.
			final Button ok = holder.ok;
			final Button cancel = holder.cancel;
			final TextView status = holder.status;
			final TextView des = holder.des;

			holder.ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Accept replies with "S", and the reject button below sends "F\tRefused" with
					// a tab separator. Both use the same success and failure handling.
					if (NetService.con.addFriendANS(messageInfo.getSysUid(),
							"S")) {// 回复
						FloatToast
								.showShort(R.string.toast_send_success);
						// The database update runs before the in-memory read flag is set. The row
						// then switches to the same done state that a read message shows when
						// bound.
						DatabaseManager.getInstance().updateSysmsg(messageInfo);
						messageInfo.setIsread(true);
						status.setText(R.string.label_system_msg_status_1);

						ok.setVisibility(View.GONE);
						cancel.setVisibility(View.GONE);
						des.setText(R.string.label_system_msg_done);
					} else {
						FloatToast
								.showShort(R.string.toast_send_falied);
					}
				}

			});
			holder.cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetService.con.addFriendANS(messageInfo.getSysUid(),
							"F\tRefused")) {// 回复
						FloatToast
								.showShort(R.string.toast_send_success);
						DatabaseManager.getInstance().updateSysmsg(messageInfo);
						messageInfo.setIsread(true);
						status.setText(R.string.label_system_msg_status_1);

						ok.setVisibility(View.GONE);
						cancel.setVisibility(View.GONE);
						des.setText(R.string.label_system_msg_done);
					} else {
						FloatToast
								.showShort(R.string.toast_send_falied);
					}

				}

			});
		} else if (bodyType == 413) {// 请求添加群组
			// The group name comes from the app-wide group map by the message's group id, or is
			// empty when that group is not in the map. It is inserted into the pending
			// description.
			String gn = getGroupName(messageInfo);
			if (messageInfo.isIsread()) {
				holder.status.setText(R.string.label_system_msg_status_1);

				holder.ok.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.GONE);

				holder.des.setText(R.string.label_system_msg_done);
			} else {
				holder.status.setText(R.string.label_system_msg_status_2);

				holder.ok.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.VISIBLE);
				holder.des.setText(activity.getString(
						R.string.format_system_msg_des_2, gn));
			}

			holder.time.setText(messageInfo.getTime());
			// For join requests the name field shows the requesting user's id rather than a parsed
			// name.
			holder.name.setText(messageInfo.getSysUid());

			final Button ok = holder.ok;
			final Button cancel = holder.cancel;
			final TextView status = holder.status;
			final TextView des = holder.des;

			holder.ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Accept adds the requesting user to the group; reject below calls
					// refuseGrouper with the same group and user ids.
					if (NetService.con.addGrouper(messageInfo.getSysGid(),
							messageInfo.getSysUid())) {// 回复
						FloatToast
								.showShort(R.string.toast_send_success);
						DatabaseManager.getInstance().updateSysmsg(messageInfo);
						messageInfo.setIsread(true);
						status.setText(R.string.label_system_msg_status_1);

						ok.setVisibility(View.GONE);
						cancel.setVisibility(View.GONE);
						des.setText(R.string.label_system_msg_done);
					} else {
						FloatToast
								.showShort(R.string.toast_send_falied);
					}
				}

			});
			holder.cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetService.con.refuseGrouper(messageInfo.getSysGid(),
							messageInfo.getSysUid())) {// 回复
						FloatToast
								.showShort(R.string.toast_send_success);
						DatabaseManager.getInstance().updateSysmsg(messageInfo);
						messageInfo.setIsread(true);
						status.setText(R.string.label_system_msg_status_1);

						ok.setVisibility(View.GONE);
						cancel.setVisibility(View.GONE);
						des.setText(R.string.label_system_msg_done);
					} else {
						FloatToast
								.showShort(R.string.toast_send_falied);
					}
				}

			});
		}

		return view;
	}

	private String getGroupName(MessageInfo m) {
		// Looks up DataApplication.all_group by group id; a missing entry yields "" so the
		// description format still receives a string.
		Group g = DataApplication.all_group.get(m.getSysGid());
		return (g == null) ? "" : g.getName();
	}

	private class Holder {
		ImageView head;
		TextView name;
		TextView time;
		TextView status;
		TextView des;

		Button ok;
		Button cancel;
	}
}
