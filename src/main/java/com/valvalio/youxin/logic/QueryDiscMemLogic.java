/*
 * Fetches the member list of one discussion group over HTTP and rebuilds that group's cached
 * member list from the reply. query stores the group id and requesting user, posts USR_REQ and
 * DGP_ID to command 309 and sends the request. dealWithDataAfterResponse reads the LST array into
 * DGroupMember records and refills the group held in DataApplication.all_group. It then queues a
 * GroupData packet on NetService.dataSaver. The parse step reads fields that only query sets, so
 * query must run first on an instance.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.GroupData;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.http.entity.DGroupMember;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDiscMemLogic extends BaseHttpRequest {

	private static final String TAG = QueryDiscMemLogic.class.getSimpleName();

	public QueryDiscMemLogic() {
		setRequestType(1);
	}

	private String mGid;
	private GroupDao mGpDao;
	private UserInfo mUi;

	/**
	 * Returns this so the caller can keep the request object; with a null callback both outcomes
	 * are silently dropped.
	 */
	public QueryDiscMemLogic query(GroupDao gpdao, final String gid, final UserInfo self,
	        final AbsCallback callback, final int successId, final int failedId) {
		this.mGid = gid;
		this.mGpDao = gpdao;
		this.mUi = self;
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", self.id);
		map.put("DGP_ID", gid);
		setPostParams(map);
		setUrl("http://" + ProtocolConst.HOST2 + ":7500/qry?cmd=309");
		
		// Results are tagged with caller-chosen ids: onResponse data goes out under successId,
		// error text under failedId.
		BaseHttpResponse bsp = new BaseHttpResponse() {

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
		setResponse(bsp);
		sendRequest();
		return this;
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		Gson gson = new Gson();
		// Stays null when the body is not JSON or has no LST key, because the exception is only
		// printed; the method then returns null before touching any state.
		String jsonObject = null;
		try {
			JSONObject obj = new JSONObject(result);
			jsonObject = obj.get("LST").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject == null) {
			return null;
		}

		ArrayList<DGroupMember> groupers = gson.fromJson(jsonObject,
		        new TypeToken<ArrayList<DGroupMember>>() {
		        }.getType());

		// The group must already be cached under mGid; if it is not, the reply is discarded and
		// nothing is stored.
		Group group = DataApplication.all_group.get(mGid);
		if (group == null || groupers == null)
			return null;

		// Clearing first means the cached group ends with exactly the members in this reply, in
		// reply order.
		group.getGroupers().clear();

		for (int i = 0; i < groupers.size(); i++) {
			DGroupMember gmp = groupers.get(i);
			UserInfo u = new UserInfo();
			u.setId(gmp.getUSR_ID());
			// AVATAR arrives as text and is parsed to an int head id; a non-numeric value throws
			// NumberFormatException out of this method.
			u.setHeadID(Integer.parseInt(gmp.getAVATAR()));
			u.setEmail(gmp.getEMAIL());
			u.setName(gmp.getUSR_NAME());
			u.setLoginName(gmp.getUSR_ACC());
			u.setSex(gmp.getSEX());

			u.setMobile(gmp.getMPHONE());//  mobile phone
			u.setTelphone(gmp.getTEL());// extension code

			u.setDeptId(gmp.getDEPT_ID());
			u.setDeptName(gmp.getDEPT_NAME());
			u.setBirthday(gmp.getBIRTHDAY());
			u.setMood(gmp.getSIGN());
			u.setSortKey(CommonUtil.toSpell(gmp.getUSR_NAME()));

			group.getGroupers().add(u);

		}

		// The updated group is queued as a GroupData packet tagged with the requesting user's id
		// from query and status 328.
		GroupData groupData = new GroupData();
		groupData.setGroup(group);
		groupData.setSelfId(mUi.getId());
		groupData.setStatus(328);
		NetService.dataSaver.addPacket(groupData);
		// The returned group is the same instance kept in all_group, so callers see the refilled
		// member list there too.
		return group;
	}

}
