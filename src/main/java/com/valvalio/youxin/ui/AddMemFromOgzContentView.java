/*
 * Lets the user walk an organization tree one department at a time and pick people from it. mPath
 * is a stack of department ids whose root is "0". Opening a department pushes its id and loads its
 * children from OrgDao, falling back to an HTTP query when none are stored locally. Tapping a
 * type-1 entry toggles that user in AddDisOrGpMemLogic's selection. Back, from the title bar or
 * onBackPress, pops one level, reloads that level from the DAO and rebuilds both title texts; at
 * the root it defers to the listener.
 */
package com.valvalio.youxin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.OrgForAddMemAdapter;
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

public class AddMemFromOgzContentView extends AbsAddMemContentView implements
		AdapterView.OnItemClickListener {
	/**
	 * 原来界面的名字，显示在左上角
	 */
	public static final String FROM_PAGE = "f";

	/**
	 * 控件区域
	 */
	protected ListView group_list;
	private View mView;
	private Activity mActivity;
	private UserInfo self;
	private OrgDao mOrgDao;
	private QueryDeptlogic mQueryDeptLogic;
	private OnContentClickListener mOnClickLeftListener;
	private String mFromPage;
	protected OrgForAddMemAdapter orgAdapter;
	// 已进入的部门id路径，根为"0"
	private List<String> mPath;
	private TextView mLeft;
	private TextView mTitle;

	/**
	 * Below the root, pops the current department and reloads its parent from the DAO only, with
	 * no HTTP fallback. Example: path [0, A, B] becomes [0, A], so id is A and upId is "0", giving
	 * center "A" formatted and left the root label.
	 */
	private View.OnClickListener mLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPath == null || mPath.size() == 1) {
				if (mOnClickLeftListener != null) {
					mOnClickLeftListener.onLeftTopBarClick();
				}
			} else {
				if (mQueryDeptLogic != null && mQueryDeptLogic.isRequesting()) {
					mQueryDeptLogic.cancel();
				}
				mPath.remove(mPath.size() - 1);
				String id = mPath.get(mPath.size() - 1);
				// upId is null only when the pop has returned to the root.
				String upId = mPath.size() >= 2 ? mPath.get(mPath.size() - 2)
						: null;
				OrgInfo org = mOrgDao.find(id, self);
				OrgInfo uo = upId == null ? null : mOrgDao.find(upId, self);
				List<OrgInfo> orglist = mOrgDao.findByPid(id, self);
				orgAdapter.update(filter(orglist));

				String t;
				String l;
				// Three cases: at the root, the left text shows the origin page; one level below,
				// it shows the root label; deeper, it shows the formatted name of the grandparent
				// department.
				if (id.equals("0")) {
					t = mActivity.getString(R.string.label_from_ogz_root);
					l = mFromPage;
				} else if (upId.equals("0")) {
					t = mActivity.getString(R.string.format_from_gp,
							org.getDeptName());
					l = mActivity.getString(R.string.label_from_ogz_root);
				} else {
					t = mActivity.getString(R.string.format_from_gp,
							org.getDeptName());
					l = mActivity.getString(R.string.format_from_gp,
							uo.getDeptName());
				}
				updateTitle(l, t);
			}
		}
	};

	@Override
	public void onCreate(Bundle data, Activity activity, ViewGroup parent,
			OnContentClickListener listener) {
		mActivity = activity;
		mOnClickLeftListener = listener;
		mFromPage = data.getString(FROM_PAGE);
		mOrgDao = OrgDao.getDBProxy(mActivity);
		self = DataApplication.self;
		initViews(parent);
	}

	@Override
	public void onResume() {
		orgAdapter.notifyDataSetChanged();
	}

	private void initViews(ViewGroup parent) {
		mView = LayoutInflater.from(mActivity).inflate(
				R.layout.new_pull_refresh_layout, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		parent.addView(mView, lp);
		View lft = mView
				.findViewById(R.id.custom_title_bar_normal_left_container);
		lft.setVisibility(View.VISIBLE);
		lft.setOnClickListener(mLis);
		// 设置标题栏
		mLeft = (TextView) mView
				.findViewById(R.id.custom_title_bar_normal_left_text);
		mLeft.setText(mFromPage);
		mTitle = (TextView) mView
				.findViewById(R.id.custom_title_bar_normal_center_text);
		mTitle.setText(R.string.label_from_ogz_root);

		// 设置列表
		group_list = (ListView) mView.findViewById(R.id.pullrefershlistview);
		CommonUtil.makeTransparent(group_list);
		orgAdapter = new OrgForAddMemAdapter(mActivity, null);
		group_list.setAdapter(orgAdapter);
		group_list.setOnItemClickListener(this);

		updateList(null);
	}

	@Override
	public boolean onBackPress() {
		// At the root, returns false so the caller handles back. Otherwise it climbs one level
		// through the same handler with a null view, which onClick never reads, and reports the
		// press as consumed.
		if (mPath == null || mPath.size() == 1) {
			return false;
		}
		mLis.onClick(null);
		return true;
	}

	private void updateList(OrgInfo org) {
		if (mPath == null) {
			mPath = new ArrayList<String>();
		}
		// Pushes before loading, so the top of mPath always matches the department being shown;
		// the first call from initViews pushes the root "0".
		mPath.add(org == null ? "0" : org.getDeptId());
		List<OrgInfo> orglist = mOrgDao.findByPid(org == null ? "0"
				: org.getDeptId(), self);
		// A null or empty local result starts an HTTP request, whose result reaches the adapter
		// later in getDataByHttp's callback.
		if (orglist == null || orglist.size() == 0) {
			getDataByHttp(org == null ? "0" : org.getDeptId());
		} else {
			orgAdapter.update(filter(orglist));
		}
		// Below the root, the left text is the current center title, which is the parent's title,
		// read before updateTitle overwrites it. Example: at the root the center shows the root
		// label; opening A sets left to the root label and center to A's formatted name.
		String leftText = (String) (org == null ? mFromPage : mTitle.getText());
		updateTitle(leftText, org == null ? mActivity
				.getString(R.string.label_from_ogz_root) : mActivity.getString(
				R.string.format_from_gp, org.getDeptName()));
	}

	/**
	 * 过滤掉自己和已经在当前成员中的人
	 */
	private List<OrgInfo> filter(List<OrgInfo> orgs) {
		// Keeps entries with no user id, such as departments, and drops those whose user id is
		// self or is already a current member. Example: [dept X, self, member M, new user N] gives
		// [X, N].
		List<OrgInfo> res = new ArrayList<OrgInfo>();
		for (OrgInfo org : orgs) {
			String uId = org.getUserId();
			if (uId == null
					|| !(uId.equals(self.getId()) || AddDisOrGpMemLogic
							.isContainInCurrent(uId))) {
				res.add(org);
			}
		}
		return res;
	}

	private void getDataByHttp(String id) {
		// Any request still running is cancelled before a new one is issued; the logic object is
		// created once and reused.
		if (mQueryDeptLogic != null && mQueryDeptLogic.isRequesting()) {
			mQueryDeptLogic.cancel();
		}
		if (mQueryDeptLogic == null) {
			mQueryDeptLogic = new QueryDeptlogic();
		}
		mQueryDeptLogic.query(self, id, mActivity, new AbsCallback() {
			@Override
			protected void onResult(int id, Object data) {
				// A failed or empty result clears the adapter, so the previous department's
				// entries do not stay on screen.
				if (1 == id && data != null) {
					orgAdapter.update(filter((List<OrgInfo>) data));
				} else {
					orgAdapter.update(new ArrayList<OrgInfo>());
				}
			}
		}, 1, -1);
	}

	private void updateTitle(String leftText, String centerText) {
		mTitle.setText(centerText);
		mLeft.setText(leftText);
	}

	@Override
	public void onDestroy(Activity activity, ViewGroup parent) {
		// Only the pending request is cancelled; mPath is left as it is.
		if (mQueryDeptLogic != null && mQueryDeptLogic.isRequesting()) {
			mQueryDeptLogic.cancel();
		}
		mQueryDeptLogic = null;
		parent.removeView(mView);
	}

	@Override
	public void onSelectedItem(UserInfo user) {
		orgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo user) {
		orgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OrgInfo org = orgAdapter.getItem(position);
		if (org != null) {
			// Type-1 entries are toggled in the selection by user id, and any other type is opened
			// as a sub-department through updateList.
			if (org.getType() == 1) {
				if (AddDisOrGpMemLogic.isContain(org.getUserId())) {
					AddDisOrGpMemLogic.remove(org.getUserId());
				} else {
					// Adding stores the whole UserInfo, while the contain check and the removal
					// use only the id.
					UserInfo u = org.getUserInfo();
					AddDisOrGpMemLogic.addUser(u);
				}
				orgAdapter.notifyDataSetChanged();
				// 通知更新已选列表
				if (mOnClickLeftListener != null) {
					mOnClickLeftListener.onUpdateSelected();
				}
			} else {
				updateList(org);
			}
		}
	}

}
