/*
 * Sends a cmd=317 POST that changes a group's note and reports the result through the caller's
 * callback without touching local state. modifyNote posts USR_REQ, GP_ID and GP_NOTE, installs a
 * handler and starts the request. The reply text is turned into a ResultCode by
 * dealWithDataAfterResponse, whose ERRNO decides between successId and failedId.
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

/**
 * 根据 cmd = 317，手机与服务器交互，修改群组备注的逻辑
 * 
 */
public class ModifyGroupInfo extends BaseHttpRequest {
	private static final String TAG = ModifyGroupInfo.class.getName();

	public ModifyGroupInfo() {
		setRequestType(1);

	}

	
	/**
	 * 将数据键值对放在map中用post的形式提交,该函数向服务器发送请求
	 * 
	 * @param selfId
	 *            请求者ID
	 * @param groupId
	 *            群组ID
	 * @param note
	 *            群组备注
	 * @param callback
	 *            结果回调处理接口
	 * @param successId
	 *            成功标志,回调方法中使用
	 * @param failedId
	 *            失败标志,回调方法中使用
	 * @return 当前请求对象
	 */
	public ModifyGroupInfo modifyNote(String selfId,
			String groupId, String note,
			final AbsCallback callback, final int successId, final int failedId) {
		Map<String, String> map = new HashMap<String, String>();
		// 填写参数
		map.put("USR_REQ", selfId); 						// 请求者
		map.put("GP_ID", groupId);
		map.put("GP_NOTE", note);
		
		setPostParams(map); // 设置post参数

		String url = "http://" + ProtocolConst.HOST2 + ":7500/mod?cmd=317";
		setUrl(url);
		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				// 任何处理结果都会运行如下方法，对返回数据对象进行操作
				ResultCode rc = (ResultCode) data;
				if (callback != null) {
					// A null or empty ERRNO selects successId. A reply such as
					// {"RET":"FAL","ERRNO":"7"} selects failedId and passes the ResultCode along.
					callback.onResult(rc.getERRNO() == null
							|| rc.getERRNO().equals("") ? successId : failedId,
							data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				// 这里任何出错都会调用这个方法而不是onResponse
				if (callback != null) {
					// Errors deliver the message text, not a ResultCode, under failedId.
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

			// ERRNO is looked up only when RET is "FAL"; a "FAL" reply without ERRNO throws
			// JSONException and leaves errCode null.
			if (resultCode.equals("FAL")) {
				errCode = new JSONObject(result).get("ERRNO").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResultCode rc = null;
		// A reply that is not JSON or lacks RET yields null here.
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
