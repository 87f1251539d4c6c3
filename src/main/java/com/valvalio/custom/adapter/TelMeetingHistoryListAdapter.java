/*
 * Lists meeting records as rows showing member names and start time, each with a delete button.
 * setData copies the given records into the adapter's own list. A delete click runs delOne, which
 * reports the meeting id to the registered OnDelCallBack, then drops the first record with that id
 * and refreshes the list.
 */
package com.valvalio.custom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.data.infos.MeetingInfo;
import com.valvalio.youxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议记录列表适配器
 */
public class TelMeetingHistoryListAdapter extends BaseAdapter {
	public interface OnDelCallBack {
		public void onUpdate();

		public void onDel(int meetId);
	}

	protected List<MeetingInfo> list_data = new ArrayList<MeetingInfo>();
	protected LayoutInflater inflater;
	private OnDelCallBack mCallBack;

	public TelMeetingHistoryListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void clear() {
		list_data.clear();
	}

	/**
	 * Copies the items instead of keeping the caller's list, so later changes to that list do not
	 * show until setData is called again.
	 */
	public void setData(List<MeetingInfo> list) {
		clear();
		list_data.addAll(list);
		this.notifyDataSetChanged();
	}

	public void remove(int id) {
		// Stops at the first match, so only one record is removed even if ids repeat. It does not
		// refresh the view itself.
		for (int i = 0; i < list_data.size(); i++) {
			if (list_data.get(i).getId() == id) {
				list_data.remove(i);
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the record's hashCode, not from its meeting id.
		return list_data.get(position).hashCode();
	}

	public void setOnDelCallback(OnDelCallBack call) {
		mCallBack = call;
	}

	/**
	 * The callback receives the id before the local list changes. If no callback is set, the row
	 * is still removed locally.
	 */
	public void delOne(int rcdId) {
		if (mCallBack != null) {
			mCallBack.onDel(rcdId);
		}
		remove(rcdId);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int pos, View curview, ViewGroup parent) {
		View view = null;
		Holder h = null;
		if (curview == null) {
			view = inflater.inflate(R.layout.tel_meeting_history_item, null);
			h = new Holder();
			h.des = (TextView) view.findViewById(R.id.item_conversation_list_des);
			h.name = (TextView) view.findViewById(R.id.item_conversation_list_name);
			h.right = view.findViewById(R.id.item_conversation_list_right_btn);
			h.right1 = view.findViewById(R.id.item_conversation_list_right_btn_1);
			h.right2 = view.findViewById(R.id.item_conversation_list_right_btn_2);
			h.right3 = view.findViewById(R.id.item_conversation_list_right_btn_3);
			view.setTag(h);
		} else {
			view = curview;
			h = (Holder) view.getTag();
		}
		final MeetingInfo p = (MeetingInfo) getItem(pos);
		h.name.setText(p.getMembers());
		h.des.setText(p.getStartTime());
		// The three extra buttons are hidden on every bind, so only the main right button stays
		// visible.
		h.right1.setVisibility(View.GONE);
		h.right2.setVisibility(View.GONE);
		h.right3.setVisibility(View.GONE);
		// A new listener is built on each bind, so it captures the record at this position and
		// replaces the listener left on a recycled row.
		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_conversation_list_right_btn:
					delOne(p.getId());
					break;
				}
			}
		};
		h.right.setOnClickListener(lis);
		return view;
	}

	private class Holder {
		TextView name;
		TextView des;
		View right;
		View right1;
		View right2;
		View right3;
	}

}
