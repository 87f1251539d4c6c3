/*
 * Backs the recent-conversation list: each Bean becomes one row showing its name, a short time
 * label, its last message, an icon chosen by its type and an unread badge. getView binds rows and
 * wires their buttons. The delete button goes through delOne, which calls OnDelCallBack.onDel and
 * then removes the entry from the shared DataApplication.near_list, from the database and from
 * this adapter's list before redrawing. A row whose name still equals its id starts a group or
 * discussion query. When that query reports result id 1, the owner is told through
 * OnDelCallBack.onUpdate.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxDiscussCardActivity;
import com.valvalio.youxin.activity.RtxGroupCardActivity;
import com.valvalio.youxin.activity.RtxPeopleCardActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.MsgParseLogic;
import com.valvalio.youxin.logic.QueryUserDiscussionLogic;
import com.valvalio.youxin.logic.QueryUserGroupsLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogMuiltButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecentListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private List<Bean> list_data;
	private QueryUserGroupsLogic mQueryUserGpLogic;
	private QueryUserDiscussionLogic mQueryUserDisLogic;
	private OnDelCallBack mCallBack;
	/**
	 * Used to start the card, mail, SMS and call activities and to read string resources.
	 */
	private Activity activity;
	/**
	 * Passed with the record id and type to DatabaseManager.removeNear when a row is deleted.
	 */
	private String selfId;

	public RecentListAdapter(Activity activity,LayoutInflater inflater, List<Bean> list_data,
			Resources res,String selfId) {
		super();
		this.inflater = inflater;
		setList_data(list_data);
		this.activity=activity;
		this.selfId=selfId;

	}

	public void clear() {
		getList_data().clear();
	}

	/**
	 * Removes only the first bean matching both type and id, and stops there. An id that is absent
	 * leaves the list unchanged. Each bean's getId must be non-null, since equals is called on it.
	 */
	public void remove(String id, int type) {
		for (int i = 0; i < getList_data().size(); i++) {
			if (type == getList_data().get(i).getType()
					&& getList_data().get(i).getId().equals(id)) {
				getList_data().remove(i);
				break;
			}
		}
	}

	public int getCount() {
		return getList_data().size();
	}

	public Object getItem(int position) {
		return getList_data().get(position);
	}

	/**
	 * The id comes from Bean.hashCode, not from the position.
	 */
	public long getItemId(int position) {
		return getList_data().get(position).hashCode();

	}

	public void setOnDelCallback(OnDelCallBack call) {
		mCallBack = call;
	}

	/**
	 * 删除一个最近联系人/组
	 * 
	 * @param rcdId
	 *            联系人/组 的 id
	 * @param type
	 *            联系人/组 的类型
	 */
	public void delOne(String rcdId, int type) {
		// The owner is notified before any data is removed.
		if (mCallBack != null) {
			mCallBack.onDel();
		}
		String strID = rcdId;
		int index = 0;
		// The index is counted by hand so the match can be removed by position. The break right
		// after the removal keeps the for-each iterator from advancing over a list it has just
		// modified, which would throw ConcurrentModificationException.
		for (Bean tmpBean : DataApplication.near_list) {
			System.out.println(tmpBean.id);
			if (type == tmpBean.getType() && strID.equals(tmpBean.id)) {
				DataApplication.near_list.remove(index);
				break;
			}
			index++;
		}
		// A database failure is only printed, so the row still leaves memory and the screen.
		try {
			DatabaseManager.getInstance().removeNear(rcdId,selfId, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		remove(rcdId, type);
		notifyDataSetChanged();

	}

	/**
	 * Renames the first bean matching type and id. The view is refreshed even when nothing matched
	 * or the list is null.
	 */
	public void updateOne(String nearId, String nearName, int type) {
		if (getList_data() != null) {
			Iterator<Bean> iterator = getList_data().iterator();
			while (iterator.hasNext()) {
				Bean b = iterator.next();
				if (type == b.getType() && b != null&&b.getId().equals(nearId)) {
					b.setName(nearName);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	public View getView(int pos, View curview, final ViewGroup parent) {
		final View view;
		final Holder h;
		// View-holder reuse: the child views are looked up once per inflated row and kept in the
		// tag.
		if (curview == null) {
			view = inflater.inflate(R.layout.item_conversation_list, null);
			h = new Holder();
			h.des = (TextView) view
					.findViewById(R.id.item_conversation_list_des);
			h.head = (ImageView) view
					.findViewById(R.id.item_conversation_list_head_icon);
			h.name = (TextView) view
					.findViewById(R.id.item_conversation_list_name);
			h.right = view
					.findViewById(R.id.item_conversation_list_right_btn);
			h.right1 = view
					.findViewById(R.id.item_conversation_list_right_btn_1);
			h.right2 = view
					.findViewById(R.id.item_conversation_list_right_btn_2);
			h.right3 = view
					.findViewById(R.id.item_conversation_list_right_btn_3);
			h.time = (TextView) view
					.findViewById(R.id.item_conversation_list_time);
			h.toast = (TextView) view
					.findViewById(R.id.item_conversation_list_toast);
			view.setTag(h);
		} else {
			view = curview;
			h = (Holder) view.getTag();
		}
		final Bean p = (Bean) getItem(pos);
		// A name equal to its id means the name has not been resolved yet. For type 2 or 3 a
		// background query is started, and the row shows the id until the owner reloads.
		if (p != null && p.getId().equals(p.getName())) {// 未更新name
			/* 更新显示项 */
			if (p.getType() == 2)
				updateGp();
			else if (p.getType() == 3)
				updateDis();

		}
		h.name.setText(p.getName());
		String time = p.getTime();
		Date nowdate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",
				Locale.CHINA);

		try {
			// With the pattern yyyy-MM-dd hh:mm:ss, characters 11–16 are the hour:minute part and
			// characters 5–11 are month-day plus a space. A message from today becomes "今天 " plus
			// the hour:minute; any other day shows month-day. An empty or unparseable time leaves
			// the label blank.
			if (!"".equals(time)) {
				Date d1 = sdf.parse(time);
				if (nowdate.getYear() == d1.getYear()
						&& nowdate.getMonth() == d1.getMonth()
						&& nowdate.getDate() == d1.getDate()) {
					time = "今天 " + time.substring(11, 16);
				} else {
					time = time.substring(5, 11);
				}
			} else
				time = "";
		} catch (ParseException e) {
			time = "";
		}
		h.time.setText(time);
		MsgCoresToString(p, h.des);
		// The branches are checked in order. Type 1 gets the user face, type 2 the group icon, and
		// type 3 or any id starting with "D" the discussion icon. A type-2 row whose id starts
		// with "D" therefore still gets the group icon. Type 4 also replaces the name set above
		// with a fixed label.
		if (p.getType() == 1)
			CommonUtil.setUserFaceImg(h.head, (UserInfo) p, true);
		else if (p.getType() == 2) {
			CommonUtil.setGpDisIcon(h.head, R.drawable.icon_group);
		} else if (p.getType() == 3
				|| p.getId().startsWith("D")) {
			CommonUtil.setGpDisIcon(h.head, R.drawable.icon_discuss);
		} else if (p.getType() == 4) {
			CommonUtil.setGpDisIcon(h.head, R.drawable.icon_sys);
			h.name.setText("系统消息");
		}
		// The badge counts received plus urgent messages. INVISIBLE hides it while keeping its
		// layout space.
		int count = p.getReceiveMsgNo() + p.getUrgencyMsgNo();
		if (count > 0) {
			h.toast.setText(String.valueOf(count));
			h.toast.setVisibility(View.VISIBLE);
		} else
			h.toast.setVisibility(View.INVISIBLE);
		// The casts rely on type 1 beans being UserInfo and types 2 and 3 being Group. Any other
		// type ignores the tap.
		h.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (p.getType() == 3) {
					Intent t = new Intent(activity, RtxDiscussCardActivity.class);
					Group k = (Group) p;
					t.putExtra("GROUP_CARD", k);
					t.putExtra("f", activity
							.getString(R.string.label_Conversation));
					activity.startActivityForResult(t, 0);
				} else if (p.getType() == 2) {
					Intent t = new Intent(activity, RtxGroupCardActivity.class);
					Group k = (Group) p;
					t.putExtra("GROUP_CARD", k);
					t.putExtra("f", activity
							.getString(R.string.label_Conversation));
					activity.startActivityForResult(t, 0);
				} else if (p.getType() == 1) {

					Intent it = new Intent(activity,
							RtxPeopleCardActivity.class);
					UserInfo u = (UserInfo) p;
					it.putExtra("INFO", u);
					it.putExtra("name", activity
							.getString(R.string.label_Conversation));
					activity.startActivityForResult(it, 0);
				}
			}
		});
		// Mail, call and SMS buttons appear only on type 1 rows, because their handlers cast the
		// bean to UserInfo.
		boolean isUser = p.getType() == 1 ? true : false;
		h.right1.setVisibility(isUser ? View.VISIBLE : View.GONE);
		h.right2.setVisibility(isUser ? View.VISIBLE : View.GONE);
		h.right3.setVisibility(isUser ? View.VISIBLE : View.GONE);
		// One listener serves all four buttons and dispatches on view id. It is rebuilt on each
		// bind, so a recycled row acts on its current bean.
		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_conversation_list_right_btn: {
					delOne(p.id, p.getType());
				}
					break;
				case R.id.item_conversation_list_right_btn_1: {
					UserInfo u = (UserInfo) p;
					email(u);
				}
					break;
				case R.id.item_conversation_list_right_btn_2: {
					UserInfo u = (UserInfo) p;
					callUser(u);
				}
					break;
				case R.id.item_conversation_list_right_btn_3: {
					UserInfo u = (UserInfo) p;
					sms(u);
				}
					break;
				}
			}
		};
		h.right.setOnClickListener(lis);
		h.right1.setOnClickListener(lis);
		h.right2.setOnClickListener(lis);
		h.right3.setOnClickListener(lis);
		return view;
	}

	/** 发送短信 */
	private void sms(UserInfo u) {
		String mob = u.getMobile();
		if (mob != null && !mob.equals("")) {
			Uri uri2 = Uri.parse("smsto:" + mob);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri2);
			try {
				activity.startActivity(it);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		} else {
			FloatToast.showShort(R.string.toast_has_no_number);
		}

	}

	/**
	 * Unlike sms, a missing mail app is reported to the user with a toast.
	 */
	private void email(UserInfo u) {
		final String e = u.getEmail();
		if (e != null && !e.equals("")) {
			Uri uri = Uri.parse("mailto:" + e);
			Intent MymailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			try {
				activity.startActivity(MymailIntent);
			} catch (ActivityNotFoundException ex) {
				FloatToast.showShort(R.string.toast_email_app_is_null);
			}
		} else {
			FloatToast.showShort(R.string.toast_email_is_null);
		}
	}

	/**
	 * If only one number is non-empty, it is dialled directly: telephone "" with mobile "123"
	 * calls "123". If both are set, a dialog offers telephone (index 0), mobile (index 1) and
	 * cancel; index 2 only dismisses. If neither is set, a toast is shown.
	 */
	private void callUser(final UserInfo u) {
		final String tel = u.getTelphone();
		final String mob = u.getMobile();
		String calT = null;
		if (tel != null && !tel.equals(""))
			calT = tel;
		if (mob != null && !mob.equals("")) {
			if (calT == null) {
				call(mob);
				return;
			}
		} else if (calT != null) {
			call(calT);
			return;
		}
		if (calT == null)
			FloatToast.showShort(R.string.toast_has_no_number);
		else {// 电话和手机
			DialogMuiltButton mCallDialog = new DialogMuiltButton(activity) {

				@Override
				protected void OnBtnClick(int i) {
					dismiss();
					if (i == 0)
						call(tel);
					else if (i == 1)
						call(mob);
				}
			};
			List<String> l = new ArrayList<String>();
			l.add(tel);
			l.add(mob);
			l.add(activity.getString(R.string.cancel));
			mCallDialog.setBtns(l);
			mCallDialog.show();
		}
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer.
	 */
	private void call(String n) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + n));
		activity.startActivity(intent);

	}

	/**
	 * 将b中的com.ailk.data.infos.MsgCoreInfo转化为对应的字符串，并存在b中，最终显示在tv上
	 */
	private void MsgCoresToString(Bean b, TextView tv) {
		String s = b.getLast_msg();
		ArrayList<MsgCoreInfo> cs = new ArrayList<MsgCoreInfo>();
		MsgParseLogic.parse(s, cs);
		if(cs==null||cs.size()==0)
			;
		else{
			String res = MsgParseLogic.toPrintString(cs);
			if(res!=null) 
			{
				if (res == null)
					res = "";
				else
					res = res.replaceAll("<img src=[^>]*>", "[图片] ");
				b.setLast_msg(res);
				tv.setText(res);
				return;
			}
				
		}
		if (s == null)
			s = "";
		else
			s = s.replaceAll("<img src=[^>]*>", "[图片]");
		b.setLast_msg(s);
		tv.setText(s);
	}

	/** 更新组名称 */
	private void updateGp() {
		if (mQueryUserGpLogic == null) {
			mQueryUserGpLogic = new QueryUserGroupsLogic();
			mQueryUserGpLogic.query(DataApplication.getInstance(),
					DataApplication.self, new AbsCallback() {

						@Override
						protected void onResult(int id, Object data) {
							if (1 == id) {
								if (mCallBack != null) {
									mCallBack.onUpdate();
								}

							}
							mQueryUserGpLogic = null;

						}
					}, 1, -1);
		}
	}

	/** 更新讨论组名称 */
	private void updateDis() {
		if (mQueryUserDisLogic == null) {
			mQueryUserDisLogic = new QueryUserDiscussionLogic();
			mQueryUserDisLogic.query(DataApplication.getInstance(),
					DataApplication.self, new AbsCallback() {

						@Override
						protected void onResult(int id, Object data) {
							if (1 == id) {
								if (mCallBack != null)
									mCallBack.onUpdate();
							}
							mQueryUserDisLogic = null;

						}
					}, 1, -1);
		}
	}

	private class Holder {
		ImageView head;
		TextView name;
		TextView time;
		TextView des;
		TextView toast;
		View right;
		View right1;
		View right2;
		View right3;
	}

	/**
	 * onDel fires before a row is deleted. onUpdate fires after a name query reports result id 1.
	 */
	public interface OnDelCallBack {
		public void onDel();

		public void onUpdate();
	}

	public List<Bean> getList_data() {
		return list_data;
	}

	public void setList_data(List<Bean> list_data) {
		this.list_data = list_data;
	}

}
