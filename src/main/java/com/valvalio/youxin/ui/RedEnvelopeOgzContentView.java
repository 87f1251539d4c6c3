/*
 * Shows an organisation tree one department level at a time, so the user can drill down and pick
 * people. Each level's rows come from the local OrgDao by parent id, with a network query used
 * when that is empty. Tapping a person toggles them in the static AddDisOrGpMemLogic selection and
 * notifies the host. Tapping any other row opens that department as a new level. The top-left
 * button or system back climbs one level, or hands control to the host once at the root. mPath is
 * the stack shared by these moves, and the titles are recomputed from it on every move.
 */
package com.valvalio.youxin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.RedEnvelopeOrgAdapter;
import com.valvalio.data.infos.OrgInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.OrgDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.AddDisOrGpMemLogic;
import com.valvalio.youxin.logic.QueryDeptlogic;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeOgzContentView extends AbsAddMemContentView implements AdapterView.OnItemClickListener{
	
	/**
	 * Host callbacks: leaving the page from the root, the bottom button, and selection changes.
	 */
	private AbsAddMemContentView.OnContentClickListener mOnClickLeftListener;
	protected RedEnvelopeOrgAdapter orgAdapter;

	protected ListView group_list;
	
	/**
	 * Created on the first remote query and then reused; a running query is cancelled on back
	 * navigation and in onDestroy.
	 */
	private QueryDeptlogic mQueryDeptLogic;
	private Activity mActivity;
	private UserInfo self; 
	private OrgDao mOrgDao;
	// dept ids from the root ("0") down to the dept currently shown
	private List<String> mPath;

	private View mView;
	private TextView mLeft;
	private TextView mTitle;
	
	/**
	 * Bundle key for the text shown on the top-left button while at the root level.
	 */
	public static final String FROM_PAGE = "f";
	private String mFromPage ;
	
	@Override
	public void onCreate(Bundle data, Activity a, ViewGroup mParent, AbsAddMemContentView.OnContentClickListener o) {
		mActivity = a;
		mOnClickLeftListener = o;
		mFromPage = data.getString(FROM_PAGE);
		mOrgDao = OrgDao.getDBProxy(mActivity);
		self = DataApplication.self;
		initViews(mParent);
	}
	
	@Override
	public void onResume() {
		orgAdapter.notifyDataSetChanged();
	}
	
	private void initViews(ViewGroup mParent) {
		// Inflated without a parent, then added with match-parent params so it fills the host
		// container.
		mView = LayoutInflater.from(mActivity).inflate(R.layout.red_envelope_org_refresh_layout, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mParent.addView(mView, lp);
		View lft = mView.findViewById(R.id.custom_title_bar_normal_left_container);
		lft.setVisibility(View.VISIBLE);
		lft.setOnClickListener(mLis);
		mLeft = (TextView) mView.findViewById(R.id.custom_title_bar_normal_left_text);
		mLeft.setText(mFromPage);
		mTitle = (TextView) mView.findViewById(R.id.custom_title_bar_normal_center_text);
		mTitle.setText(R.string.label_from_ogz_root);
		group_list = (ListView) mView.findViewById(R.id.pullrefershlistview);
		CommonUtil.makeTransparent(group_list);
		orgAdapter = new RedEnvelopeOrgAdapter(mActivity, null);
		group_list.setAdapter(orgAdapter);
		group_list.setOnItemClickListener(this);
		Button btn = (Button) mView.findViewById(R.id.btn);
		btn.setOnClickListener(mLis);
		// A null info loads the root level and pushes "0" as the first path entry.
		updateList(null);
	}
	
	@Override
	public boolean onBackPress() {
		// At the root, with one path entry, this returns false so the host handles back; deeper,
		// it acts like a top-left tap and consumes the event.
		if(mPath == null || mPath.size() == 1) {
			return false;
		} else {
			mLis.onClick(mView.findViewById(R.id.custom_title_bar_normal_left_container));
			return true;
		}
	}
	
	private void updateList(OrgInfo info) {
		if(mPath == null ){
			mPath = new ArrayList<String> ();
		}
		// The id is pushed before loading, so a later back press pops exactly this level. "0"
		// stands for the root both here and in the DAO query.
		mPath.add(info == null ? "0" : info.getDeptId());
		List<OrgInfo> list = mOrgDao.findByPid(info == null ? "0" : info.getDeptId(), self);
		// Local data wins; only an empty or null DAO result triggers the network query, whose rows
		// replace the adapter contents later, in the callback.
		if(list != null && list.size() != 0) {
			orgAdapter.update(filter(list));
		} else {
			getDataByHttp(info == null ? "0" : info.getDeptId());
		}
		// The current center title is read before updateTitle overwrites it, so the left button
		// names the level just left; the root level shows mFromPage instead.
		String leftStr = info == null ? mFromPage : (String) mTitle.getText();
		String centerStr = info == null ? mActivity.getString(R.string.label_from_ogz_root) : mActivity.getString(R.string.format_from_gp, info.getDeptName());
		updateTitle(leftStr, centerStr);
	}
	
	/**
	 * Rows without a user id (departments) are always kept; rows for self or for users
	 * isContainInCurrent reports are dropped, e.g. [dept D, self, U already current, V] becomes
	 * [D, V].
	 */
	private List<OrgInfo> filter(List<OrgInfo> list) {
		List<OrgInfo> newList = new ArrayList<OrgInfo>();
		for(OrgInfo org : list) {
			String s = org.getUserId();
			if(s == null) {
				newList.add(org);
			} else {
				boolean isSelf = s.equals(self.getId());
				if(isSelf) {
					continue;
				}
				boolean isContain = AddDisOrGpMemLogic.isContainInCurrent(s);
				if(!isContain) {
					newList.add(org);
				}
			}
		}
		return newList;
	}
	
	private void getDataByHttp(String replyDept){
		// At most one query runs at a time: any running one is cancelled before the single
		// instance is reused for the new department.
		if (mQueryDeptLogic != null && mQueryDeptLogic.isRequesting()) {
			mQueryDeptLogic.cancel();
		}
		if(mQueryDeptLogic == null) {
			mQueryDeptLogic = new QueryDeptlogic();
		}
		mQueryDeptLogic.query(self, replyDept, mActivity, new AbsCallback() {
			@Override
			protected void onResult(int retCode, Object obj) {
				// Success is retCode 1 with a non-null list; anything else shows an empty list
				// rather than the previous level's rows.
				if(1 != retCode || null == obj) {
					orgAdapter.update(new ArrayList<OrgInfo>());
				} else {
					orgAdapter.update(filter((List<OrgInfo>) obj));
				}
			}
		}, 1, -1);
	}
	
	private View.OnClickListener mLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				if(mPath == null || mPath.size() == 1) {
					if(mOnClickLeftListener != null){
						mOnClickLeftListener.onLeftTopBarClick();
					}
				} else {
					// Stops a pending network load for the level being left.
					if(mQueryDeptLogic != null && mQueryDeptLogic.isRequesting()) {
						mQueryDeptLogic.cancel();
					}
					// Example: path [0, A, B] pops B, giving to_id A and back_id 0; path [0, A]
					// gives to_id 0 and back_id null.
					mPath.remove(mPath.size() - 1);
					String to_id = mPath.get(mPath.size() - 1);
					String back_id = null;
					if(mPath.size() >= 2) {
						back_id =  mPath.get(mPath.size() - 2);
					} 
					OrgInfo orgInfo = mOrgDao.find(to_id, self);
					OrgInfo toOrg = back_id == null ? null : mOrgDao.find(back_id, self);
					// Going back reloads only from the DAO, with no network fallback.
					List<OrgInfo> list = mOrgDao.findByPid(to_id, self);
					orgAdapter.update(filter(list));
					
					String centerStr;
					String leftStr;
					
					// The root case is tested first, so a null back_id (one path entry left) is
					// never dereferenced; back_id "0" means returning to a first-level department,
					// whose left label is the root label.
					if(to_id.equals("0")) {
						centerStr = mActivity.getString(R.string.label_from_ogz_root);
						leftStr = mFromPage;
					} else if(back_id.equals("0")) {
						centerStr = mActivity.getString(R.string.format_from_gp, orgInfo.getDeptName());
						leftStr = mActivity.getString(R.string.label_from_ogz_root);
					} else {
						centerStr = mActivity.getString(R.string.format_from_gp, orgInfo.getDeptName());
						leftStr = mActivity.getString(R.string.format_from_gp, toOrg.getDeptName());
					}
					updateTitle(leftStr, centerStr);
				}
				break;
			case R.id.btn:
				if(mOnClickLeftListener != null ){
					mOnClickLeftListener.onClickGpOrDis(null);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void updateTitle(String leftStr, String centerStr) {
		mTitle.setText(centerStr);
		mLeft.setText(leftStr);
	}
	
	@Override
	public void onDestroy(Activity a, ViewGroup mParent) {
		// The query is cancelled before the reference is dropped and the view is detached from the
		// parent.
		if(mQueryDeptLogic != null && mQueryDeptLogic.isRequesting()) {
			mQueryDeptLogic.cancel();
		}
		mQueryDeptLogic = null;
		mParent.removeView(mView);
	}

	@Override
	public void onSelectedItem(UserInfo info) {
		orgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo info) {
		orgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		OrgInfo info = orgAdapter.getItem(paramInt);
		if(info != null) {
			// Type 1 rows are people, and a tap toggles their membership in the shared selection;
			// rows of any other type are opened as departments.
			if(info.getType() == 1) {
				String s = info.getUserId();
				boolean isContain = AddDisOrGpMemLogic.isContain(s);
				if(isContain) {
					AddDisOrGpMemLogic.remove(s);
				} else {
					final UserInfo user = info.getUserInfo();
					AddDisOrGpMemLogic.addUser(user);
				}
				orgAdapter.notifyDataSetChanged();
				if(mOnClickLeftListener!= null) {
					mOnClickLeftListener.onUpdateSelected();
				}
			} else {
				updateList(info);
			}
		}
	}
}
