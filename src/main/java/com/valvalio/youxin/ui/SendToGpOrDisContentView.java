/*
 * Shows the groups a piece of content can be sent to and sends it to the tapped one after the user
 * confirms. onCreate reads the bundle and resolves the signed-in user. It then builds the views,
 * filling the list from DataApplication.all_group without the group passed in. Tapping a row opens
 * a reusable two-button dialog. Confirming it builds a MessageInfo and a DataPacket on a
 * background thread, queues them on NetService's worker and saver, shows a toast on the UI thread,
 * and updates or adds the matching entry in DataApplication.near_list.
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

import com.valvalio.custom.adapter.SendToGroupContentAdapter;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DataHelper;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SendToGpOrDisContentView extends AbsAddMemContentView implements
		AdapterView.OnItemClickListener {
	private Group mGroup;
	private Activity mActivity;
	private UserInfo selfInfo;
	private UserInfoDao userInfoDao;

	/**
	 * When true the list keeps only temporary groups and the title uses the discussion label; when
	 * false it keeps only non-temporary groups.
	 */
	private boolean mIsFromDis;

	private String mFromPage;

	/**
	 * mContent becomes the message body; mfileName is only shown in the dialog text and the
	 * success toast.
	 */
	private String mContent;
	private String mfileName;

	public static final String FLAG_IS_FROM_DISC = "i";
	public static final String DATA_REQ_GP = "g";
	public static final String FROM_PAGE = "f";

	public static final String db_id = "id";

	/**
	 * Shared store that initSelf reads the saved user id from, under db_id, when
	 * DataApplication.self cannot be used.
	 */
	public static DataHelper dataHelper = DataHelper
			.getInstance(DataApplication.getInstance());

	private View mView;

	private OnContentClickListener mOnClickLeftListener;

	/**
	 * Both branches do nothing when onCreate received no listener; the extra button reports a null
	 * group rather than a chosen one.
	 */
	private View.OnClickListener mLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				if (mOnClickLeftListener != null)
					mOnClickLeftListener.onLeftTopBarClick();
				break;
			case R.id.btn:
				if (mOnClickLeftListener != null)
					mOnClickLeftListener.onClickGpOrDis(null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle bundle, Activity activity, ViewGroup parent,
			OnContentClickListener listener) {
		mActivity = activity;
		mOnClickLeftListener = listener;
		// A missing flag reads as false, and a missing group leaves mGroup null, so no group is
		// excluded from the list.
		mIsFromDis = bundle.getBoolean(FLAG_IS_FROM_DISC);
		mGroup = (Group) bundle.getSerializable(DATA_REQ_GP);
		mFromPage = bundle.getString(FROM_PAGE);
		mContent = bundle.getString("content");
		mfileName = bundle.getString("filename");
		initSelf();
		initViews(parent);
	}

	@Override
	public void onResume() {
		adapter.notifyDataSetChanged();
	}

	private void initViews(ViewGroup parent) {
		mView = LayoutInflater.from(mActivity).inflate(
				R.layout.sendto_group_pull_refresh_layout, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		parent.addView(mView, params);
		View left_container = mView
				.findViewById(R.id.custom_title_bar_normal_left_container);
		left_container.setVisibility(View.VISIBLE);
		left_container.setOnClickListener(mLis);
		TextView left_edit = (TextView) mView
				.findViewById(R.id.custom_title_bar_normal_left_text);
		left_edit.setText(mFromPage);

		TextView title = (TextView) mView
				.findViewById(R.id.custom_title_bar_normal_center_text);
		title.setText(mIsFromDis ? R.string.label_from_disc
				: R.string.label_from_gp);

		Button btn = (Button) mView.findViewById(R.id.btn);
		btn.setOnClickListener(mLis);

		group_list = (ListView) mView.findViewById(R.id.pullrefershlistview);
		CommonUtil.makeTransparent(group_list);
		// The adapter must exist before updateList runs at the end of this method, because
		// updateList pushes its result into it.
		adapter = new SendToGroupContentAdapter(mActivity, mActivity, null);
		adapter.setCanClickFace(false);
		group_list.setAdapter(adapter);
		group_list.setOnItemClickListener(this);
		updateList();
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	protected ListView group_list;
	protected SendToGroupContentAdapter adapter;

	/**
	 * Walks a copy of all_group's keys and skips the group this view was opened for. It keeps only
	 * temporary groups when mIsFromDis is set, and only non-temporary ones otherwise. For example,
	 * with mIsFromDis false and groups A (current), B (temporary) and C (regular), only C is
	 * shown. An exception is printed and leaves the adapter's contents as they were.
	 */
	private void updateList() {
		try {
			HashMap<String, Group> infos = DataApplication.all_group;
			List<Group> list = new ArrayList<Group>();
			Object[] keys = infos.keySet().toArray();
			String mId = mGroup == null ? null : mGroup.getId();
			for (Object key : keys) {
				Group info = infos.get(key);
				if (info != null && info.getId().equals(mId))
					continue;
				if (mIsFromDis && info.isTemp()) {
					list.add(info);
				} else if (!mIsFromDis && !info.isTemp())
					list.add(info);
			}
			adapter.update(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy(Activity activity, ViewGroup parent) {
		parent.removeView(mView);
	}

	@Override
	public void onSelectedItem(UserInfo u) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUnSelectedItem(UserInfo u) {
		adapter.notifyDataSetChanged();
	}

	private DialogTwoButton mSendToDailog;

	private Group target;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		target = (Group) adapter.getItem(position);
		// A null item does nothing; otherwise the dialog opens only if it is not already showing.
		if (target != null) {
			// Marks the group as temporary to match the list mode; this flag later picks the
			// packet's account type.
			target.setTemp(mIsFromDis);
			if (mSendToDailog == null || !mSendToDailog.isShowing()) {
				if (mSendToDailog == null) {
					// These strings only cover the first showing. The setTitle and setContent
					// calls below run on every tap, so a reused dialog names the current target.
					mSendToDailog = new DialogTwoButton(mActivity,
							mActivity.getString(
									R.string.label_file_sendto_target,
									target.name),
							mActivity.getString(
									R.string.label_sendto_friend_content,
									mfileName)) {

						@Override
						protected void OnRightBtnClick() {
							dismiss();
						}

						@Override
						protected void OnLeftBtnClick() {
							// The send runs on a new thread and uses the target chosen when the
							// send was confirmed. The toast appears once the packet is queued.
							dismiss();
							final Group target = SendToGpOrDisContentView.this.target;
							new Thread(new Runnable() {
								public void run() {
									try {
										// The group id serves as both the message recipient and
										// its uin.
										String toID = target.getId();
										MessageInfo info = new MessageInfo(
												selfInfo.getId(),
												selfInfo.getName(), toID,
												target.getName(), mContent,
												getTime(), selfInfo.getId(),
												true, (byte) 3);
										info.setMsgType(target.getType());
										info.setSelfInfo(true);
										info.setUin(toID);
										info.setSendHeadid(selfInfo.getHeadID());
										info.setRandomNum(CommonUtil
												.createRandom());
										DataPacket packet = new DataPacket(
												(byte) 0x2C,
												(byte) 100,
												selfInfo.getId(), toID);
										// The packet carries the same random number as the message
										// it belongs to.
										packet.setRandomNum(info
												.getRandomNum());
										packet.setName(selfInfo.getName());
										packet.setSubField(info.getMsg());
										packet.setSubType((byte) 3);
										// Which of the two account types is used depends only on
										// the temporary flag set when the row was tapped.
										packet.setAccType(target.isTemp() ? (byte) 0x13
												: (byte) 0x12);
										NetService.messageWorker
												.addPacket(new SendDataPacket(
														packet));
										NetService.messageSaver.addPacket(info);
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												FloatToast
														.showShort(mActivity.getString(
																R.string.toast_sendto_friend_success,
																mfileName));
											}
										});

										// Looks for the recent-conversation entry with the same
										// message type and id. If one is found, its head, time and
										// last message are refreshed. Otherwise a new Group with
										// zero unread messages is appended.
										Bean bean = null;
										int index = 0;
										for (Bean tmpBean : DataApplication.near_list) {
											System.out
													.println(tmpBean.id);
											if (info.getMsgType() == tmpBean
													.getType()
													&& toID.equals(tmpBean.id)) {
												bean = tmpBean;
												break;
											}
											index++;
										}
										if (bean != null) {
											bean.setHeadID(target.getHeadID());
											bean.setTime(info.getTime());
											bean.setLast_msg(info.getMsg());
										} else {
											Group tempBean = new Group();
											tempBean.id = toID;
											tempBean.name = target.getName();
											tempBean.type = info.getMsgType();
											tempBean.receiveMsgNo = 0;
											tempBean.time = info.getTime();
											tempBean.last_msg = info.getMsg();
											DataApplication.near_list.add(tempBean);
										}
									} catch (Exception e) {
										// A failure here is only printed; if it happens before the
										// toast is posted, no toast appears.
										e.printStackTrace();
									}
								}
							}).start();

						}
					};
				}
				mSendToDailog.setTitle(mActivity.getString(
						R.string.label_file_sendto_target, target.getName()));
				mSendToDailog.setContent(mActivity.getString(
						R.string.label_sendto_friend_content, mfileName));
				mSendToDailog.setBtnsText(R.string.ok, R.string.cancel);
				mSendToDailog.show();
			}
		}
	}

	/**
	 * Takes the user from DataApplication.self. If that is null or has no name, it falls back to a
	 * database lookup by the id saved under db_id.
	 */
	private void initSelf() {
		try {
			selfInfo = DataApplication.self;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (selfInfo == null || ((selfInfo != null) && selfInfo.getName()==null)) {
			userInfoDao = UserInfoDao.getDBProxy(mActivity);
			selfInfo = userInfoDao.findSelf((dataHelper.getString(db_id, "")));
		}
	}

	/**
	 * Formats the current device time as year-month-day hour:minute:second with a new formatter on
	 * each call; deltaT is zero, so no offset is added.
	 */
	public static String getTime() {
		long deltaT = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Date cur_date = new Date(new Date().getTime() + deltaT);
		return sdf.format(cur_date);
	}

}
