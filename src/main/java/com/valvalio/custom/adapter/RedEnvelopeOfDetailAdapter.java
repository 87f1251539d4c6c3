/*
 * Lists RedEnvelopeDetailNew records. Each row shows the amount, either the claimer's name or a
 * waiting message, and the time. The amount is red once claimed and blue while unclaimed. addItem
 * and removeItem change the list without redrawing, while update replaces the list and calls
 * notifyDataSetChanged.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.http.entity.RedEnvelopeDetailNew;
import com.valvalio.youxin.R;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeOfDetailAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<RedEnvelopeDetailNew> orgList;

	public RedEnvelopeOfDetailAdapter(Context context,
	List<RedEnvelopeDetailNew> list) {
		super();
		inflater = LayoutInflater.from(context);
		this.orgList = list;

	}

	@Override
	public int getCount() {
		return orgList == null ? 0 : orgList.size();
	}

	@Override
	public RedEnvelopeDetailNew getItem(int position) {
		return orgList == null ? null : orgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	/**
	 * Matching uses RedEnvelopeDetailNew.equals. On a null list the call does nothing.
	 */
	public void removeItem(RedEnvelopeDetailNew orgInfo) {
		if (orgList != null) {
			orgList.remove(orgInfo);
		}
	}

	/**
	 * The list is created on the first add when none was supplied.
	 */
	public void addItem(RedEnvelopeDetailNew orgInfo) {
		if (orgList == null) {
			orgList = new ArrayList<RedEnvelopeDetailNew>();
		}
		orgList.add(orgInfo);
	}

	public void update(List<RedEnvelopeDetailNew> list) {
		this.orgList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder h;

		if (convertView == null) {
			view = inflater.inflate(R.layout.red_envelope_of_mine_item, null);
			h = new Holder();
			h.check = (ImageView) view.findViewById(R.id.check);
			h.number = (TextView) view.findViewById(R.id.number);
			h.name = (TextView) view.findViewById(R.id.name);
			h.arrow = (ImageView) view.findViewById(R.id.arrow);
			h.time = (TextView) view.findViewById(R.id.time);
			view.setTag(h);
		} else {
			view = convertView;
			h = (Holder) view.getTag();
		}

		// The arrow is hidden on every bind.
		h.arrow.setVisibility(View.GONE);
		RedEnvelopeDetailNew info = getItem(position);
		h.number.setText(info.getAMOUNT());
		String s = info.getUSR_NAME();
		// 根据是否抢红包来组成列表。
		h.time.setText(info.getTIMET());
		// The time view is hidden only for an exact empty string. A null time still counts as
		// present and stays visible.
		if (!"".equals(info.getTIMET())) {
			h.time.setVisibility(View.VISIBLE);
		} else {
			h.time.setVisibility(View.GONE);
		}
		// A null or empty USR_NAME shows the waiting text on blue. A name such as "Li" gives
		// "红包被Li抢到" on red.
		if (s == null || "".equals(s)) {
			h.name.setText("等待好友来抢");
			h.number.setBackgroundResource(R.drawable.red_envelope_blue);
		} else {
			h.name.setText("红包被" + info.getUSR_NAME() + "抢到");
			h.number.setBackgroundResource(R.drawable.red_envelope_red);
		}
		return view;

	}

	private class Holder {
		ImageView check;
		TextView name;
		TextView number;
		ImageView arrow;
		TextView time;

	}

}
