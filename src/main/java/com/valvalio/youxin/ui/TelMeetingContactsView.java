/*
 * Lists the contacts that can be picked for a telephone meeting being set up, in a main list and a
 * search list provided by ContactsListView. onCreate reads the contacts, back label and title from
 * the bundle, takes the signed-in user from DataApplication.self and builds the views. The shown
 * contacts leave out that user and anyone already in the current meeting. A tap in either list
 * toggles the contact in TelMeetingCreateLogic's shared selection, then tells the listener through
 * onUpdateSelected. The adapters are refreshed so their rows show the new state.
 */
package com.valvalio.youxin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.TelMeetingContactsMemListAdapter;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.logic.TelMeetingCreateLogic;
import com.valvalio.youxin.widget.ContactsListView;

import java.util.ArrayList;

/**
 * 发起电话会议时选择联系人的列表页
 */
public class TelMeetingContactsView extends AbsAddMemContentView {

	private Activity mActivity;
	private UserInfo self;

	public static final String DATA_REQU_USER_LIST = "d";
	public static final String DATA_REQ_GP = "g";
	public static final String TITLE = "t";
	public static final String FROM_PAGE = "f";

	private String mFromPage;
	private String mTitle;

	/**
	 * Candidate contacts from the bundle; when this is null, updateList leaves the list empty.
	 */
	private ArrayList<UserInfo> mData;
	private ContactsListView mView;
	private OnContentClickListener mOnTopClickLis;

	/**
	 * Attached only to the title bar's left container; it does nothing when no listener was given.
	 */
	private View.OnClickListener mLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOnTopClickLis != null)
				mOnTopClickLis.onLeftTopBarClick();

		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle bundle, Activity activity, ViewGroup parent,
			OnContentClickListener listener) {
		mActivity = activity;
		mOnTopClickLis = listener;
		mData = (ArrayList<UserInfo>) bundle.getSerializable(DATA_REQU_USER_LIST);
		mFromPage = bundle.getString(FROM_PAGE);
		mTitle = bundle.getString(TITLE);
		// self must be set before initViews, because updateList compares each contact's id with
		// it.
		self = DataApplication.self;
		initViews(parent);
	}

	private void initViews(ViewGroup parent) {
		mView = new ContactsListView(mActivity);
		View view = mView.getView();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		parent.addView(view, params);

		View left_container = view
				.findViewById(R.id.custom_title_bar_normal_left_container);
		left_container.setVisibility(View.VISIBLE);
		left_container.setOnClickListener(mLis);
		TextView left_edit = (TextView) view
				.findViewById(R.id.custom_title_bar_normal_left_text);
		left_edit.setText(mFromPage);

		TextView title = (TextView) view
				.findViewById(R.id.custom_title_bar_normal_center_text);
		title.setText(mTitle);

		// The two lists each get their own adapter instance, so a change has to be announced to
		// both.
		mAdapter = new TelMeetingContactsMemListAdapter(mActivity);
		mView.setListAdapter(mAdapter);
		mSearchAdapter = new TelMeetingContactsMemListAdapter(mActivity);
		mView.setSearchListAdapter(mSearchAdapter);
		// Each click handler refreshes only the adapter of the list that was tapped; onResume,
		// onSelectedItem and onUnSelectedItem refresh both.
		mView.setOnListItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
	 * For example, with contacts [self, A, B] where A is already in the current meeting, only B is
	 * shown.
	 */
	private void updateList() {
		if (mData != null) {
			ArrayList<UserInfo> res = new ArrayList<UserInfo>();
			for (UserInfo u : mData) {
				if(u.getId().equals(self.getId()))
					continue;
				if(TelMeetingCreateLogic.isContainInCurrent(u))
					continue;
				res.add(u);
			}
			mView.updateList(res);
		}
	}

	private TelMeetingContactsMemListAdapter mAdapter;
	private TelMeetingContactsMemListAdapter mSearchAdapter;

	/**
	 * A contact already selected is removed and any other is added, so a second tap undoes the
	 * first.
	 */
	private void select(UserInfo u) {
		if(TelMeetingCreateLogic.isContain(u)){
			TelMeetingCreateLogic.remove(u);
		}else{
			TelMeetingCreateLogic.addUser(u);
		}
		if (mOnTopClickLis != null)
			mOnTopClickLis.onUpdateSelected();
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
		// Removes the same view that initViews added to parent.
		parent.removeView(mView.getView());

	}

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
