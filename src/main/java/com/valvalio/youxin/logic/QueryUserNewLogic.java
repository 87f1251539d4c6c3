/*
 * Sends a user-profile query (cmd 306) as a POST and converts the reply into a list of UserInfo.
 * Both query overloads fill the post params on this instance, set the URL, install a response
 * handler and send; the handler passes either the received data or the error message to the
 * caller's callback, tagged with the caller's own success or failure id. dealWithDataAfterResponse
 * takes the raw reply body, checks RET and maps each entry of LST onto a UserInfo. Each query call
 * overwrites the params and handler set by an earlier call on the same instance, and returns this.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.HUserNewInfo;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUserNewLogic extends BaseHttpRequest {

	private static final String TAG = QueryUserNewLogic.class.getSimpleName();

	public QueryUserNewLogic() {
		setRequestType(1);
	}

	public QueryUserNewLogic query(String selfId, String uid,
			final AbsCallback callback, final int sucessId, final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfId);
		map.put("USR_ID", uid);
		setPostParams(map);
		// Both overloads post to the same URL, port 7500 with cmd=306; they differ only in the
		// optional TYPE field.
		setUrl("http://" + ProtocolConst.HOST + ":7500/qry?cmd=306");
		BaseHttpResponse response = new BaseHttpResponse() {

			@Override
			protected void onResponse(int responseCode, Object data) {
				// With a null callback the request is still sent, but its result and any error are
				// dropped.
				if (callback != null) {
					callback.onResult(sucessId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if (callback != null) {
					callback.onResult(failedId, msg);
				}
			}
		};
		setResponse(response);
		sendRequest();
		return this;
	}

	/**
	 * Same as the two-argument query, but also sends the given type as TYPE.
	 */
	public QueryUserNewLogic query(String selfId, String uid, String type,
			final AbsCallback callback, final int sucessId, final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfId);
		map.put("USR_ID", uid);
		map.put("TYPE", type);
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST + ":7500/qry?cmd=306");
		BaseHttpResponse response = new BaseHttpResponse() {

			@Override
			protected void onResponse(int responseCode, Object data) {
				if (callback != null) {
					callback.onResult(sucessId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if (callback != null) {
					callback.onResult(failedId, msg);
				}
			}
		};
		setResponse(response);
		sendRequest();
		return this;
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG,
				"dealWithDataAfterResponse ------------- result = " + result);
		List<UserInfo> userList = null;
		// A null or empty body skips parsing, so the method returns null.
		if (result != null && !result.equals("")) {
			JSONObject jsobj = null;
			String res = null;
			try {
				jsobj = new JSONObject(result);
				// Invalid JSON or a missing RET key leaves res null, so the method returns null
				// instead of throwing.
				res = jsobj.get("RET").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Any RET value other than "SUC" yields null.
			if (res != null && res.equals("SUC")) {
				Gson gson = new Gson();
				String userObject = null;
				// If LST is missing or JSON null, userObject stays null and the result is null. An
				// empty array gives an empty list: "[]" parses to no users.
				if (!jsobj.isNull("LST")) {
					try {
						userObject = jsobj.get("LST").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				userList = new ArrayList<UserInfo>();
				// The list just created is replaced by null here, so callers see null for "no LST"
				// but an empty list for an empty LST.
				if (userObject == null) {
					userList = null;
				} else {
					java.lang.reflect.Type type = new TypeToken<ArrayList<HUserNewInfo>>() {
					}.getType();
					ArrayList<HUserNewInfo> hUserLst = gson.fromJson(
							userObject, type);
					for (HUserNewInfo user : hUserLst) {
						HUserNewInfo hUser = user;
						UserInfo u = new UserInfo();
						u.setId(hUser.getUSR_ID());
						u.setName(hUser.getUSR_NAME());
						u.setHeadID(hUser.getAVATAR());
						u.setSex(hUser.getSEX());
						u.setMood(hUser.getSIGN());
						ArrayList<HUserNewInfo.HDeptNewInfo> hDeptNewLst = hUser
								.getLST_DEPT();
						// deptList is never null, so every UserInfo gets a list, which is empty
						// when LST_DEPT is absent.
						ArrayList<UserInfo.DeptInfo> deptList = new ArrayList<UserInfo.DeptInfo>();
						deptList.clear();
						if (hDeptNewLst != null) {
							for (int i = 0; i < hDeptNewLst.size(); i++) {
								HUserNewInfo.HDeptNewInfo hDeptNewInfo = hDeptNewLst.get(i);
								UserInfo.DeptInfo deptInfo = new UserInfo.DeptInfo();
								deptInfo.setDeptId(hDeptNewInfo.DEPT_ID);
								deptInfo.setDeptName(hDeptNewInfo.DEPT_NAME);
								deptList.add(deptInfo);
							}
						}
						u.setDeptList(deptList);
						u.setTelphone(hUser.getTEL());
						u.setMobile(hUser.getMPHONE());
						u.setEmail(hUser.getEMAIL());
						u.setLoginName(hUser.getUSR_ACC());
						u.setBirthday(hUser.getBIRTHDAY());
						try {
							// The sort key comes from CommonUtil.toSpell on the name; if that
							// throws, the key stays unset but the user is still added.
							u.setSortKey(CommonUtil.toSpell(hUser.getUSR_NAME()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						userList.add(u);
					}
				}

			}

		}
		return userList;
	}
}
