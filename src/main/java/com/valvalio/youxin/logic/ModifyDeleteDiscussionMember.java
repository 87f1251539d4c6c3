/*
 * Removes a member from a discussion group on the server (cmd 324). Local state changes only when
 * the removed member is the current user. In that case the group leaves the in-memory group map, a
 * status-324 GroupData packet is queued for NetService's data saver, and the group's recent-list
 * entry is dropped in memory and in the database. delDiscussionMember stores the ids before
 * sending, and the callback gets successId or failedId from the ResultCode's ERRNO.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.GroupData;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDeleteDiscussionMember extends BaseHttpRequest {
	private final static String TAG = ModifyDeleteDiscussionMember.class
			.getName();
	private String mGroupId, mUserId;
	private String mSelfId;

	public ModifyDeleteDiscussionMember() {
		super();
		setRequestType(1);
	}

	/**
	 * Returns null if RET cannot be read; otherwise it returns a ResultCode with RET and, for
	 * "FAL", the ERRNO.
	 */
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		String resultCode = null, errCode = null;
		try {
			resultCode = new JSONObject(result).get("RET").toString();
			if ("FAL".equals(resultCode)) {
				errCode = new JSONObject(result).get("ERRNO").toString();
			} else if ("SUC".equals(resultCode) && mSelfId != null
					&& mSelfId.equals(mUserId)) {
				DataApplication.all_group.remove(mGroupId);

				try {
					GroupData gd = new GroupData();
					// The queued Group carries only the id, which is all that is known here.
					Group g = new Group(mGroupId);
					gd.setGroup(g);
					gd.setSelfId(mSelfId);
					gd.setStatus(324);
					NetService.dataSaver.addPacket(gd);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String strID = mGroupId;
				int i = 0;
				for (Bean tmpBean : DataApplication.near_list) {
					System.out.println(tmpBean.id);
					// Discussion-group entries are matched by type 3 and the group id, and the
					// same type is passed to removeNear.
					if (3 == tmpBean.getType() && strID.equals(tmpBean.id)) {
						DataApplication.near_list.remove(tmpBean);
						try {
							DatabaseManager.getInstance().removeNear(mGroupId,
									mSelfId, 3);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Stops iterating right after the removal, so the changed list is not
						// walked any further.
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

	public ModifyDeleteDiscussionMember delDiscussionMember(String selfId,
			final String mDgpId, final String mUserId,
			final AbsCallback callback, final int successId, final int failedId) {

		mSelfId = selfId;
		mGroupId = mDgpId;
		// The parameter shadows the field of the same name, so the field is reached through this.
		this.mUserId = mUserId;

		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", selfId);
		map.put("DGP_ID", mDgpId);
		map.put("USR_ID", mUserId);
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST + ":7500/mod?cmd=324");
		BaseHttpResponse bsp = new BaseHttpResponse() {

			@Override
			protected void onResponse(int rspCode, Object data) {
				ResultCode rc = (ResultCode) data;
				// No ERRNO, as with "SUC" or any RET other than "FAL", means successId.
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
