/*
 * Lists users who can be added, taken either from a user list in the Bundle or from a group's or
 * discussion's member query. Tapping a user toggles them in the selection that AddDisOrGpMemLogic
 * holds statically, and then asks the listener to refresh its selected strip. A MemListView
 * supplies a main list and a search list, each with its own adapter, and both are redrawn on
 * resume and on selection callbacks. onDestroy cancels any member query and detaches the view.
 */
package com.valvalio.youxin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.AddGpOrDisMemListAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.AddDisOrGpMemLogic;
import com.valvalio.youxin.logic.QueryDiscMemLogic;
import com.valvalio.youxin.logic.QueryGroupMemLogic;
import com.valvalio.youxin.widget.MemListView;

import java.util.ArrayList;

public class AddMemFromListContentView extends AbsAddMemContentView {
	/**
	 * Bundle key for an ArrayList of UserInfo; when it is present, updateList uses it and never
	 * queries DATA_REQ_GP.
	 */
	public static final String DATA_REQU_USER_LIST = "d";
	// 需要加载成员的group
	public static final String DATA_REQ_GP = "g";
	/**
	 * 从哪个页面来，比如设置
	 */
	public static final String FROM_PAGE = "f";
	/**
	 * 标题栏里面的标题，
	 */
	public static final String TITLE = "t";
	private MemListView mView;
	private Activity mActivity;

	private AddGpOrDisMemListAdapter mAdapter;
	private AddGpOrDisMemListAdapter mSearchAdapter;
	/**
	 * 数据加载器
	 */
	private QueryDiscMemLogic mQueryDiscMemLogic;
	private QueryGroupMemLogic mQueryGroupMemLogic;
	private OnContentClickListener mOnTopClickLis;
	private Group mGp;
	private ArrayList<UserInfo> mData;
	private String mFromPage;
	private String mTitle;
	private UserInfo self;
	private View.OnClickListener mLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnTopClickLis != null) {
				mOnTopClickLis.onLeftTopBarClick();
			}
		}
	};

	@Override
	public void onCreate(Bundle data, Activity activity, ViewGroup parent,
			OnContentClickListener listener) {
		mActivity = activity;
		mOnTopClickLis = listener;
		mGp = (Group) data.getSerializable(DATA_REQ_GP);
		mData = (ArrayList<UserInfo>) data.getSerializable(DATA_REQU_USER_LIST);
		// With a group, the left text is the discussion or group label chosen by its temp flag and
		// the title is its formatted name; without one, both come from the FROM_PAGE and TITLE
		// extras.
		mFromPage = mGp != null ? mActivity.getString(mGp.isTemp() ? R.string.label_from_disc
				: R.string.label_from_gp) : data.getString(FROM_PAGE);
		mTitle = mGp != null ? mActivity.getString(R.string.format_from_gp,
				mGp.getName()) : data.getString(TITLE);
		// updateList compares every candidate's id against this user's id to leave the user out.
		self = DataApplication.self;
		initViews(parent);
	}

	@Override
	public void onResume() {
		mAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}

	private void initViews(ViewGroup parent) {
		mView = new MemListView(mActivity);
		View v = mView.getView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		parent.addView(v, lp);

		View ll = v
				.findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(mLis);
		// 设置标题栏
		TextView lt = (TextView) v
				.findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(mFromPage);
		TextView ct = (TextView) v
				.findViewById(R.id.custom_title_bar_normal_center_text);
		ct.setText(mTitle);

		// Separate adapters for the main and search lists, so that every refresh below notifies
		// both.
		mAdapter = new AddGpOrDisMemListAdapter(mActivity);
		mView.setListAdapter(mAdapter);
		mSearchAdapter = new AddGpOrDisMemListAdapter(mActivity);
		mView.setSearchListAdapter(mSearchAdapter);
		mView.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped user and redraws only the list that was clicked.
				select(mView.getListItem(position));
				mAdapter.notifyDataSetChanged();
			}
		});
		mView.setOnSearchListItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select(mView.getSearchListItem(position));
				mSearchAdapter.notifyDataSetChanged();
			}
		});
		updateList();
	}

	/**
	 * A passed list takes precedence and is filtered at once. Otherwise a group triggers an
	 * asynchronous query whose result is filtered the same way. With neither, the list is left
	 * empty. Filtering drops self and anyone isContainInCurrent reports. Example: mData = [self,
	 * A, B] with B already a member gives [A].
	 */
	private void updateList() {
		if (mData != null) {
			ArrayList<UserInfo> res = new ArrayList<UserInfo>();
			for (UserInfo u : mData) {
				if (!u.getId().equals(self.getId())
						&& !AddDisOrGpMemLogic.isContainInCurrent(u)) {
					res.add(u);
				}
			}
			mView.updateList(res);
		} else if (mGp != null) {
			AbsCallback callBack = new AbsCallback() {
				@Override
				protected void onResult(int id, Object data) {
					// Only id 1 with non-null data updates the list; any other result leaves the
					// list unchanged.
					if (1 == id && data != null) {
						ArrayList<UserInfo> l = ((Group) data).getGroupers();
						ArrayList<UserInfo> res = new ArrayList<UserInfo>();
						for (UserInfo u : l) {
							if (!AddDisOrGpMemLogic.isContainInCurrent(u)
									&& !u.getId().equals(self.getId())) {
								res.add(u);
							}
						}
						mView.updateList(res);
					}
				}
			};
			// Discussions and groups use different query classes with self and the group id in
			// opposite argument order. Each query object is created lazily and kept so that
			// onDestroy can cancel it.
			if (mGp.isTemp()) {// 讨论组
				if (mQueryDiscMemLogic == null) {
					mQueryDiscMemLogic = new QueryDiscMemLogic();
				}
				mQueryDiscMemLogic.query(GroupDao.getDBProxy(mActivity),
						mGp.getId(), DataApplication.self, callBack, 1, -1);
			} else {
				if (mQueryGroupMemLogic == null) {
					mQueryGroupMemLogic = new QueryGroupMemLogic();
				}
				mQueryGroupMemLogic.query(GroupDao.getDBProxy(mActivity),
						DataApplication.self, mGp.getId(), callBack, 1, -1);
			}
		}
	}

	/**
	 * Toggles membership in the shared selection, so tapping the same user twice restores the
	 * earlier state; the listener is then told to refresh the selected list.
	 */
	private void select(UserInfo u) {
		if (AddDisOrGpMemLogic.isContain(u)) {
			AddDisOrGpMemLogic.remove(u);
		} else {
			AddDisOrGpMemLogic.addUser(u);
		}
		// 通知更新已选列表
		if (mOnTopClickLis != null) {
			mOnTopClickLis.onUpdateSelected();
		}
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	@Override
	public void onDestroy(Activity activity, ViewGroup parent) {
		// Pending member queries are cancelled and dropped before the view is detached.
		if (mQueryDiscMemLogic != null) {
			mQueryDiscMemLogic.cancel();
			mQueryDiscMemLogic = null;
		}
		if (mQueryGroupMemLogic != null) {
			mQueryGroupMemLogic.cancel();
			mQueryGroupMemLogic = null;
		}
		parent.removeView(mView.getView());
	}

	@Override
	public void onSelectedItem(UserInfo user) {
		mAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo user) {
		mAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}
}
