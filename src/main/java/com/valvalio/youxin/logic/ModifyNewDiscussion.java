/*
 * Sends a cmd=321 POST that creates a discussion group and, on RET "SUC", builds a Group for it.
 * The Group is put in DataApplication.all_group and saved through GroupDao. create keeps the app,
 * requester id and name in fields, because dealWithDataAfterResponse gets only the reply text. The
 * Group it returns becomes the data handed to the callback.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Group;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据 cmd = 321，手机与服务器交互，创建讨论组的逻辑
 * 
 */
public class ModifyNewDiscussion extends BaseHttpRequest {
	private static final String TAG = ModifyNewDiscussion.class.getName();
	/**
	 * Kept for GroupDao.getDBProxy when the reply arrives, along with selfId and dgp_name, which
	 * name and own the new group.
	 */
	private DataApplication mApp;
	private String selfId;
	private String dgp_name;

	public ModifyNewDiscussion() {
		setRequestType(1);
	}

	/**
	 * 将数据键值对放在map中用post的形式提交,该函数向服务器发送请求
	 * 
	 * @param app
	 *            应用对象
	 * @param selfId
	 *            创建者ID
	 * @param userId
	 *            用户ID
	 * @param dgp_name
	 *            讨论组名称
	 * @param callback
	 *            结果回调处理接口
	 * @param successId
	 *            成功标志,回调方法中使用
	 * @param failedId
	 *            失败标志,回调方法中使用
	 * @return 当前请求对象
	 */
	public ModifyNewDiscussion create(DataApplication app, String selfId,
			String userId, String dgp_name, final AbsCallback callback,
			final int successId, final int failedId) {

		// All three fields must be assigned before sendRequest so the reply handling uses this
		// request's values.
		this.dgp_name = dgp_name;
		mApp = app;
		this.selfId = selfId;

		Map<String, String> map = new HashMap<String, String>();
		// 填写参数
		map.put("USR_REQ", selfId);
		map.put("DGP_NAME", dgp_name);

		setPostParams(map); // 设置post参数

		String url = "http://" + ProtocolConst.HOST2 + ":7500/mod?cmd=321";
		setUrl(url);
		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				// 任何处理结果都会运行如下方法，对返回数据对象进行操作
				if (callback != null) {
					// successId is reported for every reply. A "FAL" reply arrives with null data,
					// so callers must test the data for null.
					callback.onResult(successId, data);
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
	 * @return 返回任意数据对象，根据需要使用，这里转换成Group对象返回
	 */
	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		Group group = null;
		// 处理发送请求后返回的字符串数据
		try {
			String res = new JSONObject(result).get("RET").toString();
			if (res != null && "SUC".equals(res)) {
				// The server-assigned id from DGP_ID becomes both the Group id and the all_group
				// key.
				String _id = new JSONObject(result).get("DGP_ID").toString();
				group = new Group();
				group.setId(_id);
				group.setName(dgp_name);
				// Discussion groups are marked temporary and given type 3, unlike the type 2
				// groups made by cmd 315.
				group.setTemp(true);
				group.setType(3);
				
				
				DataApplication.all_group.put(_id, group);
				
				GroupDao.getDBProxy(mApp).saveGroup(group, selfId);
			} else if (res != null && !"FAL".equals(res)) {
				group = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null unless RET was "SUC" and DGP_ID could be read.
		return group;
	}

}
