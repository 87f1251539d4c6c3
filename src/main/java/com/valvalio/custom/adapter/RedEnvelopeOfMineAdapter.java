/*
 * Lists red envelopes the user has received, one row per RedEnvelopeGetInfo showing a sender
 * label, the amount and the event time. update replaces the held list and redraws, and a null list
 * counts as zero rows. Rows are recycled through a Holder kept in the view tag.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.http.entity.RedEnvelopeGetInfo;
import com.valvalio.youxin.R;

import java.util.List;

public class RedEnvelopeOfMineAdapter extends BaseAdapter {
	protected List<RedEnvelopeGetInfo> list;
	protected LayoutInflater inflater;
	protected Context context;
	protected Activity activity;

	public RedEnvelopeOfMineAdapter(Activity activity, Context context,
			List<RedEnvelopeGetInfo> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.activity = activity;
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
		// Row ids are simply the positions.
		return position;
	}

	public void update(List<RedEnvelopeGetInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.red_envelope_of_mine_item, null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.number = (TextView) view.findViewById(R.id.number);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.arrow = (ImageView) view.findViewById(R.id.arrow);
			// The arrow is hidden once, when the row is first inflated; recycled rows keep it
			// hidden because getView never shows it again.
			holder.arrow.setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		// getItem is declared to return Object, so the entry is cast back to its real type.
		RedEnvelopeGetInfo re = (RedEnvelopeGetInfo) getItem(position);
		holder.name.setText("发送人:" + re.getUSR_NAME());
		holder.number.setText(re.getAMOUNT());
		// The time field is made visible on every bind, so each row shows it whatever the layout's
		// default is.
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(re.getEVENT_TIME());
		return view;
	}

	private class Holder {
		ImageView arrow;
		TextView name;
		TextView number;
		TextView time;
	}
}
