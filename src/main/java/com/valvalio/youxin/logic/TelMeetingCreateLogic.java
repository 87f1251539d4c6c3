/*
 * Collects members for a phone meeting in a static selection list, then posts the meeting and, if
 * it succeeds, saves it locally. Screens call addUser and remove to build mAdding, then call
 * confirm. confirm creates a one-shot request object that snapshots the selection, sends it and
 * reports the reply or error through the callback. dealWithDataAfterResponse parses RET and, when
 * it is 1100, saves the meeting record and adds the snapshot to mCurrent; reset clears both static
 * lists.
 */
package com.valvalio.youxin.logic;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.MeetingInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.TelMeetingDao;
import com.valvalio.http.entity.HttpConst;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.tools.LL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建电话会议：保存所选成员，提交会议请求，成功(RET=1100)后存入会议记录
 */
public class TelMeetingCreateLogic extends BaseHttpRequest {
	private static final String TAG = TelMeetingCreateLogic.class.getSimpleName();

	// 本次选择的成员
	private static List<UserInfo> mAdding = new ArrayList<UserInfo>();
	// 已在会议中的成员
	private static List<UserInfo> mCurrent = new ArrayList<UserInfo>();

	/**
	 * Set in create and read after the response, so each instance serves exactly one request.
	 */
	private MeetingInfo mInfo;
	private List<UserInfo> mMembers;

	/**
	 * Private, so instances come only from confirm.
	 */
	private TelMeetingCreateLogic() {
		setRequestType(1);
	}

	/**
	 * Duplicates are detected by user id, so adding the same user twice keeps one entry.
	 */
	public static void addUser(UserInfo u) {
		if (!isContain(u)) {
			mAdding.add(u);
		}
	}

	/**
	 * Removes the first entry with this id; an id that is not in the list is ignored.
	 */
	public static void remove(String id) {
		for (int i = 0; i < mAdding.size(); i++) {
			if (mAdding.get(i).getId().equals(id)) {
				mAdding.remove(i);
				break;
			}
		}
	}

	public static void remove(UserInfo u) {
		remove(u.getId());
	}

	public static boolean isContain(UserInfo u) {
		return indexOf(mAdding, u) >= 0;
	}

	public static boolean isContainInCurrent(UserInfo u) {
		return indexOf(mCurrent, u) >= 0;
	}

	public static boolean isEmptyForAdding() {
		return mAdding.isEmpty();
	}

	public static List<UserInfo> getAddingList() {
		return mAdding;
	}

	public static void reset() {
		mAdding.clear();
		mCurrent.clear();
	}

	/**
	 * Linear search by id; the ids must be non-null because equals is called on each of them.
	 */
	private static int indexOf(List<UserInfo> list, UserInfo u) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(u.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 提交创建请求，回调id 1为服务器有回复(数据为ResultCode)，2为失败
	 * @param mobile 本人手机号(回拨号码)
	 * @param telPhone 本人电话
	 */
	public static void confirm(String mobile, String telPhone, AbsCallback callback) {
		new TelMeetingCreateLogic().create(mobile, telPhone, callback);
	}

	private void create(String mobile, String telPhone, final AbsCallback callback) {
		// Copies the selection so that later edits to mAdding do not change what the response
		// handler adds to mCurrent.
		mMembers = new ArrayList<UserInfo>(mAdding);
		// Participants lists the caller's number first, then each member's mobile; members lists
		// names only. E.g. caller 139 with members A (137) and B (138) gives "139,137,138" and
		// "A,B", with MaxParticipants 3.
		String participants = mobile;
		String members = "";
		for (UserInfo u : mMembers) {
			participants += "," + u.getMobile();
			members += (members.length() == 0 ? "" : ",") + u.getName();
		}
		mInfo = new MeetingInfo();
		mInfo.setAccount(telPhone);
		mInfo.setMaxParticipants(String.valueOf(mMembers.size() + 1));
		mInfo.setStartTime(RtxBaseActivity.getTime());
		mInfo.setParticipants(participants);
		mInfo.setMembers(members);

		Map<String, String> map = new HashMap<String, String>();
		map.put("Account", telPhone);
		map.put("MaxParticipants", mInfo.getMaxParticipants());
		map.put("StartTime", mInfo.getStartTime());
		map.put("Participants", participants);
		map.put("Members", members);
		setPostParams(map);
		setUrl(HttpConst.HTTP_URL_TM);
		setResponse(new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				if (callback != null) {
					callback.onResult(1, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if (callback != null) {
					callback.onResult(2, msg);
				}
			}
		});
		sendRequest();
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		ResultCode rc = null;
		try {
			// Any parse failure, including a missing RET key, returns null without saving
			// anything.
			rc = new ResultCode(new JSONObject(result).get("RET").toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if ("1100".equals(rc.getRET())) {
			// 创建成功：存入会议记录，成员进入当前会议
			TelMeetingDao.getDBProxy(DataApplication.getInstance()).save(mInfo,
					DataApplication.self.getId());
			mCurrent.addAll(mMembers);
		}
		return rc;
	}
}
