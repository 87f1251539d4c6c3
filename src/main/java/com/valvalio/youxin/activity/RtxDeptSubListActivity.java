/*
 * Shows an organization tree as a pull-to-refresh list that the user drills into level by level.
 * The deptTree stack holds the department id of each level opened, and its last entry is the
 * current level. getData pushes a level and shows rows from the local OrgDao cache, or starts a
 * refresh whose listener queries the server. The title-bar back button pops the stack and rebuilds
 * the parent level from the cache or from myOrglist. Tapping a person opens a chat, long-pressing
 * one offers an add-friend dialog, and pending requests are cancelled by cancelReq before each
 * navigation and in onDestroy.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.OrgAdapter;
import com.valvalio.data.infos.Dept;
import com.valvalio.data.infos.OrgInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.OrgDao;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.http.entity.CmdHelper;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyAddContact;
import com.valvalio.youxin.logic.QueryDeptlogic;
import com.valvalio.youxin.logic.QueryUserNewLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RtxDeptSubListActivity extends RtxBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = RtxDeptSubListActivity.class
			.getSimpleName();

	protected PullToRefreshListView dept_list;
	protected UserInfo user, self;

	protected OrgAdapter orgAdapter;

	private View mLeftBtn;
	private TextView mTitle;
	private TextView mLeftText;

	/**
	 * Preference key under which dataHelper keeps the current user's id; it is used to load self
	 * from the database when DataApplication.self is not set.
	 */
	private final String db_id = "id";// key值
	/**
	 * Result code passed to setResult in finish; only messages 308 and 309 change it, so otherwise
	 * it stays 0.
	 */
	private int cmd;

	private OrgDao orgDao;
	private UserInfoDao userInfoDao;
	protected List<OrgInfo> orglist;
	/**
	 * Entry organization passed in the "org" extra; onCreate reads its type without a null check,
	 * so callers must supply it.
	 */
	private OrgInfo pOrg;

	/**
	 * Rows for the "my department" root (type 3), built by queryPerson and restored by
	 * backMyDeptLevel when the user returns to that root.
	 */
	protected List<OrgInfo> myOrglist;

	private QueryDeptlogic mQueryDeptLogic;

	private QueryUserNewLogic mQueryUserNewLogic;

	private String strFrom;
	private boolean bIsFinished = false;

	/**
	 * Stack of department ids, one per level opened; the root of a type 2 or 3 entry is pushed as
	 * null, so a size of 1 means the user is at the root.
	 */
	private List<String> deptTree = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dept_list);
		application = DataApplication.getInstance();
		dept_list = (PullToRefreshListView) findViewById(R.id.dept_list);
		mLeftBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		mLeftText = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);

		dept_list.setOnItemClickListener(this);
		dept_list.getRefreshableView().setOnItemLongClickListener(this);
		CommonUtil.makeTransparent(dept_list.getRefreshableView());
		dept_list.setOnRefreshListener(mOnRefreshLis);
		dept_list.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.label_pull_down_to_refresh));
		dept_list.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.label_pull_release_to_refresh));
		dept_list.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.label_pull_refreshing));

		orgAdapter = new OrgAdapter(this, null);
		dept_list.setAdapter(orgAdapter);

		Intent it = getIntent();
		pOrg = (OrgInfo) it.getSerializableExtra("org");
		strFrom = (String) it.getSerializableExtra("from");
		userInfoDao = UserInfoDao.getDBProxy(this);
		self = DataApplication.self;
		if (self == null || self.getId() == null) {// 内存中没有当前用户时从数据库读取
			self = userInfoDao.findSelf(dataHelper.getString(db_id, ""));
		}
		orgDao = OrgDao.getDBProxy(this);

		// getData runs before the first query so that deptTree already holds the root entry when
		// the refresh listener reads its top.
		getData(pOrg);

		myOrglist = new ArrayList<OrgInfo>();
		myOrglist.clear();
		// A type 3 entry lists the user's own departments; any other type asks the server for the
		// root departments by passing a null department id.
		if (3 == pOrg.getType()) {
			queryPerson("");
		} else {
			// A query that is still running is cancelled and a new logic object is used, so only
			// the latest request feeds the list.
			if (mQueryDeptLogic == null) {
				mQueryDeptLogic = new QueryDeptlogic();
			}
			if (mQueryDeptLogic.isRequesting()) {
				mQueryDeptLogic.cancel();
				mQueryDeptLogic = new QueryDeptlogic();
			}
			mQueryDeptLogic.query(self, null, this, new AbsCallback() {
				@Override
				protected void onResult(int tips, Object obj) {
					dept_list.onRefreshComplete();
					if (1 == tips) {
						orglist = (ArrayList<OrgInfo>) obj;
						orgAdapter.update(orglist);
					}
					// The scroll to the top is posted so that it runs after the adapter update has
					// been handled.
					dept_list.postDelayed(new Runnable() {
						@Override
						public void run() {
							dept_list.getRefreshableView().setSelection(0);
						}
					}, 1);
				}
			}, 1, -1);
		}
	}

	/**
	 * Reloads the children of deptId from the server; the refresh listener calls it for the
	 * current level. Unlike the first load in onCreate, a failure here shows a toast.
	 */
	protected void queryDeptments(String deptId) {
		if (mQueryDeptLogic == null) {
			mQueryDeptLogic = new QueryDeptlogic();
		}
		if (mQueryDeptLogic.isRequesting()) {
			mQueryDeptLogic.cancel();
			mQueryDeptLogic = new QueryDeptlogic();
		}
		mQueryDeptLogic.query(self, deptId, this, new AbsCallback() {
			@Override
			protected void onResult(int tips, Object obj) {
				dept_list.onRefreshComplete();
				if (1 == tips) {
					orglist = (ArrayList<OrgInfo>) obj;
					orgAdapter.update(orglist);
				} else {
					FloatToast.showShort(R.string.toast_send_request_failed);
				}
				dept_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						dept_list.getRefreshableView().setSelection(0);
					}
				}, 1);
			}
		}, 1, -1);
	}

	/**
	 * Asks for the current user's own record and flattens each returned user's department list
	 * into type 0 rows appended to myOrglist. Because the rows are type 0, tapping one drills into
	 * it through getData. For example, one user in two departments gives two rows.
	 */
	private void queryPerson(String name) {
		if (mQueryUserNewLogic == null) {
			mQueryUserNewLogic = new QueryUserNewLogic();
		}
		if (mQueryUserNewLogic.isRequesting()) {
			mQueryUserNewLogic.cancel();
			mQueryUserNewLogic = new QueryUserNewLogic();
		}
		mQueryUserNewLogic.query(DataApplication.self.getId(), DataApplication.self.getId(), "M",
				new AbsCallback() {
					@Override
					protected void onResult(int tips, Object obj) {
						dept_list.onRefreshComplete();
						if (1 == tips) {
							List<UserInfo> u_l = (ArrayList<UserInfo>) obj;
							if(u_l != null){
								for(UserInfo u_f : u_l){
									List<UserInfo.DeptInfo> listDept = u_f.getDeptList();
									for(UserInfo.DeptInfo dint : listDept){
										OrgInfo org = new OrgInfo();
										UserInfo userInfo = new UserInfo();
										String id = dint.getDeptId();
										String name = dint.getDeptName();
										int type = 0;
										String pid = null;
										String opttime = "";
										String index = "";
										// Each generated row carries the current user as its user;
										// its pid is null and its opttime and index are empty.
										userInfo = self;
										org.setType(type);
										Dept dept = new Dept();
										dept.setId(id);
										dept.setName(name);
										dept.setPid(pid);
										org.setDeptInfo(dept);
										org.setUserInfo(userInfo);
										org.setOpttime(opttime);
										org.setIndex(index);
										myOrglist.add(org);
										orglist = myOrglist;
									}
								}
							}
							// If the server returns a null list, orglist keeps its previous rows
							// and the adapter shows them again.
							orgAdapter.update(orglist);
						} else {
							FloatToast.showShort(R.string.toast_send_request_failed);
						}
						dept_list.postDelayed(new Runnable() {
							@Override
							public void run() {
								dept_list.getRefreshableView().setSelection(0);
							}
						}, 1);
					}
				}, 1, -1);
	}

	/**
	 * Message 308 or 309 records the result code for finish. Message 314 asks the server for the
	 * found user. Message 315 reports a rejected friend request. Message 410 caches the first
	 * added user in DataApplication.all_user.
	 */
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {

		case 308: {
			cmd = 308;
		}
			break;
		case 309: {
			cmd = 309;
		}
			break;
		case 314: {// 查询人员成功后的处理
			UserInfo in = (UserInfo) msg.obj;
			CmdHelper.queryUser(in.getId());
		}
			break;
		case 315: {
			String id = (String) msg.obj;
			makeTextShort("[" + id + "]拒绝了您的好友请求");
		}
			break;

		case 410: {// 添加好友
			List<UserInfo> userInfoList = (List<UserInfo>) msg.obj;
			if (userInfoList.size() > 0) {
				HashMap<String, UserInfo> userMap = DataApplication.all_user;
				userMap.put(userInfoList.get(0).getId(), userInfoList.get(0));
				makeTextShort("添加好友[" + userInfoList.get(0).getName() + "]成功");
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * At the root of a type 3 entry, the department rows are rebuilt into a new list so that a
	 * refresh does not append duplicates. At every other level the server is queried for the top
	 * id of deptTree; for a type 2 root that id is null, which loads the root departments.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshLis = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (pOrg.getType() == 3 && deptTree.size() == 1) {// 我的部门根节点
				myOrglist = new ArrayList<OrgInfo>();
				queryPerson("");
			} else {
				String curId = deptTree.get(deptTree.size() - 1);// 当前机构Id
				queryDeptments(curId);
			}
		}
	};

	/**
	 * Reports the recorded cmd to the caller before closing.
	 */
	@Override
	public void finish() {
		setResult(cmd);
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception from the row lookup or the chat launch is printed, and the click is then
		// ignored.
		try {
			OrgInfo p_org = orgAdapter.getItem(position - 1);// 减一以跳过列表头部
			int type = p_org.getType();
			if (type == 0) {// 机构:展开机构节点
				getData(p_org);
			} else if (type == 1) {// 人员
				UserInfo us = p_org.getUserInfo();
				if (us.getId().equals(self.getId())) {
					makeTextShort("不能和自己聊天");
				} else {
					Intent intent = new Intent(this, RtxChatActivity.class);
					intent.putExtra("from", "dept");
					intent.putExtra("Bean", us);
					// The chat opens with request code 0, and the tapped person is passed as
					// "Bean".
					startActivityForResult(intent, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DialogTwoButton mAddFriendDialog;
	private OrgInfo mOrgInfo;

	private ModifyAddContact mAddLogic;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is the header. The event is consumed only when the dialog is shown.
		mOrgInfo = orgAdapter.getItem(position - 1);// 减一以跳过列表头部
		OrgInfo o = mOrgInfo;
		// Only person rows (type 1) other than the current user offer the dialog.
		if (o.getType() != 1 || o.getUserId().equals(self.getId())) {
			return false;
		}
		if (mAddFriendDialog != null && mAddFriendDialog.isShowing()) {
			return false;
		}

		// The dialog is built once and reused; its text is reset below on every show, because the
		// text given to the constructor names only the first person pressed.
		if (mAddFriendDialog == null) {
			mAddFriendDialog = new DialogTwoButton(this,
					getString(R.string.label_add_friend),
					getString(R.string.label_add_friend_content,
							o.getUserName())) {

				@Override
				protected void OnRightBtnClick() {
					this.dismiss();
				}

				// The left button dismisses the dialog and sends the add request; a request that
				// is still pending blocks a second one and shows a toast instead.
				@Override
				protected void OnLeftBtnClick() {
					this.dismiss();
					if (mAddLogic != null && mAddLogic.isRequesting()) {
						FloatToast.showShort(R.string.toast_request_has_send);
						return;
					}
					if (mAddLogic == null) {
						mAddLogic = new ModifyAddContact();
					}
					UserInfo mUserInfo = DataApplication.self;
					mAddLogic.addContact(mUserInfo.getId(), mOrgInfo.getUserInfo(),
							new AbsCallback() {
								@Override
								protected void onResult(int tips, Object obj) {
									if (1 == tips) {
										FloatToast
												.showShort(getString(
														R.string.toast_add_friend_success,
														mOrgInfo.getUserName()));
									} else {
										FloatToast
												.showShort(getString(
														R.string.toast_add_friend_failed,
														mOrgInfo.getUserName()));
									}
								}
							}, 1, -1);
				}
			};
		}
		mAddFriendDialog
				.setContent(getString(R.string.label_add_friend_content,
						o.getUserName()));
		mAddFriendDialog.setBtnsText(R.string.ok, R.string.cancel);
		mAddFriendDialog.show();
		return true;

	}

	/**
	 * Pops the current level and shows its parent. With deptTree [null, A, B], B is popped and
	 * backLevel(A) reloads A. With [null, A], A is popped and the null top means the entry root,
	 * so a type 2 entry reloads the children of "0" and a type 3 entry restores myOrglist.
	 */
	@Override
	public void onClick(View v) {
		if (v == mLeftBtn) {
			Log.d(TAG, "back_btn" + " -- deptTree size = " + deptTree.size());
			if (deptTree.size() <= 1) {// 只剩根机构时直接返回
				finish();
			} else {
				String cid = deptTree.remove(deptTree.size() - 1);
				String upId = deptTree.get(deptTree.size() - 1);
				Log.d(TAG, "back_btn" + " -- deptTree upId = " + upId
						+ " - curId = " + cid);
				if (upId != null) {
					backLevel(upId);
				} else {
					int graySize = deptTree.size();
					mTitle.setText(pOrg.getDeptName());
					if (pOrg.getType() == 2) {
						backRootLevel("0");
					} else if (pOrg.getType() == 3) {
						backMyDeptLevel();
					}
				}
			}

		}
	}

	/**
	 * Stops a running department or user query and closes the refresh indicator, so it does not
	 * keep spinning after the user has navigated away.
	 */
	private void cancelReq() {
		if (mQueryDeptLogic != null && mQueryDeptLogic.isRequesting()) {
			mQueryDeptLogic.cancel();
			dept_list.onRefreshComplete();
		}
		if (mQueryUserNewLogic != null && mQueryUserNewLogic.isRequesting()) {
			mQueryUserNewLogic.cancel();
			dept_list.onRefreshComplete();
		}
	}

	/**
	 * Pushes a level, puts its name in the title and uses the previous title as the back label.
	 * Rows come from the local cache when they are fresh; otherwise a refresh starts, and the
	 * refresh listener then queries the server for this id.
	 */
	public void getData(OrgInfo org) {
		cancelReq();
		String id = org.getDeptId();
		if (2 == org.getType() || 3 == org.getType()) {
			id = null;
		}
		deptTree.add(id);
		String oldT = (String) mTitle.getText();
		mTitle.setText(org.getDeptName());
		if (deptTree.size() == 1) {
			mLeftText.setText(R.string.lxr);
			if (2 == org.getType()
					|| 3 == org.getType()) {
				mLeftText.setText(org.getDeptName());
			}
		} else {
			mLeftText.setText(oldT);
			// The list is emptied while a deeper level loads, so the parent's rows are not left on
			// screen.
			orgAdapter.update(null);
		}
		// 取该机构下所有机构
		if (id != null) {
			orglist = orgDao.findByPid(id, self);
			boolean isNeedAsync = false;
			if (orglist.size() == 0) {//说明暂时没有数据或者是叶子机构，都去尝试查询
				if (deptTree.size() == 1) {// 说明查询的是父机构
					isNeedAsync = true;
				}
			} else {
				// The first row's opttime is read as epoch milliseconds. A row stored five minutes
				// ago gives 300000, which is within the 600000 ms (ten minute) window, so the
				// cache is shown and no refresh starts.
				long oldT2 = Long.parseLong(orglist.get(0).getOpttime());
				long nowT = System.currentTimeMillis();
				if (nowT - oldT2 <= 600000L) {// 最近一次更新在十分钟之内，直接使用本地数据库数据
						 orgAdapter.update(orglist);
						 // Setting the selection to -1 and then posting 0 puts the list back at
						 // its top after the update.
						 dept_list.getRefreshableView().setSelection(-1);
						 dept_list.postDelayed(new Runnable() {
								@Override
								public void run() {
									dept_list.getRefreshableView().setSelection(0);
								}
							}, 1);
						 return;
				}
				if (deptTree.size() == 1) {// 说明查询的是父机构
					isNeedAsync = true;
				}
			}
			// At the root the refresh starts after 500 ms, and only if none is already running; at
			// deeper levels it starts at once.
			if(isNeedAsync)
			{
				dept_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!dept_list.isRefreshing())
						dept_list.setRefreshing();
					}
				}, 500);
			}
			else{
				dept_list.setRefreshing();
			}
		}

	}

	/**
	 * Shows level id from the local cache. The back label is the name of the entry two below the
	 * top of the stack, or the entry organization's name when that entry is null. An id of "0", or
	 * a failed lookup, closes the screen.
	 */
	public void backLevel(String id) {
		cancelReq();
		OrgInfo org = orgDao.find(id, self);
		if (org == null || org.getDeptId() == null) {
			makeTextShort("获取上级机构信息失败：" + id);
			finish();
			return;
		}
		Log.d(TAG, "backLevel" + " -- to -- " + "name = " + org.getDeptName());
		mTitle.setText(org.getDeptName());
		if (deptTree.size() <= 1) {
			mLeftText.setText(R.string.lxr);
		} else {
			String pid = deptTree.get(deptTree.size() - 2);
			OrgInfo org2 = pid != null ? orgDao.find(pid, self) : null;
			mLeftText.setText(org2 != null ? org2.getDeptName() : pOrg.getDeptName());
		}
		if ("0".equals(id)) {
			finish();
			return;
		}
		orglist = orgDao.findByPid(id, self);
		if (orglist != null) {
			orgAdapter.update(orglist);
		} else {
			makeTextShort("获取上级机构信息失败：" + id);
			finish();
			return;
		}
	}

	/**
	 * Reloads the children of id from the local cache and labels the back button as the
	 * organization root; a null result closes the screen.
	 */
	public void backRootLevel(String id) {
		cancelReq();
		mLeftText.setText(R.string.label_ogz_root);
		orglist = orgDao.findByPid(id, self);
		if (orglist != null) {
			orgAdapter.update(orglist);
		} else {
			makeTextShort("获取上级机构信息失败：" + id);
			finish();
			return;
		}
	}
	/**
	 * Shows the department rows kept in myOrglist, so the server is not queried again when the
	 * user returns to the "my department" root.
	 */
	public void backMyDeptLevel() {
		cancelReq();
		mLeftText.setText(R.string.label_mydep_root);
		orglist = myOrglist;
		if (orglist != null) {
			orgAdapter.update(orglist);
		} else {
			makeTextShort("获取我的部门上级机构信息失败：");
			finish();
			return;
		}
	}

	/**
	 * The hardware back key always closes the screen, whatever the depth, unlike the title-bar
	 * button, which steps up one level.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent arg1) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The running department query, user query and add request are cancelled so their
		// callbacks do not reach this destroyed screen.
		if (mQueryDeptLogic != null) {
			mQueryDeptLogic.cancel();
			mQueryDeptLogic = null;
		}
		if (mQueryUserNewLogic != null) {
			mQueryUserNewLogic.cancel();
			mQueryUserNewLogic = null;
		}
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed and the reference dropped.
		if (mAddFriendDialog != null && mAddFriendDialog.isShowing()) {
			mAddFriendDialog.dismiss();
		}
		mAddFriendDialog = null;
		if (mAddLogic != null && mAddLogic.isRequesting()) {
			mAddLogic.cancel();
		}
		mAddLogic = null;
	}
}
