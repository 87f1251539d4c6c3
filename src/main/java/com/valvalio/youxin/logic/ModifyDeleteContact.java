/*
 * Removes a contact on the server (cmd 314). On "SUC" it drops the user from the in-memory user
 * map and queues a status-2 UserInfoData packet for NetService's data saver. It also removes the
 * user's entry from the recent list, both in memory and in the database. delContact stores the
 * user and self id before sending because the reply parser needs them, and the callback maps the
 * ResultCode's ERRNO to the success or failure id.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.infos.UserInfoData;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDeleteContact extends BaseHttpRequest {
	private final static String TAG = ModifyDeleteContact.class.getName();
	/**
	 * Held from delContact until the reply is parsed; one instance handles one deletion at a time.
	 */
	private UserInfo mDelUser;
	private String mSelfId;

	public ModifyDeleteContact() {
		super();
		setRequestType(1);
	}

	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		String resultCode = null, errCode = null;
		try {
			resultCode = new JSONObject(result).get("RET").toString();
			if (resultCode.equals("FAL")) {
				errCode = new JSONObject(result).get("ERRNO").toString();
			} else if (resultCode.equals("SUC")) {
				DataApplication.all_user.remove(mDelUser.id);

				// Wrapped so that a failure to queue the packet does not stop the recent-list
				// cleanup below.
				try {
					UserInfoData fd = new UserInfoData();
					fd.setSelfId(mSelfId);
					fd.setUserInfo(mDelUser);
					fd.setStatus(2);
					NetService.dataSaver.addPacket(fd);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String strID = mDelUser.id;
				int type = mDelUser.getType();
				int i = 0;
				// An entry matches only when both its type and its id equal the deleted user's;
				// only the first match is removed.
				for (Bean tmpBean : DataApplication.near_list) {
					System.out.println(tmpBean.id);
					if (type == tmpBean.getType()
							&& strID.equals(tmpBean.id)) {
						DataApplication.near_list.remove(tmpBean);
						try {
							DatabaseManager.getInstance().removeNear(mDelUser.id, mSelfId,
									1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Leaves the for-each loop right after the removal, so the iterator is not
						// advanced over the list it just changed.
						break;
					}
					i++;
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

	public ModifyDeleteContact delContact(String selfId, final UserInfo delUser,
			final AbsCallback callback, final int successId, final int failedId) {

		mSelfId = selfId;
		mDelUser = delUser;

		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", mSelfId);
		map.put("USR_ID", mDelUser.getId());
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST + ":7500/mod?cmd=314");
		BaseHttpResponse bsp = new BaseHttpResponse() {

			@Override
			protected void onResponse(int rspCode, Object data) {
				ResultCode rc = (ResultCode) data;
				// A reply without ERRNO, as for "SUC", yields successId.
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
