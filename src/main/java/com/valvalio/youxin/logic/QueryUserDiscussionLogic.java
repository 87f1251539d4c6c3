/*
 * Fetches the current user's discussion groups and brings memory, the recent-chat list and the
 * local database in line with the reply. query stores the app and user, posts the user id to the
 * cmd=304 endpoint and sends the request. dealWithDataAfterResponse reads those stored fields, so
 * query must run first. Parsing drops every temp group from DataApplication.all_group and the
 * user's rows via GroupDao, then adds each returned group back, copies chat state onto it from
 * near_list and saves it.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.http.entity.DGroup;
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
 * 查询用户讨论组
 */
public class QueryUserDiscussionLogic extends BaseHttpRequest {

	private static final String TAG = QueryUserDiscussionLogic.class
			.getSimpleName();

	private DataApplication mApp;
	private UserInfo mUserInfo;

	public QueryUserDiscussionLogic() {
		setRequestType(1);
	}

	public QueryUserDiscussionLogic query(DataApplication app, UserInfo ui, final AbsCallback callback,
			final int sucessId, final int failedId) {
		mApp = app;
		mUserInfo = ui;

		setUrl("http://" + ProtocolConst.HOST + ":7500/qry?cmd=304");

		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", ui.id);
		setPostParams(map);

		// Unlike the user queries, failure reports failedId with null rather than the error
		// message.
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
		ArrayList<DGroup> groups = null;
		ArrayList<Group> groups1 = null;
		Gson gson = new Gson();
		String groupObject;
		try {
			groupObject = new JSONObject(result).get("LST").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply or a missing LST returns here, before any cache or table is
			// touched.
			return null;
		}
		groups = gson.fromJson(groupObject, new TypeToken<ArrayList<DGroup>>() {
		}.getType());
		if (groups == null) {
			return null;
		}
		groups1 = new ArrayList<Group>();
		GroupDao gpdao = GroupDao.getDBProxy(mApp);
		// Old discussion groups are removed from memory and from the database before the loop, so
		// groups the server no longer lists disappear instead of lingering.
		delDiscFromMem();
		gpdao.delGroup(mUserInfo.getId(), true);
		for (int i = 0; i < groups.size(); i++) {
			DGroup g = groups.get(i);
			final Group g1 = new Group();
			g1.setId(g.getDGP_ID());
			g1.setName(g.getDGP_NAME());
			// Temp plus type 3 is what delDiscFromMem removes and what the near_list match below
			// compares against.
			g1.setTemp(true);
			g1.setType(3);
			groups1.add(g1);
			DataApplication.all_group.put(g1.getId(), g1);
			String strID = g1.getId();
			// index gives set() its position, since the for-each loop has none. For example, if
			// near_list holds a type 3 entry with id "12" at position 4 and group "12" arrives,
			// its last message, time and counters are copied and position 4 is replaced by the new
			// Group. Only the first match is used.
			int index = 0;
			Bean ou = null;
			for (Bean tmpBean : DataApplication.near_list) {
				System.out.println(tmpBean.id);
				if ((g1.getType() == tmpBean.getType())
						&& strID.equals(tmpBean.id)) {
					ou = tmpBean;
					g1.setLast_msg(ou.getLast_msg());
					g1.setTime(ou.getTime());
					g1.setMsgSubType(ou.getMsgSubType());
					g1.setReceiveMsgNo(ou.getReceiveMsgNo());
					g1.setUrgencyMsgNo(ou.getUrgencyMsgNo());
					DataApplication.near_list.set(index, g1);
					break;
				}
				index++;
			}
			gpdao.saveGroup(g1, mUserInfo.getId());
		}
		return groups1;
	}

	// 从内存中移除所有临时讨论组
	private void delDiscFromMem() {
		// Holds the shared map's lock during the scan and removes through the iterator, so the
		// scan can go on past removed keys; only temp groups go.
		synchronized (DataApplication.all_group) {
			Iterator<String> it = DataApplication.all_group.keySet().iterator();
			String k;
			while (it.hasNext()) {
				k = it.next();
				Group g = DataApplication.all_group.get(k);
				if (g.isTemp()) {
					it.remove();
				}
			}
		}
	}
}
