/*
 * Searches for users by a wildcard string and turns the reply into UserInfo objects. query posts
 * the caller's id and the search text to the cmd=306 endpoint, sets a handler that passes the
 * outcome to the caller's callback, and sends the request. dealWithDataAfterResponse parses the
 * reply's LST array, refills the shared DataApplication.queryFriends map from it and returns the
 * same users as a list.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.UserInfo;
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

/**
 * 查询用户资料
 */
public class QueryPersonLogic extends BaseHttpRequest {

	private static final String TAG = QueryPersonLogic.class.getSimpleName();
	
	public QueryPersonLogic() {
		setRequestType(1);
	}

	public QueryPersonLogic query(DataApplication app, String selfId, final String wildCards, 
			final AbsCallback callback, final int successId, final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfId);
		map.put("WILDCARDS", wildCards);
		setPostParams(map);
		
		setUrl("http://" + ProtocolConst.HOST + ":7500/qry?cmd=306");
		// Success reports successId with the response data and failure reports failedId with the
		// error message string, so the callback tells the two apart only by id. A null callback
		// drops both.
		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				if(callback != null) {
					callback.onResult(successId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if(callback != null) {
					callback.onResult(failedId, msg);
				}
			}
		};
		super.setResponse(bsp);
		super.sendRequest();
		return this;
	}
	
	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse ------------- result = " + result);
		
		ArrayList<UserInfo> user_list = null;
		ArrayList<HUserInfo> users = null;
		Gson gson = new Gson();

		String userObject = null;
		try {
			// A reply that is not JSON or has no LST throws here, so userObject stays null and the
			// method returns null.
			userObject = new JSONObject(result).get("LST").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (userObject == null) {
			user_list = null;
		} else {
			users = gson.fromJson(userObject,
					new TypeToken<ArrayList<HUserInfo>>() {
					}.getType());
			// Reached when LST is JSON null, because Gson turns the text null into null; returning
			// here leaves queryFriends unchanged.
			if (users == null)
				return null;
			// Cleared only after a list has parsed, so queryFriends holds just the users of the
			// last parsed search; an empty LST array leaves it empty and returns an empty list.
			DataApplication.queryFriends.clear();
			user_list = new ArrayList<UserInfo>();
			for (int i = 0; i < users.size(); i++) {
				HUserInfo f = users.get(i);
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
				// If the name cannot be converted, the sort key stays unset but the user is still
				// kept.
				try {
					u.setSortKey(CommonUtil.toSpell(f.getUSR_NAME()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Keyed by user id, so two entries with the same id leave only the later one in
				// the map, while both stay in the returned list.
				DataApplication.queryFriends.put(u.getId(), u);
				user_list.add(u);
			}
		}
		return user_list;
	}

}
