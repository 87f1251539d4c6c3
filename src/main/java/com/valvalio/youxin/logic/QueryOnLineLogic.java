/*
 * Asks the server which users are online and marks matching entries in the cached user map. The
 * two query overloads both post to command 301: one sends only the requester id, the other also
 * names a single USR_ID. Both share one parse step. That step reads LST into OnlineStatus records,
 * sets the online flag and TERM_T status on each user found in DataApplication.all_user, and
 * returns the first record. Failures reach the callback as failedId with null.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.OnlineStatus;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询全部好友的上线情况
 */
public class QueryOnLineLogic extends BaseHttpRequest {

	private static final String TAG = QueryOnLineLogic.class.getSimpleName();

	public QueryOnLineLogic() {
		setRequestType(1);
	}

	/**
	 * Sends only USR_REQ, so the reply may list every online user known to the server.
	 */
	public QueryOnLineLogic query(UserInfo ui, final AbsCallback callback, final int sucessId, final int failedId) {
		setUrl("http://" + ProtocolConst.HOST2 + ":7500/qry?cmd=301");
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

	/**
	 * 单独查询某个用户的上下线状态
	 */
	public QueryOnLineLogic query(String seid, String friendId, final AbsCallback callback, final int sucessId,
	        final int failedId) {
		setUrl("http://" + ProtocolConst.HOST2 + ":7500/qry?cmd=301");
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", seid);
		// USR_ID narrows the same command to one user; its reply still goes through the shared
		// parse, so it also updates all_user.
		map.put("USR_ID", friendId);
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
		// If LST cannot be read this stays null, Gson returns null for null input, and the method
		// returns null.
		String jsonObject = null;
		try {
			JSONObject obj = new JSONObject(result);
			jsonObject = obj.get("LST").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<OnlineStatus> users = gson.fromJson(jsonObject,
		        new TypeToken<ArrayList<OnlineStatus>>() {
		        }.getType());
		if (users == null) {
			return null;
		}

		HashMap<String, UserInfo> s_map = DataApplication.all_user;
		// Ids missing from all_user are skipped, and users absent from the reply are not marked
		// offline here.
		for (int i = 0; i < users.size(); i++) {
			UserInfo u = s_map.get(users.get(i).getUSR_ID());
			if (u != null) {
				u.setOnline(true);
				u.setStatus(users.get(i).getTERM_T());
			}
		}

		// Only the first record is returned, e.g. the one user's status for the single-user
		// overload; an empty list gives null.
		return users.size() > 0 ? users.get(0) : null;
	}
}
