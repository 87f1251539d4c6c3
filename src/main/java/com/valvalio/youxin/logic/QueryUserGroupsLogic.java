/*
 * Fetches the groups the current user belongs to and brings memory, the recent-chat list and the
 * local database in line with the reply. query stores the app and user, posts the user id to the
 * cmd=303 endpoint and sends the request. dealWithDataAfterResponse needs those stored fields, so
 * query must come first. Parsing removes every non-temp group from DataApplication.all_group and
 * calls GroupDao.delGroup with false, where the discussion query passes true. It then rebuilds
 * each group with its notice, admin and member count and saves it.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.http.entity.HGroup;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户群组查询
 */
public class QueryUserGroupsLogic extends BaseHttpRequest {

	private static final String TAG = QueryUserGroupsLogic.class.getSimpleName();
	
	private DataApplication mApp;
	private UserInfo mUserInfo;

	public QueryUserGroupsLogic() {
		setRequestType(1);
	}

	public QueryUserGroupsLogic query(DataApplication app, UserInfo ui, final AbsCallback callback,
			final int sucessId, final int failedId) {
		mApp = app;
		mUserInfo = ui;

		setUrl("http://" + ProtocolConst.HOST + ":7500/qry?cmd=303");
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", ui.id);
		setPostParams(map);
		

		// Failure reports failedId with null and drops the error message; a null callback ignores
		// both outcomes.
		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				if(callback != null) {
					callback.onResult(sucessId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if(callback != null) {
					callback.onResult(failedId, null);
				}
			}
		};
		super.setResponse(bsp);
		super.sendRequest();
		return this;
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		ArrayList<HGroup> groups = null;
		ArrayList<Group> groups1 = null;
		Gson gson = new Gson();
		String groupObject;
		try {
			groupObject = new JSONObject(result).get("LST").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning here on bad JSON or a missing LST keeps the existing groups in memory and
			// in the database.
			return null;
		}
		groups = gson.fromJson(groupObject, new TypeToken<ArrayList<HGroup>>() {
		}.getType());
		if (groups == null) {
			return null;
		}
		groups1 = new ArrayList<Group>();
		GroupDao gpdao = GroupDao.getDBProxy(mApp);
		// Clearing before the loop means a group the server drops also leaves memory and storage;
		// temp discussion groups survive this step.
		delDiscFromMem();
		gpdao.delGroup(mUserInfo.getId(), false);
		for (int i = 0; i < groups.size(); i++) {
			HGroup g = groups.get(i);
			final Group p = new Group();
			p.setId(g.getGP_ID());
			p.setName(g.getGP_NAME());
			p.setNotice(g.getGP_NOTE());
			p.setTemp(false);
			// Non-temp and type 2 separate these groups from discussion groups; the type must
			// equal a near_list entry's type for the chat state to carry over.
			p.setType(2);
			p.setAdminId(g.getUSR_ID());
			p.setAdminName(g.getGPM_NAME());
			p.setGrouperNum(g.getGPM_NUM());
			groups1.add(p);
			DataApplication.all_group.put(p.id, p);
			String strID = p.getId();
			// Walks near_list for an entry with the same type and id, for example type 2 and id
			// "7" at position 0. It copies that entry's last message, time, subtype and counters
			// onto the new Group and puts the Group in its place at the same position.
			int index = 0;
			Bean ou = null;
			for (Bean tmpBean : DataApplication.near_list) {
				System.out.println(tmpBean.id);
				if ((p.getType() == tmpBean.getType())
						&& strID.equals(tmpBean.id)) {
					ou = tmpBean;
					p.setLast_msg(ou.getLast_msg());
					p.setTime(ou.getTime());
					p.setMsgSubType(ou.getMsgSubType());
					p.setReceiveMsgNo(ou.getReceiveMsgNo());
					p.setUrgencyMsgNo(ou.getUrgencyMsgNo());
					DataApplication.near_list.set(index, p);
					break;
				}
				index++;
			}
			// Saved per group under the current user's id once the chat state has been copied, so
			// the stored row carries it too.
			gpdao.saveGroup(p, mUserInfo.getId());
		}
		return groups1;
	}

	// 从内存中移除所有非临时群组
	private void delDiscFromMem() {
		// Holds the shared map's lock during the scan and removes through the iterator, deleting
		// only non-temp groups; discussion groups stay.
		synchronized (DataApplication.all_group) {
			Iterator<String> it = DataApplication.all_group.keySet().iterator();
			String k;
			while (it.hasNext()) {
				k = it.next();
				Group g = DataApplication.all_group.get(k);
				if (!g.isTemp()) {
					it.remove();
				}
			}
		}
	}

}
