/*
 * Lists the user's groups, or only their discussions, taken from DataApplication.all_group, so
 * that one can be opened to pick members from it. onCreate reads the kind flag, the excluded group
 * and the left title text from the Bundle, inflates the layout into the parent, and fills the list
 * once. A tapped item has its temp flag set to this pane's kind and is passed to the listener's
 * onClickGpOrDis. Selection changes and resume only redraw the list; its contents are never
 * rebuilt after creation.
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

import com.valvalio.custom.adapter.GroupContentAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddMemFromGpOrDisContentView extends AbsAddMemContentView
		implements AdapterView.OnItemClickListener {

	/**
	 * 是否是讨论组
	 */
	public static final String FLAG_IS_FROM_DISC = "i";
	/**
	 * 当前的群组或者讨论组，不在列表中显示
	 */
	public static final String DATA_REQ_GP = "g";
	/**
	 * 原来界面的名字，显示在左上角
	 */
	public static final String FROM_PAGE = "f";

	/**
	 * 控件区域
	 */
	protected GroupContentAdapter adapter;
	protected ListView group_list;
	private View mView;
	private Activity mActivity;
	/**
	 * 用于查看是群组还是讨论组
	 */
	private boolean mIsFromDis;
	/**
	 * 当前的群组或者讨论组
	 */
	private Group mGroup;
	/**
	 * 点击左上角或列表里面的某一项的响应
	 */
	private OnContentClickListener mOnClickLeftListener;
	/**
	 * 原来界面的名字
	 */
	private String mFromPage;

	/**
	 * The title bar only forwards to the listener, because this pane has no inner levels to climb;
	 * for the same reason onBackPress always returns false.
	 */
	private View.OnClickListener mLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnClickLeftListener != null) {
				mOnClickLeftListener.onLeftTopBarClick();
			}
		}
	};

	@Override
	public void onCreate(Bundle data, Activity activity, ViewGroup parent,
			OnContentClickListener listener) {
		mActivity = activity;
		mOnClickLeftListener = listener;
		// Bundle.getBoolean returns false for a missing key, so an absent flag lists regular
		// groups.
		mIsFromDis = data.getBoolean(FLAG_IS_FROM_DISC);
		// May be null, and then updateList excludes no entry.
		mGroup = (Group) data.getSerializable(DATA_REQ_GP);
		mFromPage = data.getString(FROM_PAGE);
		initViews(parent);
	}

	@Override
	public void onResume() {
		adapter.notifyDataSetChanged();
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
		TextView lt = (TextView) mView
				.findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(mFromPage);
		TextView tt = (TextView) mView
				.findViewById(R.id.custom_title_bar_normal_center_text);
		tt.setText(mIsFromDis ? R.string.label_from_disc : R.string.label_from_gp);

		// 设置列表
		group_list = (ListView) mView.findViewById(R.id.pullrefershlistview);
		CommonUtil.makeTransparent(group_list);
		// Starts with no data; updateList fills it at the end of initViews.
		adapter = new GroupContentAdapter(mActivity, mActivity, null);
		adapter.setCanClickFace(false);
		group_list.setAdapter(adapter);
		group_list.setOnItemClickListener(this);

		updateList();
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	/**
	 * Keeps entries whose temp flag matches mIsFromDis and drops the one with the current group's
	 * id. Example: all_group holds discussion D1 (temp) plus groups G1 and G2, with mGroup = G1
	 * and mIsFromDis = false, so the adapter gets [G2]. Any exception is printed and the adapter
	 * keeps its previous data.
	 */
	private void updateList() {
		try {
			HashMap<String, Group> infos = DataApplication.all_group;
			List<Group> list = new ArrayList<Group>();
			// Iterates over a snapshot of the keys rather than the live key set, and reads each
			// value from the map again.
			Object[] keys = infos.keySet().toArray();
			// When mGroup is null, mId is null and equals(null) is false, so no entry is skipped.
			String mId = mGroup == null ? null : mGroup.getId();
			for (Object key : keys) {
				Group info = infos.get(key);
				if (info != null && info.getId().equals(mId)) {
					continue;
				}
				if (mIsFromDis && info.isTemp()) {
					list.add(info);
				} else if (!mIsFromDis && !info.isTemp()) {
					list.add(info);
				}
			}
			adapter.update(list);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy(Activity activity, ViewGroup parent) {
		// Removes the view that initViews added; there is no request to cancel here.
		parent.removeView(mView);
	}

	@Override
	public void onSelectedItem(UserInfo user) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo user) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Group g = (Group) adapter.getItem(position);
		if (g != null) {
			// Sets the clicked Group's temp flag to this pane's kind before it is handed to the
			// listener.
			g.setTemp(mIsFromDis);
			if (mOnClickLeftListener != null)
				this.mOnClickLeftListener.onClickGpOrDis(g);
		}
	}

}
