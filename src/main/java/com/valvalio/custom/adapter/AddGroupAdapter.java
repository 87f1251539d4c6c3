/*
 * Lists groups, with each row showing the shared group icon and the group name; tapping the icon
 * opens RtxGroupCardActivity for that group. addData appends a batch and redraws. addItem and
 * removeItem change the list without notifying.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.RtxGroupCardActivity;

import java.util.ArrayList;
import java.util.List;

public class AddGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Activity activity;

	private List<Group> list = new ArrayList<Group>();

	/**
	 * A null list is ignored and the empty default is kept, so list is never null.
	 */
	public AddGroupAdapter(Activity activity, List<Group> list) {
		inflater = LayoutInflater.from(activity);
		if (list != null) {
			this.list = list;
		}
		this.activity = activity;
	}

	public void addData(List<Group> data) {
		// Null or empty data returns early and skips the redraw.
		if (data == null || data.size() == 0) {
			return;
		}
		if (list == null) {
			list = new ArrayList<Group>();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Group getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void removeItem(Group group) {
		if (list != null) {
			list.remove(group);
		}
	}

	public void addItem(Group group) {
		if (list == null) {
			list = new ArrayList<Group>();
		}
		list.add(group);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			// Recycles convertView but has no holder, so both views are looked up again on every
			// bind.
			view = inflater.inflate(R.layout.add_friend_list_item, null);
		} else {
			view = convertView;
		}

		final Group group = getItem(position);

		ImageView face = (ImageView) view.findViewById(R.id.face);

		// Every row gets the same icon_group drawable, whatever the group.
		face.setImageResource(R.drawable.icon_group);

		TextView groupName = (TextView) view.findViewById(R.id.name);

		groupName.setText(group.getName());

		// The listener is reset on every bind, so a recycled row opens the group now at this
		// position.
		face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent t = new Intent(activity, RtxGroupCardActivity.class);
				t.putExtra("GROUP_CARD", group);
				// The card receives the group under "GROUP_CARD" and the dialog_title_add_gp
				// string under "f".
				t.putExtra("f", activity.getString(R.string.dialog_title_add_gp));
				activity.startActivity(t);
			}
		});

		return view;
	}

}
