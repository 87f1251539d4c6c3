/*
 * Lets the user pick people to add to an existing group or discussion group, which arrives in the
 * intent as a Group whose id starting with "D" marks a discussion group. On start it queries the
 * group's current members and hands them to AddDisOrGpMemLogic. The selection lives in that
 * class's static state, shared by the stacked picker panels, the network search list and the
 * horizontal strip of chosen people; updateResult redraws the strip from it. Panels are pushed on
 * mContents, newest at index 0, hiding the container's last child, and back pops them. Confirm
 * submits the selection, and onDestroy cancels queries and resets the shared state.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.AddDisMeberShowAdapter;
import com.valvalio.custom.adapter.AddGpOrDisMemListAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.AddDisOrGpMemLogic;
import com.valvalio.youxin.logic.QueryDiscMemLogic;
import com.valvalio.youxin.logic.QueryGroupMemLogic;
import com.valvalio.youxin.logic.QueryPersonLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.ui.AbsAddMemContentView;
import com.valvalio.youxin.ui.AddMemFromGpOrDisContentView;
import com.valvalio.youxin.ui.AddMemFromListContentView;
import com.valvalio.youxin.ui.AddMemFromOgzContentView;
import com.valvalio.youxin.ui.AddMemFromRecentContentView;
import com.valvalio.youxin.ui.HorizontalListView;
import com.valvalio.youxin.widget.SearchListForNetSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 *          添加群 讨论组成员
 */
public class AddDisOrGpMemberActivity extends RtxBaseActivity implements View.OnClickListener {

	/** 跳转该界面来源的label 用于显示界面标题 */
	public static final String FROM_PAGE = "f";
	/** 跳转该界面，需携带群组信息 */
	public static final String DATA_REQ_GROUP = "g";

	/**承载各添加成员面板的FrameLayout*/
	private FrameLayout mContainer;
	/**已打开的添加成员面板，最新打开的在第0位*/
	private List<AbsAddMemContentView> mContents;
	/**点击加载数据的loading*/
	private View mLoadBar;

	/**操作栏布局view*/
	private View mScrollView;
	/**标题栏高度(px)及每次滚动的步长*/
	private int mTitlePx, mStep;
	/**搜索面板是否显示*/
	private boolean mIsShowSearch;
	/**标题栏左侧显示的来源label*/
	private String mFromPage;
	
	/**
	 * Overlay list for network search; it gets its adapter in initSearchLis and is shown by mUp
	 * only once the bar has scrolled a full mTitlePx.
	 */
	private SearchListForNetSearchView mSearchListView;

	/**横向显示添加的人的选项*/
	private HorizontalListView mResultListView;
	/*添加人的adapter*/
	private AddDisMeberShowAdapter mResultAdapter;
	/**添加人的横向list 的容器*/
	private View mResultView;
	/**网络匹配搜索的list的adapter*/
	private AddGpOrDisMemListAdapter mSearchAdapter;
	/**确认添加按钮*/
	private Button mConfirmBtn;
	/**搜索人员的网络请求*/
	private QueryPersonLogic mQueryPersonLogic;
	/**查询当前群组的成员*/
	private QueryGroupMemLogic mQueryGroupMemLogic;
	/**查询当前讨论组的成员*/
	private QueryDiscMemLogic mQueryDiscMemLogic;
	
	/**当前是否为讨论组*/
	private boolean mIsDis;
	/**当前的群组或讨论组*/
	private Group mGroup;
	
	/**各面板的点击回调，处理面板的跳转*/
	private AbsAddMemContentView.OnContentClickListener mOnContentClickLis = new AbsAddMemContentView.OnContentClickListener() {
		
		// Panels call this whenever they change the shared selection, so the bottom strip matches
		// it.
		@Override
		public void onUpdateSelected() {
			updateResult();
		}
		
		// Routed through onBackPressed so the top panel's own back handling, or a pop of the
		// stack, applies as with the hardware key.
		@Override
		public void onLeftTopBarClick() {
			
			onBackPressed();
			
		}
		
		// Choosing a group or discussion inside a panel pushes a member list panel for it on top
		// of the stack.
		@Override
		public void onClickGpOrDis(Group g) {
			
			addMemListContent(g);
			
		}
	};

	/**
	 * setContentView must run before init, which looks up views. The intent must carry a Group
	 * under DATA_REQ_GROUP, because its id is read with no null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_dis_meber);

		Intent it = getIntent();
		/**标题栏label*/
		mFromPage = it.getStringExtra(FROM_PAGE);
		/**群组或者讨论组对象*/
		mGroup = (Group) it.getSerializableExtra(DATA_REQ_GROUP);

