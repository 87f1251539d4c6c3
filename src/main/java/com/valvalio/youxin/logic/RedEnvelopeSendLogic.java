/*
 * Posts a send request for a red-envelope event (cmd 341 with IF_SEND set) and reduces the reply
 * to a plain success marker. create sets the params and a handler that forwards the result or the
 * error message to the callback, and sends. dealWithDataAfterResponse returns a non-null object
 * only when RET is "SUC".
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelopeSendLogic extends BaseHttpRequest {
	private static final String TAG = RedEnvelopeSendLogic.class
			.getSimpleName();

	public RedEnvelopeSendLogic() {

		setRequestType(1);
	}

	public RedEnvelopeSendLogic create(String selfId, String eventid,
			final AbsCallback callback, final int sucessId, final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfId);
		map.put("EVENT_ID", eventid);
		// IF_SEND "1" is what separates this request from the detail query, which sends the same
		// USR_REQ and EVENT_ID to the same URL.
		map.put("IF_SEND", "1");
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST + ":7500/third?cmd=341");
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
		// Stays null unless RET equals "SUC". A bare Object then serves as a non-null success flag
		// that carries no content.
		Object o = null;
		LL.d(TAG,
				"dealWithDataAfterResponse ------------- result = " + result);
		// A null or empty body, invalid JSON or a missing RET all end with null.
		if (result != null && !result.equals("")) {
			JSONObject jsobj = null;
			String res = null;
			try {
				jsobj = new JSONObject(result);
				res = jsobj.get("RET").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (res != null && res.equals("SUC")) {
				o = new Object();
			}

		}
		return o;
	}

}
