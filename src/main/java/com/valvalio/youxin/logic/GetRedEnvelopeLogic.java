/*
 * Opens a red envelope for a user. get pulls out the event id, posts it with the user id, and
 * routes the parsed reply or error text to the caller's ids. dealWithDataAfterResponse builds a
 * map with "N" for the amount and "C" for the text. Two known error codes give an amount of -1
 * with a fixed message, and other cases give null.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.youxin.tools.LL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRedEnvelopeLogic extends BaseHttpRequest
{
	private static final String TAG = GetRedEnvelopeLogic.class
			.getSimpleName();

	public GetRedEnvelopeLogic()
	{
		setRequestType(1);
	}

	/**
	 * 拆红包操作
	 * @param USR_ID
	 * @param EVENT_ID
	 * @param callback
	 * @param sucessId
	 * @param failedId
	 * @return
	 */
	public GetRedEnvelopeLogic get(final String USR_ID, final String EVENT_ID,
			final AbsCallback callback, final int sucessId, final int failedId)
	{
		// 取"EVENT_ID="之后的部分作为EVENT_ID号码
		String event = EVENT_ID.substring(EVENT_ID.indexOf("EVENT_ID=") + 9,
				EVENT_ID.length());

		// The event id is whatever follows the first "EVENT_ID=", so "a?EVENT_ID=77" gives "77".
		// Without that marker, indexOf gives -1, and the cut starts at index 8.
		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_ID", USR_ID);
		map.put("EVENT_ID", event);
		setPostParams(map);

		setUrl("http://" + ProtocolConst.HOST + ":7500/third?cmd=341");
		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data)
			{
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
		Map<String, String> map = null;
		LL.d(TAG, "dealWithDataAfterResponse ------------- result = "
				+ result);
		if (null == result || result.equals("")) return map;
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

		// Only a missing or unparseable RET stops here. The RET value itself is never compared.
		if (null == res) return map;

		map = new HashMap<String, String>();
		String number = null;
		String content = null;
		try
		{
			// If AMOUNT is missing, CONTENT is not read. If either is missing, the error branch
			// runs.
			number = jsobj.getString("AMOUNT").toString();
			content = jsobj.getString("CONTENT").toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (null != number && null != content)
		{
			// AMOUNT "1.5" and CONTENT "hi" give N=1.5 and C=hi.
			map.put("N", number);
			map.put("C", content);
		}
		else
		{
			String err = null;
			try
			{
				err = jsobj.getString("ERROR").toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// ERROR "3" gives N=-1 with the already-taken text, and "5" gives N=-1 with the
			// all-gone text. Any other or missing ERROR returns null.
			if (null != err && "3".equals(err))
			{
				map.put("N", "-1");
				map.put("C", "红包已抢过，不能再抢了~");
			}
			else if (null != err && "5".equals(err))
			{
				map.put("N", "-1");
				map.put("C", "很可惜~,红包已经抢光");
			}
			else
			{
				map = null;
			}
		}
		return map;
	}
}
