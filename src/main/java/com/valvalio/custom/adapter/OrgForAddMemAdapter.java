/*
 * Shows organization rows for picking members to add, with departments as plain rows and people
 * with a check mark. Whether a person's check is selected comes from AddDisOrGpMemLogic and is
 * looked up by user id on each bind, so the marks follow that shared selection whenever the list
 * is redrawn. The list is sorted in place on construction and in update, and update then redraws
 * the view.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.OrgInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AddDisOrGpMemLogic;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 组织架构
 */
public class OrgForAddMemAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<OrgInfo> orgList;

	public OrgForAddMemAdapter(Context context, List<OrgInfo> ois) {
		inflater = LayoutInflater.from(context);
		sortList(ois);
		this.orgList = ois;
	}

	@Override
	public int getCount() {
		return null == orgList ? 0 : orgList.size();
	}

	@Override
	public OrgInfo getItem(int position) {
		return null == orgList ? null : orgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void removeItem(OrgInfo item) {
		if (null != orgList) {
			orgList.remove(item);
		}
	}

	public void addItem(OrgInfo item) {
		if (null == orgList) {
			orgList = new ArrayList<OrgInfo>();
		}
		orgList.add(item);
	}

	public void update(List<OrgInfo> uis) {
		sortList(uis);
		orgList = uis;
		// A plain change notification, so the view redraws its rows from the new sorted list.
		notifyDataSetChanged();
	}

	// 按类型降序排序，类型相同时按索引长度、再按索引排序
	public void sortList(List<OrgInfo> mlist) {
		if (null!=mlist) {
			Collections.sort(mlist, new Comparator<OrgInfo>() {
				@Override
				public int compare(OrgInfo x, OrgInfo y) {
					// The same order as the organization list: types compared as strings with the
					// higher first, so 1 comes before 0, then shorter index length, then the index
					// text.
					int flag = String.valueOf(y.getType()).compareTo(
							String.valueOf(x.getType()));
					if (flag == 0)
						flag = String.valueOf(x.getIndex().length())
								.compareTo(String.valueOf(y.getIndex().length()));
					if (flag == 0) {
						flag = x.getIndex().compareTo(y.getIndex());
					}
					return flag;
				}
			});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_add_mem_list, null);
			holder = new Holder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final OrgInfo orgInfo = getItem(position);
		// Only types 0 and 1 are handled; rows of any other type keep what a recycled view last
		// showed.
		int itemType = orgInfo.getType();
		if(itemType == 0){
			holder.name.setText(orgInfo.getDeptName());
			CommonUtil.setGpDisIcon(holder.head, R.drawable.icon_orgz);
			// INVISIBLE keeps the check's space, so department names line up with people's names.
			holder.check.setVisibility(View.INVISIBLE);
		}else if (itemType == 1) {
			final UserInfo userInfo = orgInfo.getUserInfo();
			CommonUtil.setUserFaceImg(holder.head, userInfo, true);
			holder.name.setText(orgInfo.getUserInfo().getName());
			holder.check.setVisibility(View.VISIBLE);
			// Recomputed on every bind so a recycled row never shows the previous person's
			// selection; the view must be redrawn after the selection changes.
			holder.check.setSelected(AddDisOrGpMemLogic.isContain(orgInfo.getUserId()));
		}

		return convertView;
	}

	private class Holder {
		ImageView head;
		TextView name;
		ImageView check;
	}
}
