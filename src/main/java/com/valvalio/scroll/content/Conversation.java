/*
 * Shows the recent-conversation list. onResume and the query callback load a serialized deep copy
 * of DataApplication.near_list into list_data. notifyDataSetChanged sorts that list newest first
 * and shows or hides an empty view. Pull-to-refresh asks QueryOutLineMsgLogic for offline message
 * counts, but only after setCanQueryMsgNums has been called. Tapping a row opens a chat, group or
 * system-message screen chosen by the Bean's type. Two status bars lead to the wireless settings
 * or to a dialog that stops the services and exits.
 */
package com.valvalio.scroll.content;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.RecentListAdapter;
import com.valvalio.data.infos.Bean;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.activity.RtxChatActivity;
import com.valvalio.youxin.activity.RtxGroupActivity;
import com.valvalio.youxin.activity.RtxSysmsgActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryOutLineMsgLogic;
import com.valvalio.youxin.service.DownloadService;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;
import com.valvalio.youxin.widget.SwipeListView;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshSwipeListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Conversation extends ScrollContent implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/* 当前activity */
	private Activity activity;
	/* 最近联系人listview */
	private PullToRefreshSwipeListView list_view;
	private View no_chat;
	/* 联系人list */
	private List<Bean> list_data;
	/* 显示最近联系人adpater */
	public RecentListAdapter recent_list_adapter;
	/**
	 * Current user's id, read once from dataHelper's id key with "" as default. It is used by the
	 * adapter, the offline query and the system-message count reset.
	 */
	private String selfid;
	/* 网络状态栏 */
	private RelativeLayout net_status_bar_top;
	/* 被踢下线状态栏 */
	private RelativeLayout force_off_line;
	/* 是否能查询离线消息的数量 */
	private boolean canQueryMsgNums = false;
	/* 查离线消息个数逻辑类 */
	private QueryOutLineMsgLogic mQueryOutLineMsgLogic;

	public Conversation(Activity activity, int resourceID) {
		super(activity, resourceID);
		this.activity = activity;
		selfid = RtxBaseActivity.dataHelper.getString("id", "");
		initTitle();
		initView();
	}

	/**
	 * Title初始化
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		title.setText(R.string.label_Conversation);
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		list_view = (PullToRefreshSwipeListView) findViewById(R.id.recent_contact_list);
		no_chat = findViewById(R.id.no_chat);
		list_data = new ArrayList<Bean>();

		recent_list_adapter = new RecentListAdapter(activity,
				activity.getLayoutInflater(), list_data,
				activity.getResources(), selfid);
		list_view.setAdapter(recent_list_adapter);
		recent_list_adapter
				.setOnDelCallback(new RecentListAdapter.OnDelCallBack() {
					@Override
					public void onDel() {
						// Collapses the row whose right-side buttons were swiped open when the
						// adapter reports a delete.
						list_view.getRefreshableView().hiddenRight();// 把侧滑给收掉
					}

					@Override
					public void onUpdate() {
						// Reloads a fresh copy of DataApplication.near_list, then re-sorts and
						// redraws.
						addAll(DataApplication.near_list);
						notifyDataSetChanged();
					}
				});

		net_status_bar_top = (RelativeLayout) findViewById(R.id.net_status_bar_top);
		net_status_bar_top.setOnClickListener(this);
		force_off_line = (RelativeLayout) findViewById(R.id.force_off_line);
		force_off_line.setOnClickListener(this);
		list_view.setOnItemClickListener(this);
		CommonUtil.makeTransparent(list_view.getRefreshableView());

		list_view.setOnRefreshListener(mOnRefreshLis);
	}

	/**
	 * 刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener<SwipeListView> mOnRefreshLis = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<SwipeListView> refreshView) {
			// Before setCanQueryMsgNums has run, a pull does nothing here, and the list stays in
			// its refreshing state until setCanQueryMsgNums ends it.
			if (canQueryMsgNums) {
				queryMsgNums();
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before the adapter lookup, so row 1 maps to
		// item 0. Type 1 opens a one-to-one chat, types 2 and 3 open RtxGroupActivity, and type 4
		// opens system messages. Any other type does nothing.
		Bean bean = (Bean) recent_list_adapter.getItem(position - 1);
		if (bean.getType() == 1) {
			Intent intent = new Intent(context, RtxChatActivity.class);
			intent.putExtra("from", "near");
			intent.putExtra("Bean", bean);
			startActivityForResult(intent, 0);
		} else if (bean.getType() == 2) {
			bean.getReceiveMsgNo();
			Intent intent = new Intent(context, RtxGroupActivity.class);
			intent.putExtra("from", "near");
			intent.putExtra("Bean", bean);
			startActivityForResult(intent, 0);
		} else if (bean.getType() == 3) {
			bean.getReceiveMsgNo();
			Intent intent = new Intent(context, RtxGroupActivity.class);
			intent.putExtra("from", "near");
			intent.putExtra("Bean", bean);
			startActivityForResult(intent, 0);
		} else if (bean.getType() == 4) {
			// For type 4, the stored count for SYS00001 is reset to 0 before the page opens. If
			// that fails, the error is printed and the page still opens.
			try {
				DatabaseManager.getInstance().updateNearCount(selfid, "SYS00001", 0, 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(context, RtxSysmsgActivity.class);
			intent.putExtra("from", "near");
			intent.putExtra("Bean", bean);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 设置能查离线消息
	 */
	public void setCanQueryMsgNums() {
		canQueryMsgNums = true;
		// Ends a refresh that was started before queries were allowed, since onRefresh ignored it.
		if (list_view.isRefreshing()) {
			list_view.onRefreshComplete();
		}
	}

	/**
	 * 设置本地踢下线属性
	 * 
	 * @param visibility
	 *            是否可见
	 */
	public void setForceOffLine(int visibility) {
		force_off_line.setVisibility(visibility);
	}

	/**
	 * 设置网络状态栏的可见属性
	 * 
	 * @param visibility
	 *            是否可见
	 */
	public void setNetStatusBarShow(int visibility) {
		net_status_bar_top.setVisibility(visibility);
	}

	/**
	 * 更新最近联系人的list
	 * 
	 * @param nearlist
	 *            最近联系人的list
	 */
	public void addAll(final ArrayList<Bean> nearlist) {
		// The old list is cleared, then replaced by a deep copy of nearlist, so later changes to
		// the shared list do not reach the adapter until the next addAll. If the copy fails,
		// list_data stays as the cleared old list and the adapter is not given a new one.
		list_data.clear();
		try {
			list_data = deepCopy(nearlist);
			recent_list_adapter.setList_data(list_data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 深拷贝一个list
	 * 
	 * @param src
	 *            源list
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public List<Bean> deepCopy(List<Bean> src) throws IOException,
			ClassNotFoundException {
		// Copies by writing the whole list through Java serialization and reading it back. The
		// list and every Bean in it must be Serializable, or writeObject throws an IOException.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		@SuppressWarnings("unchecked")
		List<Bean> dest = (List<Bean>) in.readObject();
		return dest;
	}

	/**
	 * 获得最近联系人页面的listview
	 */
	public ListView getList_view() {
		return list_view.getRefreshableView();
	}

	/**
	 * 最近联系人页面的list排序
	 */
	@SuppressWarnings("unchecked")
	private void sort() {
		if (list_data == null || list_data.size() <= 1) {
			return;
		}
		@SuppressWarnings("rawtypes")
		Comparator comp = new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				// Orders newest first, and for equal times puts the Bean with more received
				// messages first. If either time is empty or fails to parse, the pair counts as
				// equal. For example, if b1 is one hour later than b2, time2.compareTo(time1) is
				// -1 and b1 sorts first.
				int result = 0;
				if (o1 instanceof Bean && o2 instanceof Bean) {
					Bean b1 = (Bean) o1;
					Bean b2 = (Bean) o2;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date time1 = null;
					Date time2 = null;
					try {
						if ("".equals(b1.getTime())) {
							return result;
						} else {
							time1 = sdf.parse(b1.getTime());
						}
						if ("".equals(b2.getTime())) {
							return result;
						} else {
							time2 = sdf.parse(b2.getTime());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (time1 != null && time2 != null) {
						int c = time1.compareTo(time2);
						if (c == 0) {
							// 时间相同再判断未读消息大小
							result = b1.getReceiveMsgNo() > b2.getReceiveMsgNo() ? -1
									: (b1.getReceiveMsgNo() < b2.getReceiveMsgNo() ? 1 : 0);
						} else {
							result = time2.compareTo(time1);
						}
					}

				}
				return result;
			}
		};
		// Collections.sort is stable, so Beans the comparator treats as equal keep their current
		// relative order.
		Collections.sort(list_data, comp);
		recent_list_adapter.notifyDataSetChanged();
	}

	/**
	 * 通知页面刷新
	 */
	public void notifyDataSetChanged() {
		// The empty view is chosen from the adapter count before sorting. sort notifies the
		// adapter itself when it reorders, and the final notify also covers the zero- and one-item
		// cases where sort returns early.
		if (recent_list_adapter.getCount() == 0) {
			no_chat.setVisibility(View.VISIBLE);
		} else {
			no_chat.setVisibility(View.GONE);
		}
		sort();
		recent_list_adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == net_status_bar_top) {
			// 将移动网络开启
			gotoNetWorkPage();
		} else if (v == force_off_line) {
			exitDialog();
		}
	}

	/**
	 * 下线对话框
	 */
	protected void exitDialog() {
		DialogTwoButton dt = new DialogTwoButton(activity, R.string.exit,
				R.string.dialog_content_exit) {
			@Override
			protected void OnRightBtnClick() {
				// The right button only closes the dialog.
				dismiss();
			}

			@Override
			protected void OnLeftBtnClick() {
				// The left button clears DownloadService notifications if its manager exists,
				// stops DownloadService and NetService, and then ends the whole process with
				// System.exit(0).
				dismiss();
				if (DownloadService.mNotificationManager != null) {
					DownloadService.mNotificationManager.cancelAll();
				}
				Intent service = new Intent(activity, DownloadService.class);
				activity.stopService(service);

				service = new Intent(activity, NetService.class);
				activity.stopService(service);

				service = new Intent(activity, DownloadService.class);
				activity.stopService(service);
				System.exit(0);
			}
		};
		dt.setBtnsText(R.string.ok, R.string.cancel);
		dt.show();
	}

	/**
	 * 删除单个联系人
	 * 
	 * @param rcdId
	 * @param type
	 */
	public void delOneRecord(String rcdId, int type) {
		recent_list_adapter.delOne(rcdId, type);
	}

	/**
	 * 更新某个联系人的相关信息
	 * 
	 * @param rcdId
	 * @param recvName
	 * @param type
	 */
	public void updateOne(String rcdId, String recvName, int type) {
		recent_list_adapter.updateOne(rcdId, recvName, type);
	}

	/**
	 * 查询离线消息个数
	 */
	private void queryMsgNums() {
		// Created on the first refresh and reused after that.
		if (mQueryOutLineMsgLogic == null) {
			mQueryOutLineMsgLogic = new QueryOutLineMsgLogic();
		}
		// The callback first ends the refresh indicator. It then treats id 8715, the first of the
		// two ids passed to query, as success: it reloads near_list, re-sorts and redraws. Any
		// other id shows a refresh-failed toast.
		mQueryOutLineMsgLogic.query(selfid, new AbsCallback() {

			@Override
			protected void onResult(int id, Object data) {
				list_view.onRefreshComplete();
				/* 更新未读消息列表 */
				if (id == 8715) {
					addAll(DataApplication.near_list);
					notifyDataSetChanged();
				} else {
					FloatToast.showShort(R.string.toast_refresh_failed);
				}
			}
		}, 8715, 8716);
	}

	/**
	 * 前往网络
	 */
	private void gotoNetWorkPage() {
		// 去打开网络
		Intent intent = null;
		// API levels above 10 use the standard wireless settings action. Older ones open the
		// settings app's WirelessSettings screen by explicit component with a VIEW action.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// While a pull refresh is running the list is not reloaded here, because the refresh
		// callback reloads it when the query returns. The sort and the empty-view update still
		// run.
		if (!list_view.isRefreshing())
			addAll(DataApplication.near_list);
		notifyDataSetChanged();
	}
}
