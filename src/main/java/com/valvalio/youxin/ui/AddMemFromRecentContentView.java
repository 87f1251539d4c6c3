/*
 * Shows a pick-members screen filled from DatabaseManager.getNear for the signed-in user, inside a
 * MemListView that has a main list and a search list, each with its own adapter. onCreate must run
 * first: it stores the bundle text, the listener and the user, then initViews builds the views,
 * adapters and click handlers and loads the list. A tap on either list toggles that user in the
 * selection kept by AddDisOrGpMemLogic and tells the host through onUpdateSelected. When the host
 * calls onSelectedItem or onUnSelectedItem, both lists redraw.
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
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.logic.AddDisOrGpMemLogic;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.widget.MemListView;

import java.util.ArrayList;

public class AddMemFromRecentContentView extends AbsAddMemContentView {
	
	/**
	 * Bundle key whose string becomes the left title-bar text.
	 */
	public static final String FROM_PAGE = "f";
	
	private OnContentClickListener mOnClickLeftListener;
	
	private UserInfo mInfo;
	
	private Activity mActivity;
	
	private MemListView mView;
	
	private AddGpOrDisMemListAdapter mAdapter;
	
	private AddGpOrDisMemListAdapter mSearchAdapter;
	
	private String mFromPage;

	/**
	 * A tap on the left title bar is forwarded to the host listener, if one was given.
	 */
	private android.view.View.OnClickListener mLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(null != mOnClickLeftListener){
				mOnClickLeftListener.onLeftTopBarClick();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle data, Activity activity, ViewGroup parent,
			OnContentClickListener listener) {
		mActivity = activity;
		// The bundle must not be null; a missing key yields null, which leaves the left text
		// blank.
		mFromPage = data.getString(FROM_PAGE);
		mOnClickLeftListener = listener;
		mInfo = DataApplication.self;
		initViews(parent);
	}
	
	@Override
	public void onResume() {
		mSearchAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
	}

	private void initViews(ViewGroup parent) {
		mView = new MemListView(mActivity);
		View v = mView.getView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		parent.addView(v,lp);
		
		View ll = v.findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(mLis);
		TextView lt = (TextView) v.findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(mFromPage);
		TextView ct = (TextView) v.findViewById(R.id.custom_title_bar_normal_center_text);
		ct.setText(R.string.share_addcontacts);
		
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
		
		addAll();
	}

	/**
	 * Toggles u: an already-selected user is removed and any other is added, then the host is told
	 * the selection changed.
	 */
	private void select(UserInfo u){
		if(AddDisOrGpMemLogic.isContain(u)){
			AddDisOrGpMemLogic.remove(u);
		}else{
			AddDisOrGpMemLogic.addUser(u);
		}
		if(null != mOnClickLeftListener){
			mOnClickLeftListener.onUpdateSelected();
		}
	}
	
	private void addAll() {
		ArrayList<Bean> near;
		// If the lookup throws, the method returns before updateList, so updateList is never
		// called.
		try{
			near = DatabaseManager.getInstance().getNear(mInfo.getId());
		}catch(Exception e){
			return;
		}
		ArrayList<Bean> near_list = near;
		UserInfo u;
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		for(Bean g:near_list){
			// keep only user entries, without the system account
			if("SYS00001".equals(g.getId())) continue;
			// Entries of type 3 or 2 are dropped and every other entry is cast to UserInfo; for
			// example, a type 1 entry goes on to the next check.
			if(g.getType()==3) continue;
			if(g.getType()==2) continue;
			u= (UserInfo)g;
			// Users for whom isContainInCurrent is true are left out, so only users outside that
			// set are offered.
			if(AddDisOrGpMemLogic.isContainInCurrent(u)) continue;
			list.add(u);
		}
		mView.updateList(list);
	}

	@Override
	public boolean onBackPress() {
		// Returning false leaves the back press unhandled here.
		return false;
	}

	@Override
	public void onDestroy(Activity activity, ViewGroup parent) {
		// Removes the view that initViews added to parent.
		parent.removeView(mView.getView());
	}

	/**
	 * Both adapters redraw so their rows show the changed selection.
	 */
	@Override
	public void onSelectedItem(UserInfo u) {
		mSearchAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo u) {
		mSearchAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
	}

}
