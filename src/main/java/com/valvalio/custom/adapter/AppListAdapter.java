/*
 * Shows AppInfo entries as single-row text views with the icon to the left of the label. The list
 * arrives later through setList, and until then the adapter reports zero rows; each row is one
 * TextView, built once and then reused by the list for other positions.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.data.infos.AppInfo;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.List;

/**
 * 服务列表:每行一个图标加名称
 */
public class AppListAdapter extends BaseAdapter {
	private Context context;
	private List<AppInfo> list;

	public AppListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<AppInfo> list) {
		// The list is kept by reference, so later changes to it show only after another
		// notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			int p = CommonUtil.dip2px(context, 10);
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(p, p, p, p);
			tv.setCompoundDrawablePadding(p);
		}
		AppInfo info = getItem(position);
		tv.setText(info.getLabel());
		tv.setCompoundDrawablesWithIntrinsicBounds(info.getIcon(), 0, 0, 0);
		return tv;
	}
}
