/*
 * Lists groups, each row showing an icon, a name and a member count. Temporary groups show the
 * discuss icon and count the members loaded in their grouper list. Other groups show the group
 * icon and parse their stored member-count string. When face clicks are enabled, tapping the icon
 * opens a group card or a discussion card depending on the group type, started with request code
 * 0.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.RtxDiscussCardActivity;
import com.valvalio.youxin.activity.RtxGroupCardActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupContentAdapter extends BaseAdapter {

	protected LayoutInflater inflater;

	protected List<Group> list;

	protected Context context;

	protected Activity activity;

	private boolean canClickFace = true;

	/**
	 * The context is used only to get the layout inflater; the activity provides strings and
	 * starts the card screens.
	 */
	public GroupContentAdapter(Activity activity, Context context, List<Group> list) {
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.activity = activity;
	}
	
	public void setCanClickFace(boolean can){
		canClickFace = can;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void update(List<Group> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.contact_list_item_for_troop, null);
			holder = new Holder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.name = (TextView) view.findViewById(R.id.text1);
			holder.count = (TextView) view.findViewById(R.id.text2);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		final Group group = (Group) getItem(position);
		int memberCount = 0;
		// Temporary groups count their loaded members, and a null list counts as 0.
		if (group.isTemp()) {
			holder.icon.setImageResource(R.drawable.icon_discuss);
			ArrayList<UserInfo> list = group.getGroupers();
			memberCount = list == null ? 0 : list.size();
		} else {
			holder.icon.setImageResource(R.drawable.icon_group);
			// An empty count string leaves the count at 0. Any other value is parsed as an
			// integer.
			if (!"".equals(group.getGrouperNum())) {
				memberCount = Integer.valueOf(group.getGrouperNum());
			}
		}
		holder.name.setText(group.getName());
		// A count of 0 shows an empty label instead of a formatted count.
		holder.count.setText(memberCount == 0 ? "" : activity.getString(R.string.format_mem_count, memberCount));
		if (canClickFace) {
			holder.icon.setOnClickListener
			(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 2 opens the group card, and every other type opens the discussion card.
					// Both receive the Group under "GROUP_CARD".
					if (group.getType() == 2) {
						Intent intent = new Intent(activity, RtxGroupCardActivity.class);
						intent.putExtra("GROUP_CARD", group);
						intent.putExtra("f", activity.getString(R.string.lxr));
						activity.startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(activity,RtxDiscussCardActivity.class);
						intent.putExtra("GROUP_CARD", group);
						intent.putExtra("f", activity.getString(R.string.lxr));
						activity.startActivityForResult(intent, 0);
					}
				}
			});
		}
		return view;
	}

	private class Holder {
		ImageView icon;
		TextView name;
		TextView count;
		
	}
}
