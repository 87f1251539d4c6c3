/*
 * Loads a page of comments for one shared message and mirrors them into the local database. query
 * posts the message and owner ids, start index and page size, and records whether this is a
 * first-page load. dealWithDataAfterResponse checks RESULT and parses LST into ShareComment
 * objects. On a first-page load it deletes the stored comments for the message, then writes each
 * received comment. The callback gets onResponse data under sId and error text under fId.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.text.TextUtils;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFdTbCommentsLogic extends BaseHttpRequest {
	public QueryFdTbCommentsLogic() {
		setRequestType(1);
	}

	/**
	 * Both fields are set in query and read later during parsing, carrying the message and the
	 * page mode across the request.
	 */
	private ShareMessage mSm;
	private boolean mIsRefresh = false;

	public void query(final String startId, String uid, ShareMessage sm,
	        final int num, final AbsCallback callback, final int sId,
	        final int fId) {
		mSm = sm;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", uid);
		map.put("MID", mSm.getMid());
		map.put("MUID", mSm.getUid());
		map.put("SIDX", startId + "");
		map.put("NUM", num + "");
		
		// A startId of "0" marks a first page: REFLASH is sent as 0 and mIsRefresh becomes true,
		// so stored comments are replaced; any other start, e.g. "57", sends REFLASH 1 and only
		// adds.
		if (!"0".equals(startId)) {
			map.put("REFLASH", 1 + "");
			mIsRefresh = false;
		} else {
			map.put("REFLASH", 0 + "");
			mIsRefresh = true;
		}
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST2 + ":7000/circles/discuss?action=query");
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
					callback.onResult(fId, msg);
				}
			}
		};
		setResponse(bsp);
		sendRequest();
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		Log.d("QueryFdTbCommentLogic", "dealWithDataAfterResponse -- " + result);
		JSONObject jsobj = null;
		String res = null;
		// A non-JSON body leaves jsobj null; a missing RESULT key leaves res null but lets
		// processing continue.
		try {
			jsobj = new JSONObject(result);
			res = jsobj.get("RESULT").toString();
		} catch (JSONException e1) {
		}
		// Only an unreadable body or an explicit RESULT of "F" stops here; otherwise res is reused
		// to hold the LST text.
		if (jsobj == null || (res != null && res.equals("F"))) {
			return null;
		} else {
			try {
				res = jsobj.get("LST").toString();
			} catch (JSONException e1) {
			}
			// When LST is absent, res still holds the RESULT text rather than null, so this check
			// passes and that text reaches Gson.
			if (TextUtils.isEmpty(res)) {
				return null;
			}
		}
		Gson gson = new Gson();
		ArrayList<ShareComment> datas = gson.fromJson(res,
		        new TypeToken<ArrayList<ShareComment>>() {
		        }.getType());
		// The delete runs before the null check on datas, so a first-page reply whose list is JSON
		// null still clears the stored comments.
		if (mIsRefresh) {// 刷新评论到本地
			DatabaseManager.getInstance().delShareComment(
			        DataApplication.self.getId(), mSm);
		}
		if (datas == null) {
			return null;
		} else {
			// Comments are stored under DataApplication.self's id, not the uid passed to query.
			for (ShareComment sc : datas) {
				DatabaseManager.getInstance().replaceShareComment(
				        DataApplication.self.getId(), sc);
			}
		}
		return datas;
	}
}
