/*
 * Main tabbed screen shown after login, holding recent conversations, contacts, a service page and
 * settings. onCreate builds the four tabs, with this class acting as the TabHost's content factory
 * and tab-change listener. It then resolves the current user, loads the recent-conversation list
 * on a background thread and starts a query for system offline messages. Network and service
 * events arrive in processMessage as numeric codes and update the contact, group, discussion and
 * conversation views. onActivityResult handles results from child screens and QR scans. The exit
 * dialog stops the background services and ends the process.
 */
package com.valvalio.youxin.activity;

import com.valvalio.data.trans.ProtocolConst;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.http.entity.CmdHelper;
import com.valvalio.scroll.content.Contacts;
import com.valvalio.scroll.content.Conversation;
import com.valvalio.scroll.content.Leba;
import com.valvalio.scroll.content.RtxSetting;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyAddContact;
import com.valvalio.youxin.logic.QueryFriendsLogic;
import com.valvalio.youxin.logic.QueryOutLineMsgLogic;
import com.valvalio.youxin.logic.SystemOutlineMsgHelper;
import com.valvalio.youxin.logic.UnReadMsgSignLogic;
import com.valvalio.youxin.logic.UnReadMsgSignLogic.OnUnReadSignUpdated;
import com.valvalio.youxin.service.DownloadFileService;
import com.valvalio.youxin.service.DownloadService;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.NetUtil;
import com.valvalio.youxin.tools.ThreadPoolUtils;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends RtxBaseActivity, which supplies dataHelper, application, processMessage dispatch and
 * exit(); implements TabContentFactory to build tab bodies and OnTabChangeListener to refresh them
 * on selection.
 */
