/*
 * Lists the app's groups from DataApplication.all_group for the page. A bundle flag chooses either
 * the groups whose isTemp() is true or those whose isTemp() is false, and one group passed in the
 * bundle is left out. Tapping a row sets that group's temp flag to the page mode. It then clears
 * RedEnvelopeGpOrOrgLogic and adds the group to it. This view has no inner levels, so back and the
 * top-left button always go to the host.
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

import com.valvalio.custom.adapter.RedEnvelopeGroupContentAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedEnvelopenGpOrDisContentView extends AbsAddMemContentView implements AdapterView.OnItemClickListener {
	
	protected RedEnvelopeGroupContentAdapter adapter;

	protected ListView group_list;

	private AbsAddMemContentView.OnContentClickListener mOnClickLeftListener;
	
	private Activity mActivity;
	/**
	 * True lists temporary groups and shows the discussion title; false lists non-temporary
	 * groups. The same value is stamped onto a tapped group.
	 */
	private boolean mIsFromDis;
	/**
	 * Group to exclude from the list by id; it may be absent, in which case nothing is excluded.
	 */
	private Group mGroup;
	
	/**
	 * Bundle keys read in onCreate.
	 */
	public static final String FLAG_IS_FROM_DISC = "i";
	public static final String DATA_REQ_GP = "g";
	public static final String FROM_PAGE = "f";
	
	private String mFromPage;
	
	private View mView;
	
	@Override
	public void onCreate(Bundle data, Activity a, ViewGroup mParent, AbsAddMemContentView.OnContentClickListener o) {
		mActivity = a;
		mOnClickLeftListener = o;
		mIsFromDis = data.getBoolean(FLAG_IS_FROM_DISC);
		mGroup = (Group) data.getSerializable(DATA_REQ_GP);
		mFromPage = data.getString(FROM_PAGE);
		initViews(mParent);
	}
	
	@Override
	public void onResume() {
		adapter.notifyDataSetChanged();
	}
	
	private void initViews(ViewGroup mParent) {
		mView = LayoutInflater.from(mActivity).inflate(R.layout.red_envelope_pull_refresh_layout, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mParent.addView(mView, lp);
		View lft = mView.findViewById(R.id.custom_title_bar_normal_left_container);
		lft.setVisibility(View.VISIBLE);
		lft.setOnClickListener(mLis);
		TextView lt = (TextView) mView.findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(mFromPage);
		TextView tt = (TextView) mView.findViewById(R.id.custom_title_bar_normal_center_text);
		tt.setText(mIsFromDis ? R.string.label_from_disc : R.string.label_from_gp);
		Button btn = (Button) mView.findViewById(R.id.btn);
		btn.setOnClickListener(mLis);
		group_list = (ListView) mView.findViewById(R.id.pullrefershlistview);
		CommonUtil.makeTransparent(group_list);
		// Starts with no data; updateList fills it before the view is shown.
		adapter = new RedEnvelopeGroupContentAdapter(mActivity, mActivity, null);
		adapter.setCanClickFace(false);
		group_list.setAdapter(adapter);
		group_list.setOnItemClickListener(this);
		updateList();
	}
	
	@Override
	public boolean onBackPress() {
		// Always false: there is no inner navigation to undo, so the host handles back.
		return false;
	}
	
	private void updateList() {
		try {
			// The list is rebuilt from the shared map on each call, keeping the map's key order.
			HashMap<String, Group> infos = DataApplication.all_group;
			List<Group> list = new ArrayList<Group>();
			Object[] o = infos.keySet().toArray();
			String gpid = mGroup == null ? null : mGroup.getId();
			for(Object s : o) {
				Group g = infos.get(s);
				// A null gpid never equals a real id, so with no bundle group every entry passes
				// this check.
				if(g != null && g.getId().equals(gpid)) {
					continue;
				}
				// Example: with mIsFromDis false, the map {a: regular, b: temp, c: the bundle
				// group} yields [a].
				if(mIsFromDis && g.isTemp()) {
					list.add(g);
				} else if((!mIsFromDis) && (!g.isTemp())) {
					list.add(g);
				}
			}
			adapter.update(list);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener mLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				// Hands the tap to the host; nothing is undone here.
				if(mOnClickLeftListener != null){
					mOnClickLeftListener.onLeftTopBarClick();
				}
				break;
			case R.id.btn:
				if(mOnClickLeftListener != null ){
					mOnClickLeftListener.onClickGpOrDis(null);
				}
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy(Activity a, ViewGroup mParent) {
		mParent.removeView(mView);
	}

	@Override
	public void onSelectedItem(UserInfo info) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo info) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		final Group group = (Group) adapter.getItem(paramInt);
		if(group != null) {
			// The flag is set to the page mode before the group is registered. The logic is then
			// cleared and this group added, and the redraw lets rows reflect the new choice.
			group.setTemp(mIsFromDis);
			RedEnvelopeGpOrOrgLogic.clear(0);
			RedEnvelopeGpOrOrgLogic.addGroup(group);
			adapter.notifyDataSetChanged();
		}
	}
}
