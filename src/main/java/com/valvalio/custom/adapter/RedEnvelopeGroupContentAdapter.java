/*
 * Lists Group entries. Each row shows an icon by kind, the name, a member count and a check mark
 * whose selected state comes from RedEnvelopeGpOrOrgLogic.isContainGroup. update swaps in a new
 * list and redraws. setCanClickFace decides whether tapping the icon opens a group or discussion
 * card.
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
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeGroupContentAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<Group> list;
	protected Activity activity;
	/**
	 * Read on every getView, so a change applies to rows bound after it.
	 */
	private boolean canClickFace = true;

	public RedEnvelopeGroupContentAdapter(Activity activity, Context context,
			List<Group> list) {
		super();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.activity = activity;
	}

	public void setCanClickFace(boolean can) {
		canClickFace = can;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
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
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder h;

		if (convertView == null) {
			view = inflater.inflate(
					R.layout.red_envelope_contact_list_item_for_troop, null);
			h = new Holder();
			h.icon = (ImageView) view.findViewById(R.id.icon);
			h.name = (TextView) view.findViewById(R.id.text1);
			h.count = (TextView) view.findViewById(R.id.text2);
			h.check = (ImageView) view.findViewById(R.id.check);
			view.setTag(h);
		} else {
			view = convertView;
			h = (Holder) view.getTag();
		}
		final Group p = (Group) getItem(position);
		int size = 0;
		// For temporary groups the count is the size of the groupers list. Other groups parse
		// getGrouperNum: an empty string gives 0, and any other value must be an integer string.
		if (p.isTemp()) {
			h.icon.setImageResource(R.drawable.icon_discuss);
			ArrayList<UserInfo> list = p.getGroupers();
			size = list == null ? 0 : list.size();
		} else {
			h.icon.setImageResource(R.drawable.icon_group);
			size = "".equals(p.getGrouperNum()) ? 0 : Integer.valueOf(p
					.getGrouperNum());
		}
		
		h.name.setText(p.getName() );
		 
		// A count of 0 shows nothing rather than a zero-member label.
		h.count.setText(size == 0 ? "" : activity.getString(
				R.string.format_mem_count, size));
		if (canClickFace) {
			h.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Type 2 opens the group card and every other type the discussion card. Both
					// are tagged with the lxr label.
					if (p.getType() == 2) {

						Intent t = new Intent(activity,
								RtxGroupCardActivity.class);
						t.putExtra("GROUP_CARD", p);
						t.putExtra("f", activity.getString(R.string.lxr));
						activity.startActivityForResult(t, 0);
					} else {
						Intent t = new Intent(activity,
								RtxDiscussCardActivity.class);
						t.putExtra("GROUP_CARD", p);
						t.putExtra("f", activity.getString(R.string.lxr));
						activity.startActivityForResult(t, 0);
					}
				}
			});
		}

		// The check state is recomputed on every bind, so recycled rows show the current
		// selection.
		h.check.setSelected(RedEnvelopeGpOrOrgLogic.isContainGroup(p) );
		return view;
	}

	private class Holder {

		ImageView icon;
		TextView name;// 姓名
		TextView count;// 人数
		ImageView check;// 是否选中

	}

}
