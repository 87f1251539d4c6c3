/*
 * Publishes a plain text message. send posts UID, NAME, CONTENT and TYPE "0" to the message
 * endpoint and reports the outcome through the callback under the given success or failure id. On
 * a reply, dealWithDataAfterResponse reads RESULT and MID. Unless RESULT is "F", it builds a type
 * "0" ShareMessage from the fields send stored and saves it for the signed-in account.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFdTbTextLogic extends BaseHttpRequest {
	private String mUid;
	private String mName;
	private String mContent;
	public SendFdTbTextLogic(){
		setRequestType(1);
	}
	public void send(String uid, String name, String content, final AbsCallback c, final int sId, final int fId){
		// Kept in fields because the parse step runs later and has no other way to reach the
		// request's values.
		mUid = uid;
		mName = name;
		mContent = content;
		setUrl("http://" + ProtocolConst.HOST + ":7000/circles/message?action=publish");
		Map<String, String> map=new HashMap<String, String>();
		map.put("UID", uid);
		map.put("NAME", name);
		map.put("CONTENT", content);
		map.put("TYPE", "0");
		setPostParams(map);
		BaseHttpResponse bsp=new BaseHttpResponse(){
			@Override
			protected void onResponse(int responseCode, Object data) {
				if(c!=null){
					c.onResult(sId, data);
				}
			}
			@Override
			protected void onError(int error, String msg) {
				if(c!=null){
					c.onResult(fId, null);
				}
			}
		};
		setResponse(bsp);
		sendRequest();
	}
	@Override
	protected ShareMessage dealWithDataAfterResponse(String data) {
		Log.d("SendFdTbTextLogic", "dealWithDataAfterResponse -- " + data);
		String  resultCode= null;
		String  mid= null;
		try {
			resultCode = new JSONObject(data).get("RESULT").toString();
			// If RESULT cannot be read, no message is built. If only MID is missing, the message
			// is saved with a null id.
			if(resultCode.equals("F")) return null;
			mid = new JSONObject(data).get("MID").toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		ShareMessage sm = null;
		if(resultCode != null){
			sm = new ShareMessage();
			sm.setContent(mContent);
			sm.setMid(mid);
			sm.setUname(mName);
			// The timestamp is the device clock at parse time, not a value from the server.
			sm.setTime(new Date().getTime());
			sm.setType("0");
			sm.setUid(mUid);
			DatabaseManager.getInstance().replaceShareMsg(DataApplication.self.getId(), sm);
		}
		return sm;
	}

}
