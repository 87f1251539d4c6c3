/*
 * Shows RedEnvelopeSendInfo records in the red_envelope_of_mine_item layout: a package-count line,
 * the total money and the event time. The amount gets a red background when IF_SEND is "1" and
 * blue otherwise. update replaces the list and redraws.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.http.entity.RedEnvelopeSendInfo;
import com.valvalio.youxin.R;

import java.util.List;

public class RedEnvelopeOfCreateAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<RedEnvelopeSendInfo> list;
	 
	protected Activity activity;
	 

	public RedEnvelopeOfCreateAdapter(Activity activity, Context context,
			List<RedEnvelopeSendInfo> list) {
		super();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.activity = activity;
	}

	 

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row then.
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

	public void update(List<RedEnvelopeSendInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder h;

		if (convertView == null) {
			view = inflater.inflate(R.layout.red_envelope_of_mine_item, null);
			h = new Holder();
			h.name = (TextView) view.findViewById(R.id.name);
			h.number = (TextView) view.findViewById(R.id.number);
			h.time = (TextView) view.findViewById(R.id.time);
			view.setTag(h);
		} else {
			view = convertView;
			h = (Holder) view.getTag();
		}

		RedEnvelopeSendInfo re = (RedEnvelopeSendInfo) getItem(position);
		// A PACKAGE_NUM of 5 yields "共5个红包".
		h.name.setText("共" + re.getPACKAGE_NUM() + "个红包");

		h.number.setText(re.getTOTAL_MONEY());
		
		// The constant comes first, so a null IF_SEND falls through to the blue background.
		if ("1".equals(re.getIF_SEND())) {
			h.number.setBackgroundResource(R.drawable.red_envelope_red);
		} else {
			h.number.setBackgroundResource(R.drawable.red_envelope_blue);
		}

		// Made visible on every bind. RedEnvelopeOfDetailAdapter uses the same layout and hides
		// this view when it has no time.
		h.time.setVisibility(View.VISIBLE);
		h.time.setText(re.getEVENT_TIME());

		return view;
	}


	 

	private class Holder {

		TextView name;
		TextView number;
		TextView time;

	}

	

	 
}