@SuppressWarnings({ "deprecation", "static-access" })
public class RtxActivity extends RtxBaseActivity implements
		TabContentFactory,OnTabChangeListener {
	private Conversation content_conversation; // 最近聊天
	private Contacts content_contacts; // 联系人
	// Stays empty until the leba tab is selected; onTabChanged then fills it with a fresh Leba
	// view, and other tab selections clear it.
	private FrameLayout servicePageContainer; // 微应用
	// Filled with a fresh RtxSetting view when the setting tab is selected or resumed, and cleared
	// when the conversation, contact or leba tab is selected.
	private FrameLayout settingPageContainer; // 设置

	
	// Key under which the logged-in user's id is stored in dataHelper; initSelf reads it and
	// message 300 writes it.
	private static final String db_id = "id";
	NotificationManager nm;
	// Fixed id, so each showNotification call replaces the previous notification instead of
	// stacking a new one.
	int notification_id = 19172439;
	protected UserInfo self;
	private UserInfoDao userInfoDao;
	private GroupDao groupDao;
	// False after onCreate and set true by onPause, so onResume refreshes the recent list only
	// when returning after a pause, not on the first resume.
	private boolean isInitRecent;
	private TabHost tabhost;
	// Unread badge image of each tab, keyed by the literal strings "TAG_conversation" etc.; only
	// the conversation entry is ever toggled.
	private HashMap<String , ImageView> img_unread;
	
	// True for the first 2000 ms after onCreate; while true, updateNearList delays its refresh by
	// 2000 ms.
	private boolean isFirstTimeLogin;
	
	// Tab indices follow the order in which initTabs adds the tabs; reFlash and updateNearList
	// compare getCurrentTab() against these numbers.
	public static final int ConversationTab = 0;
	public static final int ContactTab = 1;
	public static final int LebaTab = 2;
	public static final int SettingTab = 3;
	
	// Tags given to newTabSpec; createTabContent and onTabChanged branch on them.
	public static final String TAG_conversation = "conversation";
	public static final String TAG_contact = "contact";
	public static final String TAG_leba = "leba";
	public static final String TAG_setting = "setting";
	
	protected void init() {
		Log.v(toString(), "init()");
		userInfoDao = UserInfoDao.getDBProxy(this);
		groupDao = GroupDao.getDBProxy(this);
	}

	// Resolves self in two stages: first the application-wide user with its id overwritten from
	// dataHelper, then, if there is no user or no name yet, a database lookup by the stored id.
	// The activity finishes when the stored id is empty or the database has no matching user.
	// Exceptions in the first stage are dropped silently.
	private void initSelf() {
		Log.v(toString(), "initSelf()");
		try {
			self = DataApplication.self;
			if (self != null) {
				self.setId(dataHelper.getString(db_id, ""));
				if ("".equals(self.getId())) {
					finish();
					return;
				}
			}
		} catch (Exception e) {
		}
		try {
			if (self == null || self.getName() == null) {
				self = userInfoDao.findSelf(dataHelper.getString(db_id, ""));
				if(self == null){
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Inflates one tab indicator from mainactivity_tab_item, setting its label from a string
	// resource and its icon from a drawable selector.
	private View createTab(final int text , final int img){
		Log.v(toString(), "createTab()");
		View localView = getLayoutInflater().inflate(R.layout.mainactivity_tab_item, null);
        TextView text_item = (TextView)localView.findViewById(R.id.tab_item_text);
        text_item.setText(getResources().getString(text));
        ImageView img_item = ((ImageView)localView.findViewById(R.id.tab_item_image));
        img_item.setBackgroundResource(img);
        return localView;
	}
	
	// Creates the four tab indicators, registers the unread-sign listener, and adds the tabs in
	// the order conversation, contact, leba, setting. Each tab's content comes from
	// createTabContent.
	private void initTabs(){
		Log.v(toString(), "initTabs()");
		View tab_conversation = createTab(R.string.mainactivity_tab_conversation , R.drawable.tab_icon_conversation_selector);
		View tab_contact = createTab(R.string.mainactivity_tab_contact , R.drawable.tab_icon_contact_selector);
		View tab_leba = createTab(R.string.mainactivity_tab_leba , R.drawable.tab_icon_leba_selector);
		View tab_setting = createTab(R.string.mainactivity_tab_setting , R.drawable.tab_icon_setting_selector);
		img_unread = new HashMap<>();
        img_unread.put("TAG_conversation", (ImageView)tab_conversation.findViewById(R.id.unchecked_msg_icon));
        img_unread.put("TAG_contact", (ImageView)tab_contact.findViewById(R.id.unchecked_msg_icon));
        img_unread.put("TAG_leba", (ImageView)tab_leba.findViewById(R.id.unchecked_msg_icon));
        img_unread.put("TAG_setting", (ImageView)tab_setting.findViewById(R.id.unchecked_msg_icon));
        
        // Unread events show or hide the conversation tab badge. Count changes reload the recent
        // list, which takes effect only while the conversation tab is current.
        UnReadMsgSignLogic.addListener(new OnUnReadSignUpdated() {
			
			@Override
			public void onShowSign() {
				img_unread.get("TAG_conversation").setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onHideSign() {
				img_unread.get("TAG_conversation").setVisibility(View.GONE);
			}

			@Override
			public void onIncUnRead() {
				updateNearList();
			}

			@Override
			public void onDecUnRead() {
				updateNearList();
			}
		});
        
		tabhost = (TabHost)findViewById(android.R.id.tabhost);
		tabhost.setup();
		
		TabSpec tabSpec0 = tabhost.newTabSpec(TAG_conversation);
		tabSpec0.setIndicator(tab_conversation);
		tabSpec0.setContent(this);
		tabhost.addTab(tabSpec0);
		
		TabSpec tabSpec1 = tabhost.newTabSpec(TAG_contact);
		tabSpec1.setIndicator(tab_contact);
		tabSpec1.setContent(this);
		tabhost.addTab(tabSpec1);
		
		TabSpec tabSpec2 = tabhost.newTabSpec(TAG_leba);
		tabSpec2.setIndicator(tab_leba);
		tabSpec2.setContent(this);
		tabhost.addTab(tabSpec2);
		
		TabSpec tabSpec3 = tabhost.newTabSpec(TAG_setting);
		tabSpec3.setIndicator(tab_setting);
		tabSpec3.setContent(this);
		tabhost.addTab(tabSpec3);
		
		// The screen opens on the contacts tab. onResume switches to conversations when
		// application.show is set.
		tabhost.setCurrentTab(1);
		// Registered after the initial setCurrentTab, so that switch does not trigger
		// onTabChanged.
		tabhost.setOnTabChangedListener(this);
		
		
	}

	// On a plain new thread, reads the recent list for the current user from DatabaseManager into
	// DataApplication.near_list and enriches each entry from the local DAOs. It then hands the
	// list to the conversation view and posts message 331, which processMessage handles by
	// refreshing the adapter. If loading fails, the view gets an empty list instead.
	public void initRecentList() {
		Log.v(toString(), "initRecentList()");
		new Thread() {
			public void run() {
				try {
					//近期联系人
					DataApplication.near_list = DatabaseManager.getInstance().getNear(
							self.getId());
					try {
						for (Bean tmpBean : DataApplication.near_list) {
							String key = tmpBean.id;
							// Type 1 entries are user beans: name, head, phone and email are
							// copied from the stored contact. If there is no stored contact and
							// the bean has no department name, the user's info is requested from
							// the server.
							if (tmpBean.getType() == 1) {
								UserInfo dbInfo = userInfoDao.find(self.getId(),
										key);
								if (dbInfo != null) {
									UserInfo u = (UserInfo) tmpBean;
									if( u != null){
										u.setHeadID(dbInfo.getHeadID());
										u.setName(dbInfo.getName());
										u.setTelphone(dbInfo.getTelphone());
										u.setEmail(dbInfo.getEmail());
										u.setMobile(dbInfo.getMobile());
									}
								} else{
									UserInfo u = (UserInfo) tmpBean;
									if(u.getDeptName() == null){
										CmdHelper.queryRecentUserInfo(key);
									}
								}
							} else if (tmpBean.getType() == 3) {
								Group dbInfo = groupDao.findGroup(self.getId(),
										key);
								if (dbInfo != null) {
									tmpBean.setName(dbInfo.getName());
								}
							} else if (tmpBean.getType() == 2) {
								Group dbInfo = groupDao.findGroup(self.getId(),
										key);
								if (dbInfo != null) {
									tmpBean.setName(dbInfo.getName());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					content_conversation.addAll(DataApplication.near_list);
				} catch (Exception e) {
					content_conversation.addAll(new ArrayList<Bean>());
					e.printStackTrace();
				}
				sendEmptyMessage(331);
			}
		}.start();
	}

	// Layout and tabs are set up before init() and initSelf(). init() must run before initSelf and
	// initRecentList because both use the DAOs it assigns. Exceptions from the setup steps are
	// only printed.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		isFirstTimeLogin = true;
		// CountDownTimer(2000, 1000) calls onFinish once after 2000 ms. onTick fires each second
		// and is left empty.
		new CountDownTimer(2000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				isFirstTimeLogin = false;
			}
		}.start();
		
		initTabs();
		application = DataApplication.getInstance();
		try {
			
			init();
			initSelf();
			initRecentList();
			//查询脱机消息
			querySystemOutLineMsg();
			
			isInitRecent = false;

			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			//分享
			ShareSDK.initSDK(this);
			// Sets the BypassApproval option for the Wechat and WechatMoments share platforms,
			// with 20000 ms connect and read timeouts.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("BypassApproval", true);
			ShareSDK.setPlatformDevInfo("Wechat", map);
			ShareSDK.setPlatformDevInfo("WechatMoments", map);
			ShareSDK.setConnTimeout(20000);
			ShareSDK.setReadTimeout(20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Posts an auto-cancelling notification with all default sound, vibration and light. Tapping
	// it opens RtxChatActivity with the given user as "Bean" and "from" set to "friend". Request
	// code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras each time.
	public void showNotification(int icon, String tickertext, String title,
			String content , UserInfo user) {
		Log.v(toString(), "showNotification()");
		Notification notification = new Notification(icon, tickertext,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent(this, RtxChatActivity.class);
		it.putExtra("from", "friend");
		it.putExtra("Bean", user);
		PendingIntent pt = PendingIntent.getActivity(this, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, content, pt);
		nm.notify(notification_id, notification);
	}

	// Reloads near_list into the conversation view, posted on its list view. Nothing happens
	// unless the conversation tab (index 0) is current. The delay is 0 ms, or 2000 ms during the
	// first two seconds after onCreate.
	public void updateNearList() {
		Log.v(toString(), "updateNearList()");
		if (tabhost.getCurrentTab() == 0) {
			int delay = 0;
			if(isFirstTimeLogin){
				delay = 2000;
			}
			content_conversation.getList_view().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						content_conversation.addAll(DataApplication.near_list);
						content_conversation.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delay);
		}
	}

	// Shows the conversation network bar and marks contacts offline when neither Wi-Fi nor mobile
	// data is connected, and reverses both otherwise; messages 423 and 424 make the same two
	// changes.
	public void updateStatus() {
		Log.v(toString(), "updateStatus()");
		if (!NetUtil.isWifiOrGprsConn(this)) {
			content_conversation.setNetStatusBarShow(View.VISIBLE);
			content_contacts.setOffLine(true);
		} else {
			content_conversation
					.setNetStatusBarShow(View.GONE);
			content_contacts.setOffLine(false);
		}
	}

	// Order: optionally switch to the conversation tab and reset the flag, refresh the current
	// tab's view, update the network indicators, then reload the recent list only if the activity
	// was paused before.
	@Override
	public void onResume() {
		Log.v(toString(), "onResume()");
		super.onResume();
		if (application.show) {
			tabhost.setCurrentTab(0);
			application.show = false;
		}
		reFlash();

		updateStatus();

		if (isInitRecent) {
			updateNearList();
		}

	}

	// Refreshes only the visible tab. The setting page is rebuilt from scratch each time; the leba
	// tab (2) needs nothing here.
	private void reFlash() {
		Log.v(toString(), "reFlash()");
		int i = tabhost.getCurrentTab();
		switch (i) {
		case 0:
			content_conversation.onResume();
			break;
		case 1:
			content_contacts.onResume();
			break;
		case 3:
			clearContainer(settingPageContainer);
			RtxSetting setting = new RtxSetting(this, R.layout.qqsetting);
			settingPageContainer.addView(setting.getView(), 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isInitRecent = true;
	}

	// Dispatches on msg.what. Most cases cast msg.obj to the type that code carries. Group events
	// carry tab-separated strings split with limit -1, so trailing empty fields are kept; "g1\tu1"
	// gives ["g1", "u1"].
	@SuppressWarnings("unchecked")
	@Override
	public void processMessage(Message msg) {
		Log.v(toString(), "processMessage()");
		switch (msg.what) {
		// Login result: stores the returned user id under db_id if present, then queries system
		// offline messages again.
		case 300:
			UserInfo temp = (UserInfo) msg.obj;
			try {
				if (temp != null) {
					if (temp.getId() != null) {
						dataHelper.putString(db_id, temp.getId());
					}
				}
				querySystemOutLineMsg();

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 307:
			String err = (String) msg.obj;
			FloatToast.showShort("好友列表获取失败|" + err);
			break;
		case 308:
			content_contacts.getFriend().updateOnlineStatus();
			break;
		case 309:
			content_contacts.getFriend().updateOnlineStatus();
			break;
		case 310:
			content_contacts.getFriend().forceUpdateFromMem();
			break;
		case 311:
			FloatToast.showShort("删除好友失败...");
			break;
		case 314:
			UserInfo in = (UserInfo) msg.obj;
			CmdHelper.queryUser(in.getId());
			break;
		case 315:
			String id = (String) msg.obj;
			if (DataApplication.queryFriends.get(id) != null) {
				FloatToast.showShort("[" + DataApplication.queryFriends.get(id).getName() + "]拒绝了您的好友请求");
			} else {
				FloatToast.showShort("[" + id + "]拒绝了您的好友请求");
			}
			break;
		case 316:
			content_contacts.getFriend().forceUpdateFromNet();
			break;
		case 317:
			Group p = (Group) msg.obj;
			content_contacts.getGroup().addGroup(p);
			content_contacts.getGroup().notifyDataSetChanged();
			FloatToast.showShort("创建群成功");
			break;
		case 318:
			String errmsg = (String) msg.obj;
			FloatToast.showShort("创建群失败:[" + errmsg + "]");
			break;
		case 319:
			// Deletion confirmed: the deleted group's id is read from the group view's pending
			// delete id, not from msg.obj, and that group is removed from the shared map and the
			// list.
			String gid = content_contacts.getGroup().getGroup_del_id();
			Group g = DataApplication.all_group.get(gid);
			DataApplication.all_group.remove(gid);
			content_contacts.getGroup().removeGroup(g);
			content_contacts.getGroup().notifyDataSetChanged();
			FloatToast.showShort("删除群成功");
			break;
		case 320:
			errmsg = (String) msg.obj;
			FloatToast.showShort("删除群失败:[" + errmsg + "]");
			break;
		// Group removed by id in msg.obj: drops it from the map, the group list and the
		// conversation list, and deletes its local chat history.
		case 321:
			gid = (String) msg.obj;
			g = DataApplication.all_group.get(gid);
			DataApplication.all_group.remove(gid);
			content_contacts.getGroup().removeGroup(g);
			content_contacts.getGroup().notifyDataSetChanged();

			content_conversation.delOneRecord(gid, g.getType());
			DatabaseManager.getInstance().delGroupHistory(g.getId());
			break;
		case 324:

			gid = ((String) msg.obj).split("\t", -1)[0];
			String uid = ((String) msg.obj).split("\t", -1)[1];
			Group tempGroup = DataApplication.all_group.get(gid);
			if (uid.equals(self.getId())) {
				if (tempGroup != null) {
					FloatToast.showShort("群[" + tempGroup.getName() + "]的管理员把你移出该群");
				} else {
					FloatToast.showShort("群[" + gid + "]的管理员把你移出该群");
				}
				p = new Group(gid);
				content_contacts.getGroup().removeGroup(p);
				content_contacts.getGroup().notifyDataSetChanged();
				int type = 2;
				content_conversation.delOneRecord(gid, type);
			}
			break;
		// Join approval, payload "gid\tuid". For the current user, registers a stub group, takes
		// the pending request's name from addingGroups when present for the toast, and reloads the
		// group content.
		case 327:
			gid = ((String) msg.obj).split("\t", -1)[0];
			uid = ((String) msg.obj).split("\t", -1)[1];
			if (uid.equals(self.getId())) {
				p = new Group(gid);
				DataApplication.all_group.put(gid, p);
				content_contacts.getGroup().addGroup(p);
				content_contacts.getGroup().notifyDataSetChanged();
				tempGroup = DataApplication.addingGroups.remove(gid);
				if (tempGroup != null) {
					FloatToast.showShort("群[" + tempGroup.getName() + "]的管理员同意您的入群申请");
				} else {
					FloatToast.showShort("群[" + gid + "]的管理员同意您的入群申请");
				}
				content_contacts.refreshGroupContent();
			}
			break;
		case 328:
			content_contacts.getGroup().notifyDataSetChanged();
			break;
		// Group info change, payload "gid\tname\tnotice", applied through a stub group carrying
		// only those three values.
		case 408:
			gid = ((String) msg.obj).split("\t", -1)[0];
			String name = ((String) msg.obj).split("\t", -1)[1];
			String notice = ((String) msg.obj).split("\t", -1)[2];
			p = new Group(gid);
			p.setNotice(notice);
			p.setName(name);
			content_contacts.getGroup().modifyGroup(p);
			content_contacts.getGroup().notifyDataSetChanged();
			break;
		case 405:
			FloatToast.showShort(R.string.toast_modify_user_info_fd);
			break;
		// Saves the application-wide user to the local database after a successful profile change;
		// the toast is shown even when there is no user.
		case 404:
			UserInfo info = DataApplication.self;
			if(info != null)
				userInfoDao.save(info, info.getId());
			FloatToast.showShort("修改成功!");
			break;
		// Friendship confirmed both ways: only the first user in the list is stored in all_user,
		// the friend list is rebuilt from memory, and a notification opens a chat with that user.
		case 410: {
			// 互相添加成功之后，发一个通知
			List<UserInfo> userInfoList = (List<UserInfo>) msg.obj;
			if (userInfoList.size() > 0) {
				DataApplication.all_user.put(userInfoList.get(0).getId(),
						userInfoList.get(0));
				content_contacts.getFriend().forceUpdateFromMem();

				try {
					showNotification(R.drawable.icon, "优信通知", "好友添加成功", "您已经添加["
							+ userInfoList.get(0).getName() + "]为好友，开始聊天吧！",userInfoList.get(0));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		}
		case 331:
			content_conversation.notifyDataSetChanged();
			break;
		case 411:
			FloatToast.showShort("申请加入群,发送成功");
			break;
		case 412:
			FloatToast.showShort("申请加入群失败");
			break;
		case 421:
			FloatToast.showShort("发送好友请求失败");
			break;
		case 423:
			content_conversation.setNetStatusBarShow(View.VISIBLE);
			content_contacts.setOffLine(true);
			break;
		case 424:
			content_conversation.setNetStatusBarShow(View.GONE);
			content_contacts.setOffLine(false);
			break;
		// Logout finished: closes the progress dialog with id 0 created in onCreateDialog, opens
		// LoginActivity and finishes this screen.
		case 999: {
			dismissDialog(0);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case 422:
			FloatToast.showShort((String) msg.obj);
			break;
			
		case 313:
			FloatToast.showShort("发送好友请求成功");
			break;
			
			
		// Discussion created, payload "gid\tuid". For the current user, builds a temporary type-3
		// group named from NetService's pending new-group name and adds it to the discussion list.
		case 8004:
			String gid_add = ((String) msg.obj).split("\t", -1)[0];
			String uid1 = ((String) msg.obj).split("\t", -1)[1];
			if (uid1.equals(self.getId())) {
				p =new Group(gid_add);
				p.setTemp(true);
				p.setName(NetService.transportWorker.getTmpNewGroupName());
				p.setNotice("讨论组");
				p.setType(3);
				DataApplication.all_group.put(gid_add, p);
				content_contacts.getDiscussion().addDiscussion(p);
				content_contacts.refreshDiscContent();
			}
			break;
		// Discussion renamed, payload "gid\tnewName". Updates both the discussion list and the
		// type-3 conversation record.
		case 8005:
			String sub = (String) msg.obj;
			gid = sub.split("\t", -1)[0];
			String changename = sub.split("\t", -1)[1];
			p = new Group(gid);
			p.setName(changename);
			p.setTemp(true);
			content_contacts.getDiscussion().modifyDISGroup(p);
			content_conversation.updateOne(gid, changename, 3);
			break;
			
		}
	}

	// Builds each tab's body by tag. Conversation and contacts get their full views at once, while
	// leba and setting get empty FrameLayouts that onTabChanged and reFlash fill. An unknown tag
	// yields null.
	@Override
	public View createTabContent(String tag) {
		Log.v(toString(), "createTabContent()");
		View view = null;
			if (TAG_conversation.equals(tag)) {
				content_conversation = new Conversation(this,R.layout.a_conversation_activity);
				view = content_conversation.getView();
			} else if (TAG_contact.equals(tag)) {
				content_contacts = new Contacts(this,R.layout.contact_activity);
				view = content_contacts.getView();
			} else if (TAG_leba.equals(tag)) {
				servicePageContainer = new FrameLayout(this);
				view = servicePageContainer;
			} else if (TAG_setting.equals(tag)) {
				settingPageContainer = new FrameLayout(this);
				view = settingPageContainer;
			}
		
		return view;
	}

	// Refreshes the selected tab and clears the container pages of tabs not shown, so only the
	// visible leba or setting page holds a view. Any tab id other than the three named ones is
	// handled as the contacts tab. Every branch ends by reloading the recent list, which only acts
	// on the conversation tab.
	@Override
	public void onTabChanged(String tabId) {
		Log.v(toString(), "onTabChanged()");
		if(tabId == TAG_conversation){
			content_conversation.recent_list_adapter.notifyDataSetChanged();
			content_conversation.onResume();
			clearContainer(settingPageContainer);
			clearContainer(servicePageContainer);
			
		}else if(tabId == TAG_setting){
			RtxSetting setting = new RtxSetting(this, R.layout.qqsetting);
			settingPageContainer.addView(setting.getView(), 0);
			clearContainer(servicePageContainer);
		}else if(tabId == TAG_leba){
			Leba la = new Leba(this,R.layout.leba_list);
			servicePageContainer.addView(la.getView(), 0);
			clearContainer(settingPageContainer);
		}else{
			content_contacts.onResume();
			clearContainer(settingPageContainer);
			clearContainer(servicePageContainer);
		}
		updateNearList();
	}
	
	private void clearContainer(FrameLayout fl){
		if(fl != null){
			fl.removeAllViews();
		}
	}
	
	// The back key opens the exit confirmation instead of leaving, and every key returns false
	// without calling super.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
		}
		return false;
	}
	
	// The left button cancels download notifications, stops DownloadService, NetService and
	// DownloadFileService, cancels this screen's notifications, calls exit() and then ends the
	// process with System.exit(0). The right button only closes the dialog.
	protected void exitDialog() {
		DialogTwoButton dt = new DialogTwoButton(this , R.string.exit , R.string.dialog_content_exit) {
			
			@Override
			protected void OnRightBtnClick() {
				dismiss();
			}
			
			@Override
			protected void OnLeftBtnClick() {
				dismiss();
				
				if (DownloadService.mNotificationManager != null) {
					DownloadService.mNotificationManager.cancelAll();
				}
				Intent service = new Intent(RtxActivity.this, DownloadService.class);
				RtxActivity.this.stopService(service);
				
				service = new Intent(RtxActivity.this, NetService.class);
				RtxActivity.this.stopService(service);

				Intent serviceFile = new Intent(RtxActivity.this,
						DownloadFileService.class);
				RtxActivity.this.stopService(serviceFile);

				if (nm != null) {
					nm.cancelAll();
				}
				RtxActivity.this.exit();
				System.exit(0);
			}
		};
		
		dt.setBtnsText(R.string.ok , R.string.cancel);
		dt.show();
	}
	

	// Id 0 is the non-cancellable "logging out" progress dialog dismissed by message 999; other
	// ids return null.
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("正在注销帐号，请稍候...");
			((ProgressDialog) dialog).setCancelable(false);
			break;
		default:
			break;
		}
		return dialog;
	}

	// Result codes from child screens: 308 and 309 refresh online status, 910 replaces a group by
	// removing and re-adding it, and 912 removes a discussion and its conversation record. The
	// codes are checked separately from the RESULT_OK scan branch below.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(toString(), "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 308) {
			content_contacts.getFriend().updateOnlineStatus();
		} else if (resultCode == 309) {
			content_contacts.getFriend().updateOnlineStatus();
		} else if (resultCode == 910) {
			Group group = (Group) data.getSerializableExtra("group");
			content_contacts.getGroup().removeGroup(group);
			content_contacts.getGroup().addGroup(group);
			content_contacts.getGroup().notifyDataSetChanged();
		} else if (resultCode == 912) {
			Group group = (Group) data.getSerializableExtra("group");
			DataApplication.all_group.remove(group.getId());
			content_contacts.getDiscussion().removeDiscussion(group);
			int type = group.getType();
			content_conversation.delOneRecord(group
					.getId(), type);
		}

		// 处理二维码扫描结果
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			if (scanResult.equals("")) {
				FloatToast.showShort("扫描为空，请重新扫一扫~");
			} else if (scanResult.startsWith("http")) {
				Uri uri = Uri.parse(scanResult + "&");
				Log.v(RtxActivity.this.toString(), "path: "+uri.getPathSegments());
				if (uri.getHost().equals(ProtocolConst.HOST)
						&& uri.getPort() == 7000&& !uri.getPathSegments().isEmpty()
						&& uri.getPathSegments().get(0).equals("CheckIn")) {
					Intent it = new Intent(this, CheckInActivity.class);
					it.setData(uri);
					startActivity(it);
				} else {
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			} else {
				// 结果为朋友，则加好友。
				if (!scanResult.equals("")) {
					UserInfo self = DataApplication.self;
					if (!scanResult.equals(self.getId())) {
						// 判断扫描结果是否已经是好友
						HashMap<String, UserInfo> friends = DataApplication.all_user;

						Object[] keys = friends.keySet().toArray();
						for ( Object key : keys) {
							UserInfo userInfo = friends.get(key);
							if (userInfo.getId()
									.equals(scanResult)) {
								FloatToast.showShort("此联系人已是我的好友，不能重复添加！");
								return;
							}
						}

						UserInfo u = new UserInfo();
						u.setId(scanResult);
						new ModifyAddContact().addContact(self.getId(), u, new AbsCallback() {
							
							@Override
							protected void onResult(int id, Object data) {
								FloatToast.showShort(1 == id ? R.string.toast_add_friend_sc : R.string.toast_add_friend_fd);
								if(id == 1){
									new QueryFriendsLogic().query(UserInfoDao.getDBProxy(RtxActivity.this), self, null, 1, -1);
								}
							}
						}, 1, -1);
					} else {
						FloatToast.showShort("不能添加自己为好友！");
					}
				}
			}
		}
	}
	
	
	// Counts the calls to queryMsgNums that are ignored before queries start.
	private int baseDataPrepareFlag = 0;
	// The first two calls only increment the counter (0→1, 1→2); the third and later calls query
	// offline message counts. A request still in flight is cancelled and replaced by a new logic
	// object. Result 8715 reloads near_list into the conversation view. setCanQueryMsgNums is
	// called for both result codes.
	public void queryMsgNums(){
		Log.v(toString(), "queryMsgNums()");
		if(baseDataPrepareFlag < 2){
			baseDataPrepareFlag++;
		}else{
			if(mQueryOutLineMsgLogic == null){
				mQueryOutLineMsgLogic = new QueryOutLineMsgLogic();
			}
			if(mQueryOutLineMsgLogic.isRequesting()){
				mQueryOutLineMsgLogic.cancel();
				mQueryOutLineMsgLogic = new QueryOutLineMsgLogic();
			}
			mQueryOutLineMsgLogic.query(self.id, new AbsCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				protected void onResult(int id, Object data) {
					@SuppressWarnings("unused")
					ArrayList<Bean> all = null;
					if(id == 8715){
						all = (ArrayList<Bean>) data;
						content_conversation.addAll(DataApplication.near_list);
						content_conversation.notifyDataSetChanged();
					}
					content_conversation.setCanQueryMsgNums();
				}
			}, 8715, 8716);
		}
	}
	
	private QueryOutLineMsgLogic mQueryOutLineMsgLogic;
	// On the shared thread pool, requests up to 1000 system-type offline messages for the current
	// user id, delivered under code 305.
	private void querySystemOutLineMsg(){
		Log.v(toString(), "querySystemOutLineMsg()");
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> map = null;
				try {
					//查询系统脱机消息
					map = new HashMap<String , String>();
					map.put("USR_REQ", CmdHelper.getSelfID());
					map.put("MSG_TYPE", "SYS");
					map.put("NUM", "1000");
					new SystemOutlineMsgHelper().queryForStream(305, map);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

}
