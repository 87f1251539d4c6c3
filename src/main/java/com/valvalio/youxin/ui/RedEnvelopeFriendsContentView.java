/*
 * Shows a pick-members screen whose list comes from a user list passed in the bundle or, failing
 * that, from an asynchronous member query for a passed group or discussion. Both sources leave out
 * the signed-in user and users already in the current set. A tap toggles the user in
 * AddDisOrGpMemLogic's selection and tells the host. The host's selection callbacks then redraw
 * both the main and search lists. onDestroy cancels any query object still held, then removes the
 * view.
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

public class RedEnvelopeFriendsContentView extends AbsAddMemContentView {

	/**
	 * Bundle keys for the left text, the title, the group to list, and a prepared user list.
	 */
	public static final String FROM_PAGE = "f";
	
	public static final String TITLE = "t";
	
	public static final String DATA_REQ_GP = "g";
	
	public static final String DATA_REQU_USER_LIST = "d";
	

	private OnContentClickListener mOnTopClickLis;

	private MemListView mView;

	private Activity mActivity;

	private AddGpOrDisMemListAdapter mAdapter;

	private AddGpOrDisMemListAdapter mSearchAdapter;

	private String mFromPage;

	private String mTitle;
	
	private Group mGp;
	
	private QueryDiscMemLogic mQueryDiscMemLogic;
	
	private QueryGroupMemLogic mQueryGroupMemLogic;
	
	private UserInfo self;
	
	private ArrayList<UserInfo> mData;

	private android.view.View.OnClickListener mLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != mOnTopClickLis) {
				mOnTopClickLis.onLeftTopBarClick();
			}
		}
	};

	@Override
	public void onCreate(Bundle data, Activity activity, ViewGroup parent,
			OnContentClickListener listener) {
		mActivity = activity;
		mOnTopClickLis = listener;
		// Both values are optional; a given group overrides the FROM_PAGE and TITLE strings.
		mGp = (Group) data.getSerializable(DATA_REQ_GP);
		mData = (ArrayList<UserInfo>)data.getSerializable(DATA_REQU_USER_LIST);
		// The left text is the discussion or group label chosen by isTemp, or the FROM_PAGE string
		// when no group is given.
		mFromPage = mGp != null ? mActivity
				.getString(mGp.isTemp() ? R.string.label_from_disc
						: R.string.label_from_gp) : data.getString(FROM_PAGE);
		mTitle = mGp != null ? mActivity.getString(R.string.format_from_gp, mGp.getName()) : data.getString(TITLE);
		self=DataApplication.self;
		initViews(parent);
	}

	private void initViews(ViewGroup parent) {
		mView = new MemListView(mActivity);
		View v = mView.getView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		parent.addView(v, lp);

		View ll = v.findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(mLis);
		TextView lt = (TextView) v.findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(mFromPage);
		TextView ct = (TextView) v.findViewById(R.id.custom_title_bar_normal_center_text);
		ct.setText(mTitle);

		mAdapter = new AddGpOrDisMemListAdapter(mActivity);
		mView.setListAdapter(mAdapter);
		mSearchAdapter = new AddGpOrDisMemListAdapter(mActivity);
		mView.setSearchListAdapter(mSearchAdapter);
		mView.setOnListItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo u = mView.getListItem(position);
				select(u);
				mAdapter.notifyDataSetChanged();
			}
		});
		mView.setOnSearchListItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo u = mView.getSearchListItem(position);
				select(u);
				mSearchAdapter.notifyDataSetChanged();
			}
		});

		updateList();
	}

	/**
	 * A passed user list wins over a group; with neither, the list is never filled.
	 */
	private void updateList() {
		if(null!=mData){
			ArrayList<UserInfo> res=new ArrayList<UserInfo>();
			for(UserInfo u:mData){
				// Self is matched by id, so each entry's id must be non-null.
				if(u.getId().equals(self.getId())) continue;
				if(AddDisOrGpMemLogic.isContainInCurrent(u)) continue;
				res.add(u);
			}
			mView.updateList(res);
			return;
		}else if(null!=mGp){
			AbsCallback callBack=new AbsCallback() {

				@Override
				protected void onResult(int type, Object obj) {
					// Only a type 1 result with a non-null Group fills the list; any other result
					// leaves the list as it was.
					if (1 == type && null != obj) {
						Group g = (Group) obj;
						ArrayList<UserInfo> l = g.getGroupers();
						ArrayList<UserInfo> res = new ArrayList<UserInfo>();
						for (UserInfo u : l) {
							if(AddDisOrGpMemLogic.isContainInCurrent(u)) continue;
							if(u.getId().equals(self.getId())) continue;
							res.add(u);
							
						}
						mView.updateList(res);
					}
				}
			};
			// isTemp selects the discussion query, otherwise the group query. Each logic object is
			// created on first use and kept so onDestroy can cancel it. The two calls take the
			// group id and self in opposite order.
			if (mGp.isTemp()) {
				if(null==mQueryDiscMemLogic){
					mQueryDiscMemLogic=new QueryDiscMemLogic();
				}
				mQueryDiscMemLogic.query(GroupDao.getDBProxy(mActivity), mGp.getId(),
						DataApplication.self, callBack, 1,
						-1);
			} else {
				if(null== mQueryGroupMemLogic){
					mQueryGroupMemLogic=new QueryGroupMemLogic();
				}
				mQueryGroupMemLogic.query(GroupDao.getDBProxy(mActivity),
						DataApplication.self, mGp.getId(), callBack,
						1, -1);
			}
		}
	}

	/**
	 * Toggles u in the shared selection, then tells the host so it can refresh.
	 */
	private void select(UserInfo u) {
		if (AddDisOrGpMemLogic.isContain(u)) {
			AddDisOrGpMemLogic.remove(u);
		} else {
			AddDisOrGpMemLogic.addUser(u);
		}
		if (null != mOnTopClickLis) {
			mOnTopClickLis.onUpdateSelected();
		}
	}

	@Override
	public void onResume() {
		mAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	@Override
	public void onDestroy(Activity activity, ViewGroup parent) {
		// Cancels and drops any query object created by updateList, then removes the view.
		if(null!=mQueryDiscMemLogic){
			mQueryDiscMemLogic.cancel();
			mQueryDiscMemLogic=null;
		}
		if(null!=mQueryGroupMemLogic){
			mQueryGroupMemLogic.cancel();
			mQueryGroupMemLogic=null;
		}
		parent.removeView(mView.getView());
	}

	/**
	 * Both lists redraw so their rows show the new selection.
	 */
	@Override
	public void onSelectedItem(UserInfo u) {
		mAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo u) {
		mAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}

}
