/*
 * Shares a link together with a preview picture. The background step copies the chosen image into
 * the user's folder under a fresh name and uploads it. onPostExecute then either reports failure
 * or starts the inner request. That request posts a TYPE "2" message carrying the link, its
 * description and the uploaded file name. On a reply it saves a matching ShareMessage locally with
 * the returned MID.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.os.AsyncTask;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FormFile;
import com.valvalio.youxin.tools.HttpUploader;
import com.valvalio.youxin.tools.MD5;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFdTbUrlLogic extends AsyncTask<Object, Object, Boolean>{
	private String mUid;
	private String mName;
	private String mImg;
	private String mDes;
	private String mUrl;
	private String mContent;
	private MD5 md5 = new MD5();
	private AbsCallback mCallBack;
	private int mSucId;
	private int mFId;
	/**
	 * Set only after a successful upload. The publish step reads it for both the IMG parameter and
	 * the local image path.
	 */
	private String mTartgetFile;
	public SendFdTbUrlLogic(String uid, String name, String content, String des, String img, String url, AbsCallback c, int sid, int fid){
		mImg = img;
		mDes = des;
		mUrl = url;
		mUid = uid;
		mName = name;
		mCallBack = c;
		mContent = content;
		mSucId = sid;
		mFId = fid;
	}
	@Override
	protected Boolean doInBackground(Object... arg0) {
		Boolean b = true;
		File f = new File(mImg);
		// A missing picture fails the whole share; no path publishes a link without an image.
		if(f.exists()){
			String fName = "msg_p2g_" + System.currentTimeMillis() + "_" +md5.getMD5Name(f.getName())+ ".png";
			File tF = new File(FileUtils.SDCardRoot + ".YOUXIN" + File.separator + mUid + File.separator + fName);
			// The file is copied byte for byte rather than decoded and re-encoded, yet it still
			// gets a .png name.
			boolean isSuc = FileUtils.copyFile(f, tF);
			if(!isSuc){
				b = false;
			}else{
				final String requestUrl = "http://" + ProtocolConst.HOST + ":7000/picture/up?md5=" + tF.getName();
				Map<String, String> params = new HashMap<String, String>();
				params.put("md5", tF.getName());
				FormFile formfile=new FormFile(tF.getName(), tF, "md5", "application/octet-stream");
				try{
					// A false return or any exception from the upload ends the task with false, so
					// the callback receives the failure id.
					if(!HttpUploader.post(requestUrl, params, formfile)){
						return false;
					}
				}catch(Exception e){
					e.printStackTrace();
					return false;
				}
				mTartgetFile = fName;
			}
		}else{
			b = false;
		}
		return b;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread once the background step ends; only a true result reaches the
		// publish request.
		if(!result){
			if(mCallBack!=null){
				mCallBack.onResult(mFId, null);
			}
		}else{
			new SendImgMsgLogic().send();
		}
	}
	
	private class SendImgMsgLogic extends BaseHttpRequest{
		public SendImgMsgLogic(){
			setRequestType(1);
		}
		public void send(){
			setUrl("http://" + ProtocolConst.HOST + ":7000/circles/message?action=publish");
			Map<String, String> map=new HashMap<String, String>();
			map.put("UID", mUid);
			map.put("NAME", mName);
			map.put("CONTENT", mContent);
			map.put("IMG", mTartgetFile);
			map.put("URL", mUrl);
			map.put("TYPE", "2");
			map.put("DISCRIPTION", mDes);
			setPostParams(map);
			BaseHttpResponse bsp=new BaseHttpResponse(){
				@Override
				protected void onResponse(int responseCode, Object data) {
					if(mCallBack!=null){
						mCallBack.onResult(mSucId, data);
					}
				}
				@Override
				protected void onError(int error, String msg) {
					if(mCallBack!=null){
						mCallBack.onResult(mFId, null);
					}
				}
			};
			setResponse(bsp);
			sendRequest();
		}
		
		@Override
		protected Object dealWithDataAfterResponse(String data) {
			Log.d("SendFdTbUrlLogic", "dealWithDataAfterResponse -- " + data);
			String  resultCode= null;
			String  mid= null;
			try {
				resultCode = new JSONObject(data).get("RESULT").toString();
				// An "F" result returns null without saving. Otherwise the saved message copies
				// the link, description and uploaded name, so the local entry matches what was
				// posted.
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
				sm.setTime(new Date().getTime());
				sm.setType("2");
				sm.setUrl(mUrl);
				sm.setDiscription(mDes);
				sm.setImgpath(mTartgetFile);
				sm.setUid(mUid);
				sm.setUname(mName);
				DatabaseManager.getInstance().replaceShareMsg(DataApplication.self.getId(), sm);
			}
			return sm;
		}
		
	}

}
