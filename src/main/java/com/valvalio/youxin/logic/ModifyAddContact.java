/*
 * Sends an add-contact request with the requester and contact ids. On a "SUC" reply it puts the
 * contact into the in-memory user map and queues a UserInfoData packet for NetService's data
 * saver. addContact stores the contact and self id before sending, because
 * dealWithDataAfterResponse reads them when the reply arrives. The response handler then maps the
 * parsed ResultCode to the caller's success or failure id.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.infos.UserInfoData;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAddContact extends BaseHttpRequest {
	private final static String TAG = ModifyAddContact.class.getName();

	/**
	 * Set by addContact and read when the reply is parsed, so one instance serves one request at a
	 * time.
	 */
	private UserInfo contact = null;
	private String mSelfID = null;

	public ModifyAddContact() {
		super();
		setRequestType(1);
	}

	/**
	 * Parses the JSON reply into a ResultCode: "FAL" carries the ERRNO value, "SUC" updates local
	 * state, and any other RET is returned without ERRNO. If RET is missing or the body is not
	 * JSON, the exception is printed and null is returned.
	 */
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		String resultCode = null, errCode = null;
		try {
			JSONObject data = new JSONObject(result);
			resultCode = data.get("RET").toString();
			if ("FAL".equals(resultCode)) {
				errCode = new JSONObject(result).get("ERRNO").toString();
			} else if ("SUC".equals(resultCode)) {

				// Cached under the contact's own id.
				DataApplication.all_user.put(contact.getId(), contact);

				UserInfoData fd = new UserInfoData();
				fd.setUserInfo(contact);
				fd.setSelfId(mSelfID);
				fd.setStatus(300);
				NetService.dataSaver.addPacket(fd);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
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

	public ModifyAddContact addContact(String selfID, final UserInfo contact,
			final AbsCallback callback, final int successId,
			final int failedId) {

		this.contact = contact;
		this.mSelfID = selfID;

		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfID);
		map.put("USR_ID", contact.getId());

		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST + ":7500/mod?cmd=313");
		BaseHttpResponse bsp = new BaseHttpResponse() {

			@Override
			protected void onResponse(int rspCode, Object data) {
				ResultCode rc = (ResultCode) data;
				if (callback != null) {
					// Success means ERRNO is null or empty; ERRNO is only set for "FAL", so
					// {"RET":"SUC"} gives successId and {"RET":"FAL","ERRNO":"x"} gives failedId.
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
