/*
 * Sends a group deletion request with the requester id and the group id to cmd 316 and reports the
 * outcome through the callback. Unlike the other requests here it touches no local cache, so it
 * keeps no fields between sending and parsing. The reply's RET and, for "FAL", its ERRNO become a
 * ResultCode, and the ERRNO decides between successId and failedId.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDeleteGroup extends BaseHttpRequest {
	private final static String TAG = ModifyDeleteGroup.class.getName();

	public ModifyDeleteGroup() {
		super();
		setRequestType(1);
	}

	/**
	 * A missing RET or a non-JSON body is printed and yields null.
	 */
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		String resultCode = null, errCode = null;
		try {
			resultCode = new JSONObject(result).get("RET").toString();
			if (resultCode.equals("FAL")) {
				errCode = new JSONObject(result).get("ERRNO").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResultCode rc;
		if (resultCode == null) {
			rc = null;
		} else {
			rc = new ResultCode(resultCode);
			if (errCode != null) {
				rc.setERRNO(errCode);
			}
		}
		return rc;
	}

	public ModifyDeleteGroup addContact(String selfID, final String gpId,
			final AbsCallback callback, final int successId, final int failedId) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfID);
		map.put("GP_ID", gpId);

		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST + ":7500/mod?cmd=316");
		BaseHttpResponse bsp = new BaseHttpResponse() {

			@Override
			protected void onResponse(int rspCode, Object data) {
				ResultCode rc = (ResultCode) data;
				// Any RET other than "FAL" leaves ERRNO unset and selects successId.
				if (callback != null) {
					callback.onResult(rc.getERRNO() == null
							|| rc.getERRNO().equals("") ? successId : failedId,
							data);
				}
			}

			@Override
			protected void onError(int errCode, String content) {
				if (callback != null) {
					callback.onResult(failedId, content);
				}
			}
		};
		setResponse(bsp);
		sendRequest();
		return this;
	}
}
