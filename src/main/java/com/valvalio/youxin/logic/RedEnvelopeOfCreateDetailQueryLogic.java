/*
 * Fetches the details of one red-envelope event for a requester and event id, using cmd 341 on the
 * third endpoint. query sets the params and a handler that forwards data or the error message to
 * the callback. dealWithDataAfterResponse builds a map of four summary fields plus the parsed LST
 * list, or returns null when any piece is missing.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.http.entity.RedEnvelopeDetailNew;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelopeOfCreateDetailQueryLogic extends BaseHttpRequest {
	private static final String TAG = RedEnvelopeOfCreateDetailQueryLogic.class
			.getSimpleName();

	public RedEnvelopeOfCreateDetailQueryLogic() {
		setRequestType(1);
	}

	public RedEnvelopeOfCreateDetailQueryLogic query(String USR_REQ,
			String eventid, final AbsCallback callback, final int successId,
			final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", USR_REQ);
		map.put("EVENT_ID", eventid);
		setPostParams(map);
		// Several classes post to this same cmd=341 URL and differ only in the fields they send;
		// this one sends USR_REQ and EVENT_ID.
		setUrl("http://" + ProtocolConst.HOST + ":7500/third?cmd=341");
		BaseHttpResponse response = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				if (callback != null) {
					callback.onResult(successId, data);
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
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		Gson gson = new Gson();
		String jsonObject = null;
		try {
			// Invalid JSON or a missing LST key returns null right away.
			jsonObject = new JSONObject(result).get("LST").toString();
			if (jsonObject == null) {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// The raw map mixes types: the four summary values are strings and LST holds the parsed
		// list.
		Map map = new HashMap();
		java.lang.reflect.Type type = new TypeToken<ArrayList<RedEnvelopeDetailNew>>() {
		}.getType();
		ArrayList<RedEnvelopeDetailNew> groupers = gson.fromJson(jsonObject,
				type);
		// The body is parsed again for each field; if any of the four keys is missing, the whole
		// result is null even though LST parsed.
		try {
			String time = new JSONObject(result).get("EVENT_TIME").toString();
			String pakg_num = new JSONObject(result).get("PACKAGE_NUM")
					.toString();
			String money = new JSONObject(result).get("TOTAL_MONEY")
					.toString();
			String gp_name = new JSONObject(result).get("OBJ_NAME").toString();
			map.put("EVENT_TIME", time);
			map.put("PACKAGE_NUM", pakg_num);
			map.put("TOTAL_MONEY", money);
			map.put("OBJ_NAME", gp_name);
		} catch (JSONException e) {
			return null;
		}
		// An LST of JSON null reaches Gson as "null", which yields null, so the whole map is
		// dropped.
		if (groupers == null) {
			map = null;
		} else {
			map.put("LST", groupers);
		}
		return map;
	}
}
