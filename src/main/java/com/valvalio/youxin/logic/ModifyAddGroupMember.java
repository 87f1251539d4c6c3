/*
 * Adds users to a regular group: posts GP_ID with the '|'-joined user ids to cmd 318. On "SUC" it
 * adds the number of ids to the cached group's member count. addContact fills the fields before
 * sending, since the reply parser needs them. The callback receives successId when the parsed
 * ResultCode has no ERRNO, and failedId otherwise.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Group;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAddGroupMember extends BaseHttpRequest {
	private final static String TAG = ModifyAddGroupMember.class
			.getName();
	private String mGroupId,mUserIds;

	public ModifyAddGroupMember() {
		super();
		setRequestType(1);
	}

	/**
	 * Returns null when RET cannot be read; otherwise it returns a ResultCode holding RET and, for
	 * "FAL", the ERRNO value.
	 */
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		String resultCode = null, errCode = null;
		try {
			resultCode = new JSONObject(result).get("RET").toString();
			if (resultCode.equals("FAL")) {
				errCode = new JSONObject(result).get("ERRNO").toString();
			} else if ("SUC".equals(resultCode)) {
				Group group = DataApplication.all_group.get(mGroupId);
				if (group != null) {
					// Example: a cached count of "10" with ids "a|b|c" gives 3 pieces and a new
					// count of "13"; a group missing from all_group is skipped.
					String[] uids = mUserIds.split("\\|");
					group.setGrouperNum(String.valueOf(Integer.parseInt(group
							.getGrouperNum()) + uids.length));
				}
				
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

	public ModifyAddGroupMember addContact(String userIds,String selfId, final String gpId, final AbsCallback callback, final int successId,
			final int failedId) {
		
		mGroupId=gpId;
		mUserIds=userIds;

		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfId);
		map.put("GP_ID", gpId);
		map.put("USR_ID", userIds);
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST + ":7500/mod?cmd=318");
		BaseHttpResponse bsp = new BaseHttpResponse() {

			@Override
			protected void onResponse(int rspCode, Object data) {
				ResultCode rc = (ResultCode) data;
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
