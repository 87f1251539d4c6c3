/*
 * Shows one level of an organization tree as rows of departments and people, with departments
 * drawn with an icon and people with their avatar and name. The list is sorted in place when it
 * reaches the constructor or update, so the caller's own list is reordered too. addItem and
 * removeItem change the list without sorting it again or notifying the view.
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
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 组织架构
 */
public class OrgAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<OrgInfo> orgList;

	public OrgAdapter(Context context, List<OrgInfo> ois) {
		inflater = LayoutInflater.from(context);
		// Sorting happens before the list is stored, so rows appear in sorted order from the first
		// draw.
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
		// A null list is replaced by a new one so adding always works; the added item is not
		// sorted into place.
		if (null == orgList) {
			orgList = new ArrayList<OrgInfo>();
		}
		orgList.add(item);
	}

	public void update(List<OrgInfo> uis) {
		sortList(uis);
		orgList = uis;
		// Invalidated rather than changed, telling the view its old data is no longer valid.
		notifyDataSetInvalidated();
	}

	// 按类型降序排序，类型相同时按索引长度、再按索引排序
	public void sortList(List<OrgInfo> mlist) {
		if (null!=mlist) {
			Collections.sort(mlist, new Comparator<OrgInfo>() {
				@Override
				public int compare(OrgInfo x, OrgInfo y) {
					// Types are compared as decimal strings with y before x, so types 3, 2, 1, 0
					// come in that order. Within a type, an index of length 3 comes before one of
					// length 5, and equal lengths fall back to comparing the index text.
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
			convertView = inflater.inflate(R.layout.item_orgz_list, null);
			holder = new Holder();
			holder.head = (ImageView) convertView
					.findViewById(R.id.item_orgz_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_orgz_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final OrgInfo orgInfo = getItem(position);
		int itemType = orgInfo.getType();
		// Types 0, 2 and 3 all show the department name with the same icon, and type 1 shows the
		// person. Any other type leaves the recycled row unchanged.
		if(itemType == 0){
			holder.name.setText(orgInfo.getDeptName());
			CommonUtil.setGpDisIcon(holder.head, R.drawable.icon_orgz);
		}else if (itemType == 1) {
			final UserInfo userInfo = orgInfo.getUserInfo();
			CommonUtil.setUserFaceImg(holder.head, userInfo, true);
			holder.name.setText(orgInfo.getUserInfo().getName());
		}else if(itemType == 2){
			holder.name.setText(orgInfo.getDeptName());
			CommonUtil.setGpDisIcon(holder.head, R.drawable.icon_orgz);
		}else if(itemType == 3){
			CommonUtil.setGpDisIcon(holder.head, R.drawable.icon_orgz);
			holder.name.setText(orgInfo.getDeptName());
		}

		return convertView;
	}

	private class Holder {
		ImageView head;
		TextView name;
	}
}