		/**判断是讨论组还是群组*/
		if (mGroup.getId().startsWith("D")) {
			// isTemp later chooses the "from discussion" label, and mGroup is handed to the
			// group/discussion panel.
			mIsDis = true;
			mGroup.setTemp(true);
		}

		// init wires the views and the search list first. The member query's result only goes into
		// AddDisOrGpMemLogic.setInUsers and never touches the views.
		init();
		
		//从服务器获取当前讨论组或者群组的人员信息
		queryGroupsByHttp();
	}

	/**初始化组件*/
	private void init() {
		
		// Panels are added here. Its last child is the view hidden on each push and shown again on
		// each pop.
		mContainer = (FrameLayout) findViewById(R.id.content_view);
		View lft = findViewById(R.id.custom_title_bar_normal_left_container);

		lft.setVisibility(View.VISIBLE);
		lft.setOnClickListener(this);

		TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(mFromPage);
		TextView ct = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		ct.setText(R.string.label_add_new_mem);

		// 界面所需对象初始化
		RelativeLayout ogzb = (RelativeLayout) findViewById(R.id.add_mem_from_ogz);
		RelativeLayout fdb = (RelativeLayout) findViewById(R.id.add_mem_from_friend);
		RelativeLayout gpd = (RelativeLayout) findViewById(R.id.add_mem_from_gp);
		RelativeLayout disd = (RelativeLayout) findViewById(R.id.add_mem_from_dis);
		RelativeLayout recd = (RelativeLayout) findViewById(R.id.add_mem_from_rec);

		ogzb.setOnClickListener(this);
		fdb.setOnClickListener(this);
		disd.setOnClickListener(this);
		gpd.setOnClickListener(this);
		recd.setOnClickListener(this);

		// 搜索view
		TextView searchText = (TextView) findViewById(R.id.search_text);
		searchText.setOnClickListener(this);
		mScrollView = findViewById(R.id.sc);
		// Scrolling by the 50dp title height reveals the search list; the step is one fifth of it
		// with integer division. If dip2px gives 100, steps are 20 and take five 40ms frames; if
		// 101, five steps reach 100 and a sixth is clamped to 101.
		mTitlePx = CommonUtil.dip2px(this, 50.0F);
		mSearchListView = new SearchListForNetSearchView(this);
		mStep = mTitlePx / 5;

		// 当前选择人员
		mResultListView = (HorizontalListView) findViewById(R.id.result_list);
		mResultView = findViewById(R.id.result_layout);
		// Starts with no data; updateResult fills it from AddDisOrGpMemLogic.getAddingList.
		this.mResultAdapter = new AddDisMeberShowAdapter(this, null);
		mResultListView.setAdapter(mResultAdapter);

		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);

		// Tapping a chosen person removes them by id from the shared selection and refreshes the
		// strip. It also tells the top panel to unmark them and refreshes the search list so its
		// marks agree.
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				UserInfo u = mResultAdapter.getItem(arg2);
				if (u != null) {
					AddDisOrGpMemLogic.remove(u.getId());
					updateResult();
					if (mContents != null && mContents.size() > 0) {
						AbsAddMemContentView view = mContents.get(0);
						view.onUnSelectedItem(u);
					}
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Must come after mSearchListView is created above, and it creates mSearchAdapter, which
		// the strip's click handler uses.
		initSearchLis();
	}

	/**点击事件处理*/
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.confirm:
	
				// The loading bar stays up until the callback below dismisses it, on success or
				// failure.
				showWaitting();
				/**handler回调*/
				AbsCallback callBack = new AbsCallback() {
	
					@Override
					protected void onResult(int id, Object data) {
						dismissWaitting();
						// Success needs result id 1, non-null data and RET equal to "SUC".
						// Finishing leads to onDestroy, which resets the selection.
						if (1 == id && data != null
								&& "SUC".equals(((ResultCode) data).getRET())) {
							FloatToast.showShort(R.string.toast_add_member_success);
							AddDisOrGpMemberActivity.this.finish();
						} else {
							FloatToast.showShort(R.string.toast_add_member_faild);
						}
					}
				};
				// Sends the current shared selection for mGroup.
				AddDisOrGpMemLogic.confirm(mGroup, callBack);
	
				break;
			case R.id.add_mem_from_ogz:
	
				addOgzContent();
	
				break;
			case R.id.add_mem_from_friend:
	
				// A null group makes the list panel show every entry of DataApplication.all_user
				// as "my friends".
				addMemListContent(null);
	
				break;
			case R.id.add_mem_from_gp:
	
				// false asks the panel for the user's groups; the discussion branch below passes
				// true.
				addGpOrDisContent(false);
	
				break;
			case R.id.add_mem_from_dis:
	
				addGpOrDisContent(true);
	
				break;
			case R.id.add_mem_from_rec:
	
				addRecentContent();
	
				break;
			case R.id.search_text:
	
				showSearch();
	
				break;
			case R.id.custom_title_bar_normal_left_container:
	
				// Finishes directly, skipping any open panels, unlike the back key.
				this.finish();
	
				break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The top panel gets the first chance at back. If its onBackPress returns false it is
		// popped, and with no panels the activity's normal back runs.
		if (mContents != null && mContents.size() > 0) {
			if (!mContents.get(0).onBackPress()) {
				removeLastContentView();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**删除子 view*/
	private void removeLastContentView() {

		if (mContents == null || mContents.size() == 0) {
			return;
		}
		// Index 0 is the newest panel. It is destroyed with the container so it can take its views
		// out.
		AbsAddMemContentView v = mContents.remove(0);
		v.onDestroy(this, mContainer);
		/** 还有上一级面板时恢复它 */
		if (mContents.size() > 0) {
			
			// The panel underneath becomes the top one again and is resumed.
			AbsAddMemContentView v1 = mContents.get(0);
			/** 切换页面接口 */
			v1.onResume();
		}

		/** 将最后一个显示出来 */
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(
				View.VISIBLE);
	}

	/**群组点了之后显示群组成员的view，或我的好友的成员 */
	private void addMemListContent(Group g) {
		// Created lazily by whichever add method runs first; every add method repeats this check.
		if (mContents == null) {

			mContents = new ArrayList<AbsAddMemContentView>();
		}

		AddMemFromListContentView v = new AddMemFromListContentView();
		// Keys: "f" is the back label, "t" the title, "d" a user list and "g" a group.
		Bundle b = new Bundle();
		b.putString("f",
				getString(R.string.dialog_title_add_gpm));

		if (g == null) {// 我的好友
			/** 用户对象字典 */
			HashMap<String, UserInfo> all = DataApplication.all_user;
			// Copies the values of all_user into a list whose order follows HashMap iteration, not
			// any sort.
			ArrayList<UserInfo> list = new ArrayList<UserInfo>();
			/** 将查询数据变为list类型 */
			Object[] keys = all.keySet().toArray();

			for (Object key : keys) {
				UserInfo userInfo = all.get(key);
				list.add(userInfo);
			}

			b.putSerializable("d", list);
			b.putString("t",
					getString(R.string.label_from_my_fd));

		} else {
			// For a group, "f" is overwritten with the discussion or group label chosen by isTemp.
			b.putSerializable("g", g);
			b.putString(
					"f",
					getString(g.isTemp() ? R.string.label_from_disc
							: R.string.label_from_gp));

			b.putString("t",
					getString(R.string.format_from_gp, g.getName()));

		}

		/** 将最后一个隐藏掉 */
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(
				View.GONE);

		/** 跳转到群或者讨论组面板上 */
		v.onCreate(b, this, mContainer, mOnContentClickLis);

		// Inserting at 0 keeps the newest panel on top, which onBackPressed, onResume and the
		// strip handler read.
		mContents.add(0, v);
	}

	/**显示最近联系人面板*/
	private void addRecentContent() {
		if (mContents == null) {

			mContents = new ArrayList<AbsAddMemContentView>();
		}

		AddMemFromRecentContentView v = new AddMemFromRecentContentView();
		Bundle b = new Bundle();
		b.putString("f", getString(R.string.dialog_title_add_gpm));

		/** 将最后一个隐藏掉 */
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(View.GONE);
		// The current last child was hidden just above; removeLastContentView makes the last child
		// visible again after the top panel is destroyed.
		v.onCreate(b, this, mContainer, mOnContentClickLis);
		mContents.add(0, v);

	}

	/**显示组织内成员面板 */
	private void addOgzContent() {

		if (mContents == null) {
			mContents = new ArrayList<AbsAddMemContentView>();
		}
		AddMemFromOgzContentView v = new AddMemFromOgzContentView();
		Bundle b = new Bundle();
		b.putString("f",
				getString(R.string.dialog_title_add_gpm));

		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(
				View.GONE);
		v.onCreate(b, this, mContainer, mOnContentClickLis);
		mContents.add(0, v);
	}

	/**显示当前用户 讨论组或群组 view*/
	private void addGpOrDisContent(boolean isFromDis) {

		if (mContents == null) {
			mContents = new ArrayList<AbsAddMemContentView>();
		}
		AddMemFromGpOrDisContentView v = new AddMemFromGpOrDisContentView();

		Bundle b = new Bundle();
		b.putString("f",
				getString(R.string.dialog_title_add_gpm));
		// "i" tells the panel whether to list discussions or groups; mGroup is passed as "g".
		b.putBoolean("i", isFromDis);
		b.putSerializable("g", mGroup);

		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(
				View.GONE);
		v.onCreate(b, this, mContainer, mOnContentClickLis);
		mContents.add(0, v);
	}

	/*****************************************************************/
	/**
	 * 			搜索
	 */
	/*****************************************************************/

	private void initSearchLis() {
		// The strip's click handler calls notifyDataSetChanged on this adapter, so it must exist
		// before any strip item can be tapped.
		mSearchAdapter = new AddGpOrDisMemListAdapter(this);
		mSearchListView.setAdapter(mSearchAdapter);

		mSearchListView
				.setEventListener(new SearchListForNetSearchView.OnEventListener() {
					@Override
					public void onItemClick(UserInfo u) {
						// Tapping a result toggles it: a selected user is removed, any other user
						// is added.
						if (AddDisOrGpMemLogic.isContain(u)) {

							AddDisOrGpMemLogic.remove(u);
						} else {
							AddDisOrGpMemLogic.addUser(u);
						}
						/** 通知搜索列表刷新界面 */
						mSearchAdapter.notifyDataSetChanged();

						/** 更新添加成员 */
						updateResult();
					}

					/** 关闭事件 */
					@Override
					public void onClose() {
						// A search still in flight is cancelled and dropped, so the next search
						// builds a new QueryPersonLogic.
						if (mQueryPersonLogic != null
								&& mQueryPersonLogic.isRequesting()) {
							mQueryPersonLogic.cancel();
							mQueryPersonLogic = null;
						}

						mSearchListView.enAbleSearchBtn(true);
						updateResult();
						hideSearch();
					}

					/** 搜索事件 */
					@Override
					public void onClickSearch(String con) {

						// A null or empty query only shows a toast, and the search button stays
						// enabled.
						if (con != null && !con.equals("")) {
							mSearchListView.enAbleSearchBtn(false);
							queryPerson(con);
						} else {
							FloatToast
									.showShort(R.string.toast_please_input_search_kecode);
						}
					}
				});

	}

	/** 调用网络搜索人员 **/
	private void queryPerson(String c) {

		// A running request is cancelled and replaced, so each search goes through a fresh
		// QueryPersonLogic.
		if (mQueryPersonLogic == null) {
			mQueryPersonLogic = new QueryPersonLogic();
		}

		if (mQueryPersonLogic.isRequesting()) {
			mQueryPersonLogic.cancel();
			mQueryPersonLogic = new QueryPersonLogic();
		}

		/** 向服务器搜索人员 */
		mQueryPersonLogic.query(application, DataApplication.self.getId(), c,
				new AbsCallback() {

					// Results are shown only for id 1 while the search panel is still open.
					// Otherwise the list is emptied, and either way the search button is
					// re-enabled.
					@Override
					protected void onResult(int id, Object data) {
						/*** 请求成功且搜索面板仍显示 */
						if (1 == id && mIsShowSearch) {
							@SuppressWarnings("unchecked")
							ArrayList<UserInfo> list = (ArrayList<UserInfo>) data;
							mSearchListView.setData(list);

						} else {
							mSearchListView.setData(new ArrayList<UserInfo>());
						}

						mSearchListView.enAbleSearchBtn(true);
					}
				}, 1, -1);
	}

	/**
	 * The flag is set before mUp is posted because mUp checks it on every frame. hideSearch clears
	 * it, which stops mUp and lets mDown run.
	 */
	private void showSearch() {
		if (!mIsShowSearch) {
			mIsShowSearch = true;
			mScrollView.post(mUp);
		}

	}

	private void hideSearch() {
		if (mIsShowSearch) {
			mIsShowSearch = false;
			mScrollView.post(mDown);
		}
	}
	
/*****************************************************************/
/**
 * 		查询 异步消息处理
 */
/*****************************************************************/

	/** 查询群组或者是讨论组内成员 */
	private void queryGroupsByHttp() {
		/**handler回调*/
		AbsCallback callBack = new AbsCallback() {

			// Only records the existing members. A failed query leaves AddDisOrGpMemLogic
			// untouched and shows nothing.
			@Override
			protected void onResult(int id, Object data) {
				if (1 == id && data != null) {
					AddDisOrGpMemLogic.setInUsers(((Group) data).getGroupers());
				}

			}
		};

		// The two queries take the group id and the current user in opposite argument order.
		if (mIsDis) {
			if (mQueryDiscMemLogic == null) {
				mQueryDiscMemLogic = new QueryDiscMemLogic();
			}

			/** 查询当前讨论组的人员 */
			mQueryDiscMemLogic.query(GroupDao.getDBProxy(this), mGroup.getId(),
					DataApplication.self, callBack, 1, -1);
		} else {
			if (mQueryGroupMemLogic == null) {
				mQueryGroupMemLogic = new QueryGroupMemLogic();
			}

			/** 查询群参加的成员 */
			mQueryGroupMemLogic.query(GroupDao.getDBProxy(this),
					DataApplication.self, mGroup.getId(), callBack, 1, -1);
		}
	}

	/**更新已选择的添加成员*/
	private void updateResult() {
		// The strip is hidden whenever nothing is selected.
		mResultView
				.setVisibility(AddDisOrGpMemLogic.isEmptyForAdding() ? View.GONE
						: View.VISIBLE);

		mResultAdapter.update(AddDisOrGpMemLogic.getAddingList());
	}

/*****************************************************************/
/**
 * 		其他
 */
/*****************************************************************/	
	@Override
	public void onResume() {
		// Coming back to the activity redraws the strip and resumes the top panel, because the
		// shared selection may have changed meanwhile.
		super.onResume();
		updateResult();
		if (mContents != null && mContents.size() > 0) {
			AbsAddMemContentView v = mContents.get(0);
			/** 切换页面接口 */
			v.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three queries are cancelled. reset clears the static selection so the next time this
		// screen opens it starts empty.
		if (mQueryDiscMemLogic != null) {
			mQueryDiscMemLogic.cancel();
			mQueryDiscMemLogic = null;
		}

		if (mQueryGroupMemLogic != null) {
			mQueryGroupMemLogic.cancel();
			mQueryGroupMemLogic = null;
		}

		if (mQueryPersonLogic != null) {
			mQueryPersonLogic.cancel();
			mQueryPersonLogic = null;
		}
		AddDisOrGpMemLogic.reset();
	}
	
	/**面板上移效果*/
	private Runnable mUp = new Runnable() {
		
		@Override
		public void run() {
			// Every 40ms the bar moves up by mStep, clamped at mTitlePx, and the search list is
			// shown only once it sits exactly at mTitlePx. If the flag is cleared meanwhile, the
			// loop stops where it is.
			int cy = mScrollView.getScrollY();
			if (mIsShowSearch) {
				if (cy == mTitlePx) {
					mSearchListView.show();
				} else {
					int t = cy + mStep;
					if (t > mTitlePx) {
						t = mTitlePx;
					}
					mScrollView.scrollTo(0, t);
					mScrollView.postDelayed(mUp, 40);
				}
			}
		}
	};
	
	/**面板下移*/
	private Runnable mDown = new Runnable() {
		@Override
		public void run() {
			// This mirrors mUp downward to 0, and it stops early if the search is shown again.
			int cy = mScrollView.getScrollY();
			if (cy != 0) {
				if (!mIsShowSearch) {
					int t = cy - mStep;
					if (t < 0) {
						t = 0;
					}
					mScrollView.scrollTo(0, t);
					mScrollView.postDelayed(mDown, 40);
				}
			}
		}
	};
	
	/**
	 * The loading bar is looked up once and cached. Its progress bar is made not clickable and
	 * stored as the bar's tag.
	 */
	private void showWaitting() {

		if (mLoadBar == null) {
			mLoadBar = findViewById(R.id.loading_bar);
		}
		mLoadBar.setVisibility(View.VISIBLE);
		ProgressBar pb = (ProgressBar) mLoadBar.findViewById(R.id.process);
		pb.setClickable(false);
		mLoadBar.setTag(pb);
	}
	
	/**
	 * The null check covers dismissal before the bar was ever shown.
	 */
	private void dismissWaitting() {
		if (mLoadBar != null) {
			mLoadBar.setVisibility(View.GONE);
		}
	}

}
