/*
 * Feeds a grid of red-envelope detail cells, each showing only the entry's amount text. The list
 * is held by reference: update swaps it and redraws, while addItem and removeItem edit it in place
 * without notifying, so the grid shows the change only after notifyDataSetChanged runs. getCount
 * and getItem treat a null list as empty.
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

public class RedEnvelopeOfDetailGridAdapter extends BaseAdapter {
	protected List<RedEnvelopeDetailNew> orgList;
	protected LayoutInflater inflater;

	public RedEnvelopeOfDetailGridAdapter(Context context,
			List<RedEnvelopeDetailNew> list) {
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
		return 0;
	}

	public void removeItem(RedEnvelopeDetailNew orgInfo) {
		if (orgList != null) {
			orgList.remove(orgInfo);
		}
	}

	public void addItem(RedEnvelopeDetailNew orgInfo) {
		// A null list is replaced by a fresh ArrayList first, so adding works even when the
		// adapter was built or updated with null.
		if (orgList == null) {
			orgList = new ArrayList<RedEnvelopeDetailNew>();
		}
		orgList.add(orgInfo);
	}

	public void update(List<RedEnvelopeDetailNew> list) {
		this.orgList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A cell is inflated only when no recycled view is offered; the Holder stored in the tag
		// lets later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.red_envelope_of_grid_item,
					null);
			holder = new Holder();
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final RedEnvelopeDetailNew info = getItem(position);
		holder.number.setText(info.getAMOUNT());
		return convertView;
	}

	private class Holder {
		TextView number;
		ImageView check;
	}
}
