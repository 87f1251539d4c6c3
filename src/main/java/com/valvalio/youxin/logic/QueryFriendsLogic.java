/*
 * Fetches the requesting user's friend list and rebuilds both the in-memory user map and the
 * stored friend rows. query posts USR_REQ to command 302 and remembers the user and DAO for the
 * parse step. Parsing converts each HUserInfo into a UserInfo and puts it in
 * DataApplication.all_user. Where DataApplication.near_list holds an entry with the same type and
 * id, the new object replaces it and keeps that entry's last-message fields. Each friend is saved
 * through the DAO; errors reach the callback as failedId with null rather than the message text.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.http.entity.HUserInfo;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFriendsLogic extends BaseHttpRequest {

	private static final String TAG = QueryFriendsLogic.class.getSimpleName();

	public QueryFriendsLogic() {
		setRequestType(1);
	}

	/**
	 * Set in query and read during parsing; the parse step dereferences both, so query must run
	 * first.
	 */
	private UserInfo mUserInfo;
	private UserInfoDao mUserInfoDao;

	public QueryFriendsLogic query(UserInfoDao userInfoDao, UserInfo ui, final AbsCallback callback,
	        final int sucessId, final int failedId) {
		mUserInfo = ui;
		mUserInfoDao = userInfoDao;
		setUrl("http://" + ProtocolConst.HOST2 + ":7500/qry?cmd=302");
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", ui.id);
		setPostParams(map);
		BaseHttpResponse bsp = new BaseHttpResponse() {

			@Override
			protected void onResponse(int responseCode, Object data) {
				if (callback != null) {
					callback.onResult(sucessId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if (callback != null) {
					callback.onResult(failedId, null);
				}
			}
		};
		setResponse(bsp);
		sendRequest();
		return this;
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		Gson gson = new Gson();
		String jsonObject;
		// A non-JSON body or missing LST returns null at once, before any cached state is cleared.
		try {
			JSONObject obj = new JSONObject(result);
			jsonObject = obj.get("LST").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		ArrayList<HUserInfo> friends = gson.fromJson(jsonObject,
		        new TypeToken<ArrayList<HUserInfo>>() {
		        }.getType());
		// A JSON null list also returns before clearing, leaving all_user and the stored rows as
		// they were.
		if (friends == null)
			return null;
		ArrayList<UserInfo> friends1 = new ArrayList<UserInfo>();

		// all_user is emptied and the DAO delete runs for the requester before the loop, so both
		// are rebuilt from this reply alone.
		DataApplication.all_user.clear();

		mUserInfoDao.delete(mUserInfo.getId());

		for (int i = 0; i < friends.size(); i++) {
			HUserInfo f = friends.get(i);
			UserInfo u = new UserInfo();
			u.setId(f.getUSR_ID());
			u.setName(f.getUSR_NAME());
			u.setHeadID(f.getAVATAR());
			u.setSex(f.getSEX());
			u.setMood(f.getSIGN());
			u.setDeptId(f.getDEPT_ID());
			u.setDeptName(f.getDEPT_NAME());
			u.setTelphone(f.getTEL());
			u.setMobile(f.getMPHONE());
			u.setEmail(f.getEMAIL());
			u.setLoginName(f.getUSR_ACC());
			u.setBirthday(f.getBIRTHDAY());
			// A failing toSpell is caught, so one bad name only leaves that user without a sort
			// key instead of aborting the whole list.
			try {
				u.setSortKey(CommonUtil.toSpell(f.getUSR_NAME()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			DataApplication.all_user.put(u.id, u);

			String strID = u.id;
			Bean ou;

			int index = 0;
			// index tracks the position so the matched near_list entry can be replaced in place;
			// only the first match is replaced, then the loop breaks.
			for (Bean tmpBean : DataApplication.near_list) {
				System.out.println(tmpBean.id);
				// A match needs the same type and id; the new object inherits last message, time,
				// sub type and counters, e.g. an entry with 3 received messages still shows 3.
				if (u.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
					ou = tmpBean;
					u.setLast_msg(ou.getLast_msg());
					u.setTime(ou.getTime());
					u.setMsgSubType(ou.getMsgSubType());

					u.setReceiveMsgNo(ou.getReceiveMsgNo());
					u.setUrgencyMsgNo(ou.getUrgencyMsgNo());

					DataApplication.near_list.set(index, u);
					break;
				}
				index++;
			}

			friends1.add(u);
			// The requester may appear in the reply; that entry enters all_user and the result but
			// is not saved as a friend row.
			if (!mUserInfo.getId().equals(u.getId())) {
				mUserInfoDao.save(u, mUserInfo.getId());
			}

		}

		return friends1;
	}
}
