/*
 * Posts a form request that creates a red envelope, then parses the JSON reply into an event id
 * plus a list of detail entries. create fills the parameters and the URL. It sets a response
 * object that maps success and failure to the caller's ids, then sends. dealWithDataAfterResponse
 * overrides the base class's hook for turning the reply text into the result object.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.http.entity.RedEnvelopeDetailArr;
import com.valvalio.http.entity.RedEnvelopeDetailNew;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRedEnvelopeLogic extends BaseHttpRequest
{
	private static final String TAG = CreateRedEnvelopeLogic.class
			.getSimpleName();

	/**
	 * 构造函数
	 */
	public CreateRedEnvelopeLogic()
	{
		setRequestType(1);
	}

	/**
	 * 发红包操作
	 * @param USR_REQ
	 * @param OBJ_TYPE
	 * @param OBJ_ID
	 * @param CONTENT
	 * @param PACKAGE_NUM
	 * @param TOTAL_MONEY
	 * @param RANGE
	 * @param callback
	 * @param sucessId
	 * @param failedId
	 * @return
	 */
	public CreateRedEnvelopeLogic create(final String USR_REQ,
			final String OBJ_TYPE, final String OBJ_ID, final String CONTENT,
			final String PACKAGE_NUM, final String TOTAL_MONEY, String RANGE,
			final AbsCallback callback, final int sucessId, final int failedId)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", USR_REQ);
		map.put("OBJ_TYPE", OBJ_TYPE);
		map.put("OBJ_ID", OBJ_ID);
		map.put("CONTENT", CONTENT);
		map.put("PACKAGE_NUM", PACKAGE_NUM);
		map.put("TOTAL_MONEY", TOTAL_MONEY);
		// With TOTAL_MONEY "50", RANGE "" or "0" gives "1|50", and RANGE "3" gives "3|50". A null
		// RANGE takes the else branch and gives "null|50".
		if (null != RANGE && (RANGE.equals("") || RANGE.equals("0")))
		{
			map.put("RANGE", "1" + "|" + TOTAL_MONEY);
		}
		else
		{
			map.put("RANGE", RANGE + "|" + TOTAL_MONEY);
		}

		setPostParams(map);

		setUrl("http://" + ProtocolConst.HOST + ":7500/third?cmd=341");

		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data)
			{
				// Success passes the parsed object, which may be null, under sucessId. Errors pass
				// the message text under failedId.
				if (callback != null) callback.onResult(sucessId, data);
			}

			@Override
			protected void onError(int error, String msg)
			{
				if (callback != null) callback.onResult(failedId, msg);
			}
		};
		setResponse(bsp);
		sendRequest();
		return this;
	}

	@Override
	protected Object dealWithDataAfterResponse(String result)
	{
		RedEnvelopeDetailArr arr = null;
		LL.d(TAG, "dealWithDataAfterResponse ------------- result = "
				+ result);

		// Each unreadable case returns null: an empty reply, JSON that does not parse, a RET other
		// than "SUC", or no EVENT_ID.
		if (null == result || result.equals("")) return arr;
		JSONObject jsobj = null;
		String res = null;
		try
		{
			jsobj = new JSONObject(result);
			res = jsobj.get("RET").toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// If parsing failed, res is still null, so this return happens before jsobj is used.
		if (null == res || !res.equals("SUC")) return arr;

		String event_id = null;
		if (!jsobj.isNull("EVENT_ID"))
		{
			try
			{
				event_id = jsobj.get("EVENT_ID").toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return arr;
			}
		}
		if (null == event_id) return arr;

		Gson gson = new Gson();
		// 赋值lst
		if (!jsobj.isNull("LST"))
		{
			try
			{
				ArrayList<RedEnvelopeDetailNew> lst = gson.fromJson(
						jsobj.getString("LST").toString(),
						new TypeToken<ArrayList<RedEnvelopeDetailNew>>() {
						}.getType());
				arr = new RedEnvelopeDetailArr(event_id, lst);
			}
			catch (JsonSyntaxException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return arr;
	}

}
