/*
 * Sends a cmd=319 POST that removes one member from a group and, when the server answers RET
 * "SUC", brings the app's cached group data in line. delGroupMember stores the three ids in
 * fields, builds the form, registers a response handler and starts the request.
 * dealWithDataAfterResponse later reads those fields, because it receives only the reply text. If
 * the removed user is the requester, the whole group is dropped from all_group, near_list and the
 * near table, and a status 319 packet is queued. Otherwise only that member leaves the cached
 * group, and a status 322 packet is queued.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.GroupData;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.LL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据 cmd = 319，手机与服务器交互，删除群组成员的逻辑
 * 
 */
public class ModifyDeleteGroupMember extends BaseHttpRequest {
	private static final String TAG = ModifyDeleteGroupMember.class.getName();
	/**
	 * Ids from the latest delGroupMember call. dealWithDataAfterResponse compares mSelfId with
	 * mUserId to tell leaving a group apart from removing someone else.
	 */
	private String mSelfId;
	private String mGroupId;
	private String mUserId;

	public ModifyDeleteGroupMember() {
		setRequestType(1);

	}

	/**
	 * 将数据键值对放在map中用post的形式提交,该函数向服务器发送请求
	 * 
	 * @param selfId
	 *            请求者ID
	 * @param groupId
	 *            群组ID
	 * @param userId
	 *            被删除成员的ID
	 * @param callback
	 *            结果回调处理接口
	 * @param successId
	 *            成功标志,回调方法中使用
	 * @param failedId
	 *            失败标志,回调方法中使用
	 * @return 当前请求对象
	 */
	public ModifyDeleteGroupMember delGroupMember(String selfId, String groupId,
			String userId, final AbsCallback callback, final int successId,
			final int failedId) {

		// These must be set before sendRequest so the reply handling sees the ids of this request.
		this.mSelfId = selfId;
		this.mGroupId = groupId;
		this.mUserId = userId;

		Map<String, String> map = new HashMap<String, String>();
		// 填写参数
		map.put("USR_REQ", selfId);
		map.put("GP_ID", groupId);
		map.put("USR_ID", userId);

		setPostParams(map); // 设置post参数

		String url = "http://" + ProtocolConst.HOST2 + ":7500/mod?cmd=319";
		setUrl(url);
		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				// 任何处理结果都会运行如下方法，对返回数据对象进行操作
				ResultCode rc = (ResultCode) data;
				if (callback != null) {
					// A null or empty ERRNO picks successId. A "FAL" reply carrying ERRNO "5"
					// picks failedId. The cast expects the ResultCode built by
					// dealWithDataAfterResponse.
					callback.onResult(
							rc.getERRNO() == null || rc.getERRNO().equals("") ? successId
									: failedId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				// 这里任何出错都会调用这个方法而不是onResponse
				if (callback != null) {
					callback.onResult(failedId, msg);
				}
			}
		};
		setResponse(bsp);

		sendRequest();

		return this;
	}

	/**
	 * 发出请求后对返回的已经转换成字符串的数据进行处理
	 * 
	 * @param result
	 *            已经转换成字符串的回复数据
	 * @return 返回任意数据对象，根据需要使用，这里转换成ResultCode对象返回
	 */
	@Override
	protected Object dealWithDataAfterResponse(String result) {

		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		// 处理发送请求后返回的字符串数据
		String resultCode = null;
		String errCode = null;
		try {
			resultCode = new JSONObject(result).get("RET").toString();

			if ("FAL".equals(resultCode)) {
				errCode = new JSONObject(result).get("ERRNO").toString();
			} else if ("SUC".equals(resultCode)) {
				// The requester removed themselves, so the group is forgotten locally.
				if (mSelfId != null && mSelfId.equals(mUserId)) {
					DataApplication.all_group.remove(mGroupId);
					try {
						GroupData groupData = new GroupData();
						Group g = new Group(mGroupId);
						groupData.setGroup(g);
						groupData.setSelfId(mSelfId);
						groupData.setStatus(319);
						NetService.dataSaver.addPacket(groupData);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String strID = mGroupId;
					int index = 0;
					for (Bean tmpBean : DataApplication.near_list) {
						System.out.println(tmpBean.id);
						// Only a type 2 entry with the group's id matches. The break right after
						// the remove ends the for-each, so iteration never continues over the
						// changed list.
						if ((2 == tmpBean.getType()) && strID.equals(tmpBean.id)) {
							Bean bean = tmpBean;
							DataApplication.near_list.remove(bean);

							try {
								DatabaseManager.getInstance().removeNear(
										mGroupId, mSelfId, 2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						index++;
					}
				} else if (mSelfId != null && !mSelfId.equals(mUserId)) {
					try {
						Group group = DataApplication.all_group.get(mGroupId);
						// A missing group or member count falls back to "0". For example, "3"
						// becomes "2" after the removal, while "0" stays "0" rather than going
						// negative.
						int num = Integer.parseInt(group == null || group.getGrouperNum() == null ? "0"
								: group.getGrouperNum());
						if (group != null) {
							ArrayList<UserInfo> list = group.getGroupers();
							if (list != null) {
								for (UserInfo user : list) {
									if (user.getId().equals(mUserId)) {
										list.remove(user);
										group.setGrouperNum(""
												+ (num > 0 ? num - 1 : 0));
										break;
									}
								}
							}
						}
						
						GroupData groupData = new GroupData();
						Group g = new Group(mGroupId);
						groupData.setGroup(g);
						groupData.setSelfId(mSelfId);
						UserInfo member = new UserInfo();
						member.id = mUserId;
						groupData.setMember(member);
						groupData.setStatus(322);
						NetService.dataSaver.addPacket(groupData);
					} catch (Exception e) {
						e.printStackTrace();
					}
	
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResultCode rc = null;
		// resultCode stays null when the reply lacks RET or is not JSON, and then null is
		// returned.
		if (resultCode == null) {
			rc = null;
		} else {
			rc = new ResultCode(resultCode);
			if (errCode != null)
				rc.setERRNO(errCode);
		}
		return rc;
	}

}
