/*
 * Shows a mixed list of organisations and contacts for choosing red-envelope recipients. Lists
 * passed to the constructor or to update are sorted in place before being kept, so the caller's
 * own list is reordered. Organisation rows (type 0) get a check mark that reads and toggles
 * selection in the static RedEnvelopeGpOrOrgLogic store, so the ticked state survives scrolling
 * and rebinding. Contact rows (type 1) hide the check. addItem and removeItem neither re-sort nor
 * notify.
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
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RedEnvelopeOrgAdapter extends BaseAdapter {
	protected List<OrgInfo> orgList;

	protected LayoutInflater inflater;

	public RedEnvelopeOrgAdapter(Context context, List<OrgInfo> list) {
		inflater = LayoutInflater.from(context);
		sortList(list);
		this.orgList = list;
	}

	@Override
	public int getCount() {
		return orgList == null ? 0 : orgList.size();
	}

	@Override
	public OrgInfo getItem(int position) {
		return orgList == null ? null : orgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void removeItem(OrgInfo orgInfo) {
		if (orgList != null) {
			orgList.remove(orgInfo);
		}
	}

	public void addItem(OrgInfo orgInfo) {
		if (orgList == null) {
			orgList = new ArrayList<OrgInfo>();
		}
		orgList.add(orgInfo);
	}

	public void update(List<OrgInfo> list) {
		sortList(list);
		this.orgList = list;
		this.notifyDataSetChanged();
	}

	public void sortList(List<OrgInfo> list) {
		if (list != null) {
			// Ordering is by type in descending order, compared as text, so type 1 contacts come
			// before type 0 organisations. Ties go to index length, then index text. For example,
			// lengths 2 and 4 compare "2" before "4", so the shorter index comes first, and equal
			// lengths such as "ab" and "ac" fall back to plain string order.
			Collections.sort(list, new Comparator<OrgInfo>() {

				@Override
				public int compare(OrgInfo lhs, OrgInfo rhs) {
					int r = String.valueOf(rhs.getType()).compareTo(
							String.valueOf(lhs.getType()));
					if (r == 0) {
						r = String.valueOf(lhs.getIndex().length())
								.compareTo(
										String.valueOf(rhs.getIndex().length()));
						if (r == 0) {
							r = lhs.getIndex().compareTo(rhs.getIndex());
						}
					}
					return r;
				}

			});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.red_envelope_org_mem_list, null);
			holder = new Holder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check = (ImageView) convertView.findViewById(R.id.check);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final OrgInfo orgInfo = getItem(position);
		int type = orgInfo.getType();
		if (type == 0) {// 组织
			holder.name.setText(orgInfo.getDeptName());
			CommonUtil.setGpDisIcon(holder.head, R.drawable.icon_orgz);
			holder.check.setVisibility(View.VISIBLE);
			// The selected state is read from the shared store on every bind, because a recycled
			// view may have shown another item.
			holder.check
					.setSelected(RedEnvelopeGpOrOrgLogic.isContainOrg(orgInfo));
			// A new listener replaces the old one on each bind, so a recycled check always toggles
			// the organisation shown now. It flips the store and the view's selected state
			// together.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RedEnvelopeGpOrOrgLogic.isContainOrg(orgInfo)) {

						RedEnvelopeGpOrOrgLogic.remove(orgInfo);
						v.setSelected(false);
					} else {
						RedEnvelopeGpOrOrgLogic.addOrg(orgInfo);
						v.setSelected(true);
					}
				}
			});
		} else if (type == 1) {// 联系人
			UserInfo u = orgInfo.getUserInfo();
			CommonUtil.setUserFaceImg(holder.head, u, true);
			holder.name.setText(orgInfo.getUserInfo().getName());
			holder.check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class Holder {
		ImageView head;
		TextView name;
		ImageView check;
	}
}
