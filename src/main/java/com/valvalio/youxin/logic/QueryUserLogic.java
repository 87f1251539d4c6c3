/*
 * Fetches one user's profile by id and returns it as a list of UserInfo. query posts the caller's
 * id and the target USR_ID to the cmd=306 endpoint and reports success or failure to the callback
 * by id. dealWithDataAfterResponse accepts a reply only when RET equals SUC and maps each LST
 * entry. Unlike the wildcard search, it writes to no shared cache.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.HUserInfo;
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
public class QueryUserLogic extends BaseHttpRequest {

	private static final String TAG = QueryUserLogic.class.getSimpleName();
	
	public QueryUserLogic() {
		setRequestType(1);
	}

	public QueryUserLogic query(String selfId, String uid,
			final AbsCallback callback, final int sucessId, final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfId);
		map.put("USR_ID", uid);
		setPostParams(map);
		
		setUrl("http://" + ProtocolConst.HOST + ":7500/qry?cmd=306");
		// Success passes the data with sucessId and failure passes the error message with
		// failedId; a null callback drops both.
		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				if(callback != null) {
					callback.onResult(sucessId, data);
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

		ArrayList<UserInfo> u_l = null;
		JSONObject jsobj = null;
		String res = null;
		// A null or empty body gives null without parsing.
		if (result == null || result.equals("")) {
			u_l = null;
		} else {
			try {
				jsobj = new JSONObject(result);
				res = jsobj.get("RET").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also reached when the body is not JSON or has no RET, because res then stays null;
			// this check keeps a null jsobj from being used below. For example
			// {"RET":"SUC","LST":[...]} goes on, while {"RET":"ERR"} returns null.
			if (res == null || !res.equals("SUC")) {
				u_l = null;
			} else {
				Gson gson = new Gson();

				ArrayList<HUserInfo> users = null;
				String userObject = null;
				// isNull is true both for a missing LST and for LST set to JSON null; either way
				// userObject stays null and the method returns null, not an empty list.
				if (!jsobj.isNull("LST")) {
					try {
						userObject = jsobj.get("LST").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty LST array gives an empty list, which differs from the null returned
				// when LST is absent.
				u_l = new ArrayList<UserInfo>();
				if (userObject != null) {
					users = gson.fromJson(userObject,
							new TypeToken<ArrayList<HUserInfo>>() {
							}.getType());
					for (HUserInfo user : users) {
						HUserInfo f = user;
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
						// A name that cannot be converted leaves the sort key unset, and the user
						// is still returned.
						try {
							u.setSortKey(CommonUtil.toSpell(f.getUSR_NAME()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						u_l.add(u);
					}
				} else {
					u_l = null;
				}
			}
		}
		return u_l;
	}

}
