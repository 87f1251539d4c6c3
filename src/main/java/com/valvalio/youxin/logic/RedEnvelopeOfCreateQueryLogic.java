/*
 * Fetches the red envelopes for a requesting user via cmd 341, sending only USR_REQ. query sets
 * the params and a handler that forwards data or the error message to the callback, and sends.
 * dealWithDataAfterResponse parses the LST array of the reply into RedEnvelopeSendInfo objects.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.http.entity.RedEnvelopeSendInfo;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelopeOfCreateQueryLogic extends BaseHttpRequest {

	private static final String TAG = RedEnvelopeOfCreateQueryLogic.class
			.getSimpleName();

	public RedEnvelopeOfCreateQueryLogic() {
		setRequestType(1);
	}

	public RedEnvelopeOfCreateQueryLogic query(String USER_ID,
			final AbsCallback callback, final int successId, final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		// Only USR_REQ is sent; the detail query posts to the same URL with EVENT_ID added.
		map.put("USR_REQ", USER_ID);
		setPostParams(map);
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
			// RET is not checked; the outcome depends only on whether LST exists and parses.
			// Invalid JSON or a missing LST returns null.
			jsonObject = new JSONObject(result).get("LST").toString();
			if (jsonObject == null) {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		java.lang.reflect.Type type = new TypeToken<ArrayList<RedEnvelopeSendInfo>>() {
		}.getType();
		// LST of JSON null gives null; an empty array gives an empty list.
		ArrayList<RedEnvelopeSendInfo> groupers = gson
				.fromJson(jsonObject, type);
		if (groupers == null) {
			groupers = null;
		}
		return groupers;
	}

}
