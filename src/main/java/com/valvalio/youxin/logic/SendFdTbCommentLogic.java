/*
 * Publishes a comment on a shared message. send stores the author, text and target message in
 * fields, posts UID, NAME, MID, MUID and CONTENT to the discuss endpoint, and passes the outcome
 * to the callback under the success or failure id. When the server replies,
 * dealWithDataAfterResponse reads RESULT and PID from the JSON, builds a ShareComment from the
 * stored fields and saves it locally for the signed-in account.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFdTbCommentLogic extends BaseHttpRequest {
	private String mUid;
	private String mName;
	private String mContent;
	private ShareMessage mMsg;
	public SendFdTbCommentLogic(){
		setRequestType(1);
	}
	public void send(String uid, String name, ShareMessage sm, String content, final AbsCallback c, final int sId, final int fId){
		mUid = uid;
		mName = name;
		mContent = content;
		// Kept so the parse step can copy this message's id and owner into the local comment, so
		// send must run before any reply is parsed.
		mMsg = sm;
		setUrl("http://" + ProtocolConst.HOST + ":7000/circles/discuss?action=publish");
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", uid );
		map.put("NAME", name);
		map.put("MID", sm.getMid());
		map.put("MUID", sm.getUid());
		map.put("CONTENT", content);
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
	protected ShareComment dealWithDataAfterResponse(String data) {
		Log.d("SendFdTbCommentLogic", "dealWithDataAfterResponse -- " + data);
		String  resultCode= null;
		String  pid= null;
		try {
			resultCode = new JSONObject(data).get("RESULT").toString();
			// An "F" result returns null and nothing is stored. If RESULT cannot be read,
			// resultCode stays null and no comment is built. If only PID is missing, the comment
			// is still saved, with a null id.
			if(resultCode.equals("F")) return null;
			pid = new JSONObject(data).get("PID").toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		ShareComment sc = null;
		if(resultCode != null){
			sc = new ShareComment();
			sc.setCid(pid);
			sc.setMuid(mMsg.getUid());
			sc.setContent(mContent);
			sc.setMid(mMsg.getMid());
			sc.setUid(mUid);
			sc.setUname(mName);
			sc.setTime(new Date().getTime());
			DatabaseManager.getInstance().replaceShareComment(DataApplication.self.getId(), sc);
		}
		return sc;
	}

}
