/*
 * Loads a page of shared messages for a user and caches them locally together with their stored
 * comments. query sends the user id, start index and page size, adds a FID filter unless fId is
 * "-1", and sets flags for page mode and filter mode. dealWithDataAfterResponse validates RESULT
 * and parses LST into ShareMessage objects. On a first page it deletes stored messages, choosing
 * the delete overload by filter mode. It then writes each message and attaches comments read back
 * from the database.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.text.TextUtils;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.tools.DatabaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFdTbMsgsLogic extends BaseHttpRequest {

	public QueryFdTbMsgsLogic() {
		setRequestType(1);
	}

	private boolean mIsQueryFullSomeBody;
	private boolean mIsRefresh = false;
	private String mSmUid;
	private String mUserId;

	public void query(String startId, String fId, String uid, final int num,
	        final AbsCallback callback, final int sId, final int ffId) {
		// Both ids take uid, so the two-argument delete below receives the same id twice.
		mUserId = uid;
		mSmUid = uid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", uid);
		map.put("SIDX", startId + "");
		// A fId of "-1" leaves FID out of the request and sets mIsQueryFullSomeBody, which selects
		// the two-argument delete on refresh; any other value is sent as FID.
		if (!"-1".equals(fId)) {
			map.put("FID", fId + "");
			mIsQueryFullSomeBody = false;
		} else {
			mIsQueryFullSomeBody = true;
		}
		map.put("NUM", num + "");
		// startId "0" marks a first page: REFLASH 0 and a local delete before storing; any other
		// start sends REFLASH 1 and keeps stored messages.
		if (!"0".equals(startId)) {
			mIsRefresh = false;
			map.put("REFLASH", 1 + "");
		} else {
			mIsRefresh = true;
			map.put("REFLASH", 0 + "");
		}
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST2 + ":7000/circles/message?action=query");
		BaseHttpResponse bsp = new BaseHttpResponse() {

			@Override
			protected void onResponse(int responseCode, Object data) {
				if (callback != null) {
					callback.onResult(sId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if (callback != null) {
					callback.onResult(ffId, msg);
				}
			}
		};
		setResponse(bsp);
		sendRequest();
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		Log.d("QueryFdTbMsgLogic", "dealWithDataAfterResponse -- " + result);
		JSONObject jsobj = null;
		String res = null;
		try {
			jsobj = new JSONObject(result);
			res = jsobj.get("RESULT").toString();
		} catch (JSONException e1) {
		}
		// Only an unreadable body or RESULT "F" returns null here; a missing LST leaves res
		// holding the RESULT text.
		if (jsobj == null || (res != null && res.equals("F"))) {
			return null;
		} else {
			try {
				res = jsobj.get("LST").toString();
			} catch (JSONException e1) {
			}
			if (TextUtils.isEmpty(res)) {
				return null;
			}
		}
		Gson gson = new Gson();
		ArrayList<ShareMessage> datas = gson.fromJson(res,
		        new TypeToken<ArrayList<ShareMessage>>() {
		        }.getType());
		// Deletion precedes the null check, so a first page whose list is JSON null still clears
		// stored messages.
		if (mIsRefresh) {
			if (mIsQueryFullSomeBody)
				DatabaseManager.getInstance().delUserShareMsg(mUserId, mSmUid);
			else
				DatabaseManager.getInstance().delUserShareMsg(mUserId);
		}
		if (datas == null) {
			return null;
		}
		for (ShareMessage sm : datas) {
			DatabaseManager.getInstance().replaceShareMsg(mUserId, sm);
			// Comments attached to each message come from the local store right after the message
			// is written, not from this reply.
			sm.setComments(DatabaseManager.getInstance().qeyAllComments(
			        mUserId, sm.getUid(), sm.getMid(), 8));
		}
		return datas;
	}
}
