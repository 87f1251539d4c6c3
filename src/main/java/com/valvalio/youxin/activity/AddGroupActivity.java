/*
 * Lists groups the user has not yet joined, loading them in pages of 20 and offering pull-from-end
 * to load the next page. onCreate starts the first query, and each response appends the filtered
 * groups to the adapter and advances fetchedCount, which sets where the next page starts. Tapping
 * a group opens JoinGroupActivity with it. onDestroy cancels any request in flight.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.AddGroupAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryAllGroupsLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddGroupActivity extends RtxBaseActivity implements OnClickListener {

	private PullToRefreshListView groups_list;
	private AddGroupAdapter mAdapter;
	private QueryAllGroupsLogic mQueryAllGroupsLogic;
	private String self_id="";
	/**
	 * Number of groups returned so far, counted before filtering, so the next page starts after
	 * every group already fetched.
	 */
	private int fetchedCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_group);
		self_id=dataHelper.getString("id", "");
		init();
		queryAllGroups();
	}
	@Override
	public void onClick(View v) {
		finish();
	}

	private void init() {
		groups_list= (PullToRefreshListView) findViewById(R.id.groups_list);
		mAdapter=new AddGroupAdapter(this, null);
		groups_list.setAdapter(mAdapter);
		CommonUtil.makeTransparent(groups_list.getRefreshableView());
		// Pulling stays off until the first response arrives; the response handler then switches
		// the list to pull-from-end.
		groups_list.setMode(PullToRefreshBase.Mode.DISABLED);
		groups_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryAllGroups();
			}
		});
		
		TextView tv = (TextView) this.findViewById(R.id.custom_title_bar_normal_center_text);
		tv.setText(R.string.dialog_title_add_gp);
		View backBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		backBtn.setVisibility(View.VISIBLE);
		((TextView) this.findViewById(R.id.custom_title_bar_normal_left_text)).setText(R.string.label_add_and_create);
		backBtn.setOnClickListener(this);
		groups_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The position reported by this list is shifted by one against the adapter, so one
				// is subtracted to get the adapter index.
				JoinGp(mAdapter.getItem(arg2-1));
			}
		});
	}

	/**
	 * 点击列表，打开加入群组界面
	 */
	private void JoinGp(Group g) {
		if(g!=null){
			Intent i=new Intent(getApplicationContext(), JoinGroupActivity.class);
			// The group goes under "g" and this screen's title under "f", for the opened screen to
			// read.
			i.putExtra("g", g);
			i.putExtra("f", getString(R.string.dialog_title_add_gp));
			startActivity(i);
		}
	}

	public void queryAllGroups() {
		if(this.mQueryAllGroupsLogic==null){
			mQueryAllGroupsLogic=new QueryAllGroupsLogic();
		}
		// While a page is still loading the call does nothing, so repeated pulls cannot request
		// the same page twice.
		if(mQueryAllGroupsLogic.isRequesting()){
		}else{
			// The start index is 1-based: the first call asks from 1, after 20 groups it asks from
			// 21, and so on.
			int s=fetchedCount+1;
			mQueryAllGroupsLogic.query(this.application, self_id, s, 20, new AbsCallback() {
				protected void onResult(int id,Object data) {
					groups_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					// Ends the refresh animation on every result, success or failure.
					groups_list.onRefreshComplete();
					if(id==1){
						HashMap<String, Group> res =(HashMap<String, Group>)data;
						// A null or empty page means there is nothing more to load; the count is
						// left unchanged, so a later pull retries the same start.
						if(res==null||res.size()==0){
							FloatToast.showShort(R.string.toast_no_more_data);
						}else{
							fetchedCount+=res.size();
							mAdapter.addData(filter(res));
						}
					}else{
						FloatToast.showShort(R.string.toast_search_failed);
					}
				}
			}, 1, -1);
		}
	}
	private List<Group> filter(HashMap<String, Group> m) {
		HashMap<String, Group> all=DataApplication.all_group;
		List<Group> res=new ArrayList<Group>();
		if(m==null||m.size()==0){
		}else{
			// Keeps the groups whose key is not in DataApplication.all_group, which hides groups
			// already joined; a null or empty map gives an empty list.
			Object[] k=m.keySet().toArray();
			for(Object o:k){
				if(!all.containsKey(o)){
					res.add(m.get(o));
				}
			}
		}
		return res;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mQueryAllGroupsLogic!=null){
			mQueryAllGroupsLogic.cancel();
			mQueryAllGroupsLogic=null;
		}
	}
	
	
}
