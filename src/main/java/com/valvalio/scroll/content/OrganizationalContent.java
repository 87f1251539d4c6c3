/*
 * Shows a pull-to-refresh list of OrgInfo rows that open either a department sub-list or a chat.
 * The adapter is built over the orglist field, and every loader refills that same list in place.
 * While the adapter is empty, onResume reads rows with parent "0" from OrgDao; otherwise
 * loadOrgRoot rebuilds two fixed root rows. A pull gesture runs QueryDeptlogic and swaps in its
 * result, and onItemClick picks the screen to open from the row's type code.
 */
package com.valvalio.scroll.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.OrgAdapter;
import com.valvalio.data.infos.Dept;
import com.valvalio.data.infos.OrgInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.OrgDao;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxChatActivity;
import com.valvalio.youxin.activity.RtxDeptSubListActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryDeptlogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 *Dept内容列表
 *
 */
public class OrganizationalContent extends ScrollContent
	implements
		AdapterView.OnItemClickListener
{
	protected PullToRefreshListView dept_list;
	protected List<OrgInfo> orglist;
	protected OrgAdapter orgAdapter;
	/**
	 * Copied from DataApplication.self once, at construction, so a later reassignment of that
	 * static field is not seen here.
	 */
	protected UserInfo self;
	protected OrgInfo orgInfo;
	protected ImageView dept_item_head;
	protected TextView dept_name;
	private Activity activity;
	public OrganizationalContent(Activity activity,int resourceID){
		super(activity,resourceID);
		dept_list = (PullToRefreshListView)findViewById(R.id.dept_list);
		orglist = new ArrayList<OrgInfo> ();
		orgAdapter = new OrgAdapter(context,orglist);
		dept_list.setAdapter(orgAdapter);
		dept_list.setOnItemClickListener(this);
		dept_list.setOnRefreshListener(mOnRefreshLis);
		CommonUtil.makeTransparent(dept_list.getRefreshableView());
		dept_list.getLoadingLayoutProxy().setPullLabel(activity.getString(R.string.label_pull_down_to_refresh));
		dept_list.getLoadingLayoutProxy().setReleaseLabel(activity.getString(R.string.label_pull_release_to_refresh));
		dept_list.getLoadingLayoutProxy().setRefreshingLabel(activity.getString(R.string.label_pull_refreshing));
		self = DataApplication.self;
		this.activity = activity;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		//positios-1是因为listview有个header
		orgInfo = orgAdapter.getItem(position-1);
		// Types 0 and 2 both open the sub-list tagged "RootDept", type 1 opens a chat with that
		// person, and type 3 opens the sub-list tagged "MyDept". Any other type does nothing.
		if (orgInfo.getType() == 0)
		{
			Intent intent = new Intent(context,RtxDeptSubListActivity.class);
			intent.putExtra("from", "RootDept");
			intent.putExtra("org", orgInfo);
			startActivityForResult(intent,0);
		}else if (orgInfo.getType() == 1)
		{
			UserInfo us = orgInfo.getUserInfo();
			// Compared against the user captured at construction, so choosing yourself only shows
			// a toast.
			if (us.getId().equals(self.getId()))
			{
				FloatToast.showShort(R.string.toast_cant_not_talk_with_self);
			}
			else
			{
				Intent intent = new Intent(activity,RtxChatActivity.class);
				intent.putExtra("from", "dept");
				intent.putExtra("Bean", us);
				startActivityForResult(intent,0);
			}
		}
		else if (orgInfo.getType() == 2)
		{
			Intent intent = new Intent(context,RtxDeptSubListActivity.class);
			intent.putExtra("from", "RootDept");
			intent.putExtra("org", orgInfo);
			startActivityForResult(intent,0);
		}
		else if (orgInfo.getType() == 3)
		{
			Intent intent = new Intent(context,RtxDeptSubListActivity.class);
			intent.putExtra("from", "MyDept");
			intent.putExtra("org", orgInfo);
			startActivityForResult(intent,0);
		}
	}
	/**
	 * Copies into the list the adapter was built on instead of swapping references. A null list is
	 * ignored, while an empty one clears all rows; either way that is not null, the view then
	 * scrolls back to the top.
	 */
	private void setOrglist(List<OrgInfo> list){
		if (list != null){
			orglist.clear();
			for (int i = 0;i < list.size();i ++){
				orglist.add(list.get(i));
			}
			orgAdapter.update(orglist);
			this.dept_list.getRefreshableView().setSelection(0);
		}
	}
	/**
	 * Only rebuilds the two local root rows; no query is sent from here.
	 */
	public void forceUpdateFromNet(){
		loadOrgRoot();
	}
	/**
	 * Replaces all rows with two entries: the label_mydep_root row (type 3, carrying self) first,
	 * then the label_ogz_root row (type 2, no user). Both have a null id and pid. Each if is
	 * always true, because type is set just before it.
	 */
	public void loadOrgRoot(){
		orglist.clear();
		OrgInfo org = null;
		Dept dept = null;
		UserInfo user = null;
		String index = "";
		String id = null;
		//我的小组ROOT
		String pid = null;
		String opttime = "";
		String name = activity.getString(R.string.label_mydep_root);
		int type = 3;
		if (type == 3){
			org = new OrgInfo();
			dept = new Dept();
			user = self;
			dept.setId(id);
			dept.setName(name);
			dept.setPid(pid);
			org.setType(type);
			org.setDeptInfo(dept);
			org.setUserInfo(user);
			org.setOpttime(opttime);
			org.setIndex(index);
			orglist.add(org);
		}

		//用户组织部门ROOT
		name = activity.getString(R.string.label_ogz_root);
		type = 2;
		if (type == 2){
			org = new OrgInfo();
			dept = new Dept();
			dept.setId(id);
			dept.setName(name);
			dept.setPid(pid);
			org.setType(type);
			org.setDeptInfo(dept);
			org.setOpttime(opttime);
			org.setIndex(index);
			orglist.add(org);
		}
		orgAdapter.update(orglist);
		this.dept_list.getRefreshableView().setSelection(0);
	}
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshLis =
			new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					queryDepts();
				}

			};

	private QueryDeptlogic mQueryDeptLogic;
	private void queryDepts(){
		if(mQueryDeptLogic == null)
			mQueryDeptLogic = new QueryDeptlogic();
		// The callback ends the refresh animation whatever the outcome. Only result id 1 replaces
		// the rows; any other id keeps the current ones.
		mQueryDeptLogic.query(self, null, activity, new AbsCallback(){

			@Override
			protected void onResult(int id, Object data) {
				dept_list.onRefreshComplete();
				if(1 == id ){
					setOrglist((List<OrgInfo>)data);
				}
			}
			
		},1, -1);
	}
	private void initDept(){
		try
		{
			if (self != null && self.getId() != null)
			{
				// A null or empty result leaves the list as it is, and any exception is printed
				// and swallowed.
				List<OrgInfo> lst = OrgDao.getDBProxy(activity).findByPid("0",self);
				if (lst != null && lst.size() > 0)
				{
					setOrglist(lst);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Database rows are tried only while nothing is shown. Once rows exist, every resume
		// resets them to the two root rows. If the database has none, the list stays empty and the
		// next resume tries again.
		if (orgAdapter.getCount() == 0){
			initDept();
		}else{
			loadOrgRoot();
		}
	}
}
