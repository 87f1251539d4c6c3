/*
 * Lets the user pick a contact to receive the text passed in the launching intent's "content" and
 * "filename" extras. On creation it loads the user's own id and profile. It then fills the list
 * from the in-memory user map, or from a friends query when that map is empty, and replaces it
 * with the results of a person search typed into the search box. Tapping a row opens a
 * confirmation dialog. Confirming builds a message record and a network packet on a background
 * thread, queues both with the network service, and updates or adds the recent-chat entry for that
 * receiver.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.SendToFriendAdapter;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyAddContact;
import com.valvalio.youxin.logic.QueryFriendsLogic;
import com.valvalio.youxin.logic.QueryPersonLogic;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendToFriendActivity extends RtxBaseActivity implements OnClickListener {

	private SendToFriendAdapter adapter;

	private QueryPersonLogic mQueryPersonLogic;

	private QueryFriendsLogic mQueryFriendsLogic;

	public static final String db_id = "id";

	private TextView editText1;

	private Button mSearchBtn;

	private UserInfo selfInfo;

	private String self_id = "";

	private ListView friends_list;

	private View mCancel;

	private ModifyAddContact mAddLogic;

	/**
	 * Set by the row tap just before add() runs. The dialog's confirm handler reads this field
	 * rather than add()'s parameter, because that handler is created only once.
	 */
	private UserInfo target;

	/**
	 * Built on the first tap and reused afterwards. Only its title, content and button labels are
	 * reset on later taps.
	 */
	private DialogTwoButton mSendToDailog;

	private UserInfoDao userInfoDao;

	private String mContent;

	private String mfileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		// The activity must be started with extras. If getExtras() returns null, the next line
		// throws.
		Bundle bundle = in.getExtras();

		mContent = bundle.getString("content");
		mfileName = bundle.getString("filename");

		setContentView(R.layout.sendto_friend);

		self_id = dataHelper.getString(db_id, "");
		// Must be set before initSelf(), which may fall back to userInfoDao.findSelf().
		userInfoDao = UserInfoDao.getDBProxy(this);

		initSelf();
		init();
		addListener();
	}

	private void init() {

		TextView title = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		title.setText(R.string.label_sendtofd);

		View backBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		backBtn.setVisibility(View.VISIBLE);
		TextView backText = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		backText.setText(R.string.label_back);

		backBtn.setOnClickListener(this);

		editText1 = (TextView) findViewById(R.id.search_text);
		mCancel = findViewById(R.id.clear_btn);

		friends_list = (ListView) findViewById(R.id.friends_list);
		CommonUtil.makeTransparent(friends_list);
		adapter = new SendToFriendAdapter(SendToFriendActivity.this, null);
		friends_list.setAdapter(adapter);

		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ss = editText1.getText().toString();
				if (ss == null || ss.equals("")) {
					FloatToast.showShort(R.string.toast_please_input_search_kecode);
					return;
				}
				// Stays disabled until the search callback re-enables it. Clearing the list keeps
				// old rows from being tapped while the search runs.
				mSearchBtn.setEnabled(false);
				adapter.update(null);
				queryPerson(ss);
			}
		});

		friends_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Must be stored before add(), because the dialog's confirm handler reads this
				// field.
				target = adapter.getItem(position);

				add(adapter.getItem(position));
			}

		});

		// Disabled until a list is present. The cached branch re-enables it at once; the network
		// branch re-enables it in the queryFriends() callback.
		mSearchBtn.setEnabled(false);
		adapter.update(null);

		HashMap<String, UserInfo> all = DataApplication.all_user;
		if (all.size() != 0) {
			ArrayList<UserInfo> list = new ArrayList<UserInfo>();
			// Row order follows HashMap key order, so it is unspecified.
			Object[] keys = all.keySet().toArray();
			for (Object k : keys) {
				UserInfo u = all.get(k);
				list.add(u);
			}
			adapter.update(list);
			mSearchBtn.setEnabled(true);
		} else {
			forceUpdateFromNet();
		}
	}

	private void add(final UserInfo u) {
		if (u == null) {
			return;
		}
		// A second tap while the dialog is showing does nothing, so only one confirmation is open
		// at a time.
		if (mSendToDailog == null || !mSendToDailog.isShowing()) {

			if (mSendToDailog == null) {
				mSendToDailog = new DialogTwoButton(this, getString(R.string.label_file_sendto_target, u.getName()),
						getString(R.string.label_sendto_friend_content, mfileName)) {

					@Override
					protected void OnRightBtnClick() {
						dismiss();
					}

					@Override
					protected void OnLeftBtnClick() {

						dismiss();
						// Copied into a final local so the background thread keeps the receiver
						// chosen when the user confirmed, even if a later tap changes the field.
						final UserInfo target = SendToFriendActivity.this.target;

						// The message is built and queued off the UI thread. Any exception there
						// is only printed, and the success toast appears only once queuing is done.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Must match the packet subtype set below (also 3).
								byte subtype = 3;

								try {
									String msg = mContent;
									String receiveID = target.getId();

									MessageInfo messageInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(), receiveID,
											target.getName(), msg, getTime(), selfInfo.getId(), true, subtype);
									messageInfo.setMsgType(1);

									messageInfo.setSelfInfo(true);
									messageInfo.setUin(receiveID);
									messageInfo.setSendHeadid(selfInfo.getHeadID());
									// 分配消息序列号

									messageInfo.setRandomNum(CommonUtil.createRandom());

									DataPacket packet = new DataPacket((byte) 40, (byte) 100, selfInfo.getId(),
											receiveID);
									packet.setRandomNum(messageInfo.getRandomNum());
									packet.setName(selfInfo.getName());
									packet.setSubField(messageInfo.getMsg());
									packet.setSubType((byte) 3);
									packet.setAccType((byte) 17);

									// 放入发送包发送
									NetService.messageWorker.addPacket(new SendDataPacket(packet));

									// The record is handed to the saver separately from the
									// network send. Both are queued before the chat list is
									// touched.
									NetService.messageSaver.addPacket(messageInfo);

									String strID = receiveID;

									int index = 0;
									// 是否存在该Bean
									Bean bean = null;
									// Linear scan of the recent-chat list. The first entry with
									// the same message type (1) and receiver id is the match.
									for (Bean tmpBean : DataApplication.near_list) {
										System.out.println(tmpBean.id);
										if (messageInfo.getMsgType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
											bean = tmpBean;
											break;
										}
										index++;
									}

									// An existing entry is updated in place. Otherwise a new entry
									// with type 1 is added, so the next send to this receiver
									// matches it instead of adding a duplicate.
									if (bean != null) {
										bean.setHeadID(target.getHeadID());
										bean.setTime(messageInfo.getTime());
										bean.setLast_msg(messageInfo.getMsg());
									} else {
										// 不存在添加聊天列表中
										UserInfo tempBean = new UserInfo();
										tempBean.id = receiveID;
										tempBean.name = target.getName();
										tempBean.type = 1;
										tempBean.receiveMsgNo = 0;
										tempBean.time = messageInfo.getTime();
										tempBean.last_msg = messageInfo.getMsg();
										tempBean.setHeadID(target.getHeadID());
										DataApplication.near_list.add(tempBean);
									}
									// The success toast is shown from the UI thread, and only
									// after both queues and the chat list have been updated.
									SendToFriendActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											FloatToast.showShort(getString(R.string.toast_sendto_friend_success, mfileName));
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).start();

					}

				};
			}

			mSendToDailog.setTitle(getString(R.string.label_file_sendto_target, u.getName()));
			mSendToDailog.setContent(getString(R.string.label_sendto_friend_content, mfileName));
			mSendToDailog.setBtnsText(R.string.ok, R.string.cancel);
			mSendToDailog.show();
		}

	}

	private void addListener() {
		mCancel.setOnClickListener(this);
		editText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

				String ss = s.toString();
				if (ss == null || ss.equals("")) {
					mCancel.setVisibility(View.GONE);
				} else {
					mCancel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		// Setting the text to "" also fires the text watcher, which hides the clear button.
		switch (v.getId()) {
		case R.id.clear_btn:
			editText1.setText("");
			adapter.update(null);
			break;
		case R.id.custom_title_bar_normal_left_container:
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * Only one search runs at a time. A pending one is cancelled and replaced by a new instance
	 * before the new query starts.
	 */
	public void queryPerson(String WILDCARDS) {

		if (mQueryPersonLogic == null) {
			mQueryPersonLogic = new QueryPersonLogic();
		}

		if (mQueryPersonLogic.isRequesting()) {
			mQueryPersonLogic.cancel();
			mQueryPersonLogic = new QueryPersonLogic();
		}

		mQueryPersonLogic.query(application, self_id, WILDCARDS, new AbsCallback() {
			@Override
			protected void onResult(int id, Object data) {
				// Only result id 1 carries a user list, which is filtered before display. Any
				// other id empties the list. The button is re-enabled either way.
				if (id == 1) {
					adapter.update(filter((List<UserInfo>) data));
				} else {
					adapter.update(null);
				}
				mSearchBtn.setEnabled(true);
			}

		}, 1, -1);
	}

	/**
	 * A null input returns null, which empties the list. Otherwise the user's own entry is
	 * removed, e.g. [self, a, b] becomes [a, b].
	 */
	private List<UserInfo> filter(List<UserInfo> data) {

		if (data == null) {
			return null;
		}

		List<UserInfo> res = new ArrayList<UserInfo>();

		HashMap<String, UserInfo> all_user = DataApplication.all_user;

		for (UserInfo u : data) {
			if (!u.getId().equals(self_id)) {
				res.add(u);
			}
		}

		return res;

	}

	/**
	 * Cancels the pending search and dismisses a visible dialog so nothing updates or shows for a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueryPersonLogic != null) {
			mQueryPersonLogic.cancel();
			mQueryPersonLogic = null;
		}

		if (mSendToDailog != null && mSendToDailog.isShowing()) {
			mSendToDailog.dismiss();
		}

		mSendToDailog = null;

		if (mAddLogic != null && mAddLogic.isRequesting()) {
			mAddLogic.cancel();
		}

		mAddLogic = null;
	}

	private void initSelf() {

		try {
			selfInfo = DataApplication.self;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Falls back to the database, looked up by the stored own id, when the in-memory profile
		// is missing or has no name.
		if (selfInfo == null || (selfInfo != null && selfInfo.getName() == null)) {
			// 数据库查找
			selfInfo = userInfoDao.findSelf(dataHelper.getString(db_id, ""));
		}
	}

	/**
	 * Created on first use. A call made while a query is pending does nothing. An id-1 result with
	 * a null list leaves the rows unchanged but still re-enables the button.
	 */
	private void queryFriends() {
		if (mQueryFriendsLogic == null) {
			mQueryFriendsLogic = new QueryFriendsLogic();
		}

		if (!mQueryFriendsLogic.isRequesting()) {
			mQueryFriendsLogic.query(UserInfoDao.getDBProxy(application), DataApplication.self, new AbsCallback() {

				@Override
				protected void onResult(int id, Object data) {
					if (id == 1) {
						@SuppressWarnings("unchecked")
						ArrayList<UserInfo> friends = (ArrayList<UserInfo>) data;
						if (friends != null) {
							adapter.update(friends);
						}
					} else {
						adapter.update(null);
					}
					mSearchBtn.setEnabled(true);
				}
			}, 1, -1);
		}
	}

	/**
	 * Public entry point. It currently just runs the friends query.
	 */
	public void forceUpdateFromNet() {
		queryFriends();
	}
}
