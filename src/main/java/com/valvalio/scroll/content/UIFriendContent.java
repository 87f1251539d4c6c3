/*
 * Shows the friend list with an alphabet side bar for jumping to a letter. Rows come from three
 * sources, and all of them end in updateFriendList. On resume the database is read when
 * DataApplication.all_user is empty, and otherwise that in-memory map is used; a pull refresh runs
 * QueryFriendsLogic, then QueryOnLineLogic, which redraws from all_user. Each rebuild sorts the
 * users, cuts their sort keys down to one section letter, and mirrors them into a MatrixCursor. An
 * AlphabetIndexer wraps that cursor, and the side bar listener uses it to turn a letter into a
 * list position.
 */
package com.valvalio.scroll.content;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.UIFriendAdapter;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxActivity;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.activity.RtxChatActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryFriendsLogic;
import com.valvalio.youxin.logic.QueryOnLineLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.ui.MyLetterListView;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class UIFriendContent extends ScrollContent
	implements
		AdapterView.OnItemClickListener
{
	/**
	 * Column order of the cursor built in updateFriendList. Index 4, sort_key, is the column the
	 * AlphabetIndexer reads.
	 */
	private static final String[] COLUMN_NAME = { "uin", "name", "mood",
			"headid", "sort_key" };

	private PullToRefreshListView contactsListView;
	private UIFriendAdapter adapter;
	private MyLetterListView mLetterListView;
	private TextView sectionToastText;
	/**
	 * Last position jumped to while dragging over the side bar, so repeated touch events within
	 * one letter don't reselect the same row.
	 */
	private int listViewSelectedIndexCache;
	private ArrayList<UserInfo> contacts;
	private AlphabetIndexer indexer;
	UserInfo user;
	private String alphabet;
	public UIFriendContent(Activity activity, int resourceID) {
		super(activity,resourceID);
		// Indexer sections in this order. "#" comes first and holds every key that getSortKey
		// could not map to A through Z.
		alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		contacts = new ArrayList<UserInfo> ();
		this.activity = activity;
		
		contactsListView = (PullToRefreshListView)findViewById(R.id.contacts_list_view);
		contactsListView.setOnItemClickListener(this);
		CommonUtil.makeTransparent(contactsListView.getRefreshableView());
		adapter = new UIFriendAdapter(context,contacts);
		contactsListView.setAdapter(adapter);
		sectionToastText = (TextView)findViewById(R.id.section_toast_text);
		mLetterListView = (MyLetterListView)findViewById(R.id.mLetterListView);
		contactsListView.getLoadingLayoutProxy().setPullLabel(activity.getString(R.string.label_pull_down_to_refresh));
		contactsListView.getLoadingLayoutProxy().setReleaseLabel(activity.getString(R.string.label_pull_release_to_refresh));
		contactsListView.getLoadingLayoutProxy().setRefreshingLabel(activity.getString(R.string.label_pull_refreshing));
		contactsListView.setOnRefreshListener(mOnRefreshLis);
	}

	public UIFriendAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Only swaps the field; the list view keeps the adapter that was set in the constructor.
	 */
	public void setAdapter(UIFriendAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts 1 for the pull-to-refresh header, the reverse of the +1 used when the side bar
		// selects a row.
		user = adapter.getItem(position-1);
		Intent intent = new Intent(context,RtxChatActivity.class);
		intent.putExtra("from", "friend");
		intent.putExtra("Bean", user);
		startActivityForResult(intent,0);
	}

	private void setAlpabetListener() {
		mLetterListView
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(int selectionIndex,
							String sectionLetter, int state) {
						// AlphabetIndexer finds the first row of the section by searching the
						// sort_key column, so rows must already be ordered by it. Example:
						// touching "C" (section 3) when rows 0 to 4 are "A" and row 5 is "C" gives
						// 5, and the list selects 6 to skip the header.
						int position = indexer
								.getPositionForSection(selectionIndex);
						switch (state) {
						case -1: // 初始阶段
							sectionToastText.setVisibility(View.GONE);
							break;
						case -3: // mLetterListView刚刚被启动
							sectionToastText.setVisibility(View.VISIBLE);
							sectionToastText.setText(sectionLetter);
							contactsListView.getRefreshableView()
									.setSelection(position + 1);
							listViewSelectedIndexCache = position;
							break;
						case -2: // 当前正在滑动
							sectionToastText.setText(sectionLetter);
							if (listViewSelectedIndexCache != position) {
								contactsListView
										.getRefreshableView()
										.setSelection(position + 1);
								listViewSelectedIndexCache = position;
							}
							break;
						default:
							break;
						}
					}
				});
	}
	/**
	 * Keeps the uppercased first character when it is A through Z and maps anything else to "#";
	 * "wang" gives "W" and "3com" gives "#". An empty or null key throws, and the callers catch
	 * that to skip the user.
	 */
	private String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]"))
			return key;
		else
			return "#";
	}
	private void updateFriendList(HashMap<String, UserInfo> infos,UserInfo self) {
		int i;
		try {
			contacts.clear();
			ArrayList<UserInfo> list = new ArrayList<UserInfo>();
			Object[] keys = infos.keySet().toArray();
			for (Object key : keys) {
				try {
					UserInfo info = infos.get(key);
					// The full key from CommonUtil.toSpell is written onto the shared UserInfo
					// before the sort. The later loop then shortens it to one letter in place.
					info.setSortKey(CommonUtil.toSpell(info.getName()));
					// Friends whose id equals the value stored under "id" in dataHelper are left
					// out. An entry that throws during these steps is skipped by the inner catch.
					if(!info.getId().equals(RtxBaseActivity.dataHelper.getString("id","")))
						list.add(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (list.size() > 0) {
				Collections.sort(list);
			}
			MatrixCursor cursor = new MatrixCursor(COLUMN_NAME);
			for (i = 0; i < list.size(); i++) {
				UserInfo ui = list.get(i);
				try {
					// A user whose key fails is left out of both the cursor and contacts, which
					// keeps cursor rows and list positions aligned.
					ui.setSortKey(getSortKey(ui.getSortKey()));
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				cursor.addRow(new Object[] { ui.getId(), ui.getName(),
						ui.getMood(), ui.getHeadID(), ui.getSortKey() });
				contacts.add(ui);
			}
			// Rebuilt from the new cursor on every refresh. The side bar listener reads this field
			// on each touch, and it is attached only once there is at least one contact.
			indexer = new AlphabetIndexer(cursor, 4, alphabet);
			if (contacts.size() > 0) {
				setAlpabetListener();
			}
			adapter.update(contacts);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant used for the server result. Unlike the map variant, it sorts the given list in
	 * place, keeps every entry including the own id, and takes sort keys as they arrive rather
	 * than recomputing them from names.
	 */
	private void updateFriendList(ArrayList<UserInfo> infos,UserInfo self) {
		int i;
		try {
			contacts.clear();
			if (infos.size() > 0) {
				Collections.sort(infos);
			}
			MatrixCursor cursor = new MatrixCursor(COLUMN_NAME);
			for (i = 0; i < infos.size(); i++) {
				UserInfo ui = infos.get(i);
				try {
					ui.setSortKey(getSortKey(ui.getSortKey()));
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				cursor.addRow(new Object[] { ui.getId(), ui.getName(),
						ui.getMood(), ui.getHeadID(), ui.getSortKey() });
				contacts.add(ui);
			}
			indexer = new AlphabetIndexer(cursor, 4, alphabet);
			if (contacts.size() > 0) {
				setAlpabetListener();
			}
			adapter.update(contacts);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private QueryFriendsLogic mQueryFriendsLogic;
	private void queryFriends(){
		if(mQueryFriendsLogic == null)
			mQueryFriendsLogic = new QueryFriendsLogic();
		// A pull made while a query is still running starts nothing; the running query's callback
		// ends the refresh animation.
		if(!mQueryFriendsLogic.isRequesting()){
			mQueryFriendsLogic.query(UserInfoDao.getDBProxy(activity), DataApplication.self, new AbsCallback(){

				@Override
				protected void onResult(int id, Object data) {
					
					contactsListView.onRefreshComplete();
					if(1 == id ){
						ArrayList<UserInfo> friends = (ArrayList<UserInfo>)data;
						if (friends != null){
							updateFriendList(friends,DataApplication.self);
						}
					}
					// Runs once per instance, after the first friends result of any id. The cast
					// requires the host activity to be RtxActivity.
					if(!hasNotifyDataPrepare){
						hasNotifyDataPrepare = true;
						//好友数据首次就绪后查询消息数
						((RtxActivity)activity).queryMsgNums();
					}
					// Always follows the friends query, whatever its result. The online query's
					// callback ignores its data and redraws from DataApplication.all_user.
					queryOnline();
				}
				
			}, 1, -1);
		}
	}
	private QueryOnLineLogic mQueryOnLineLogic;
	private void queryOnline(){
		if(mQueryOnLineLogic == null)
			mQueryOnLineLogic = new QueryOnLineLogic();
		mQueryOnLineLogic.query(DataApplication.self, new AbsCallback(){

			@Override
			protected void onResult(int id, Object data) {
				
				if(1 == id)
					updateFriendList(DataApplication.all_user,DataApplication.self);
			}
			
		}, 1, -1);
	}
	private boolean hasNotifyDataPrepare = false;
	@Override
	public void onResume() {
		super.onResume();
		// An empty shared map sends this to the database. Otherwise the list is redrawn from
		// memory, except while a pull refresh is running, whose callbacks do their own redraw.
		if (DataApplication.all_user.size() == 0)
		{
			forceUpdateFromDb();
		}
		else if (!contactsListView.isRefreshing())
		{
			forceUpdateFromMem();
		}
	}

	public void forceUpdateFromNet() {
		queryFriends();
	}

	public void forceUpdateFromMem() {
		updateFriendList(DataApplication.all_user, DataApplication.self);
	}
	public void updateOnlineStatus(){
		if (DataApplication.all_user.size() != 0) {
			updateFriendList(DataApplication.all_user, DataApplication.self);
		}
	}
	private void forceUpdateFromDb() {
		UserInfo self = DataApplication.self;
		HashMap<String, UserInfo> map = UserInfoDao.getDBProxy(activity)
				.findFriendBySortKeyASC(self.getId());
		// A null result becomes an empty map, so the size checks elsewhere keep working. An empty
		// database leaves all_user empty, so the next resume reads it again.
		DataApplication.all_user = map == null
				? new HashMap<String, UserInfo>()
				: map;
		updateFriendList(DataApplication.all_user, self);
	}
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshLis =
			new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					queryFriends();
				}

			};

}
