/*
 * Uploads a set of local pictures and then publishes a picture message that names them. The
 * background step re-encodes each file as a PNG under the user's folder, uploads it and collects
 * the new file names. onPostExecute then either reports the failure id or starts the inner
 * request. That request joins the names into IMG, posts a TYPE "1" message, and saves a
 * ShareMessage locally with the MID from the reply.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.DisplayUtil;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FormFile;
import com.valvalio.youxin.tools.HttpUploader;
import com.valvalio.youxin.tools.ImageDispose;
import com.valvalio.youxin.tools.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFdTbIMgLogic extends AsyncTask<Object, Object, Boolean>{
	private String[] mImgs;
	private String mUid;
	private String mName;
	private String mContent;
	private MD5 md5 = new MD5();
	private AbsCallback mCallBack;
	private int mSucId;
	private int mFId;
	/**
	 * Names of the uploaded files, in input order. It stays null when no picture was processed,
	 * for example when the input array is empty.
	 */
	private List<String> mTargetFile;
	public SendFdTbIMgLogic(String uid, String name, String content, String[] imgs, AbsCallback c, int sid, int fid){
		mImgs = imgs;
		mUid = uid;
		mName = name;
		mCallBack = c;
		mContent = content;
		mSucId = sid;
		mFId = fid;
	}
	@Override
	protected Boolean doInBackground(Object... arg0) {
		
		// Stops at the first failure: a missing source, a failed save, a failed upload or an
		// exception returns false and skips the publish, even when earlier pictures were already
		// uploaded.
		for(String path : mImgs){
			File f = new File(path);
			if(!f.exists()) return false;
			// The name combines the current milliseconds with an MD5 of the source file name, so
			// picking the same picture again gives a new name unless both picks fall in the same
			// millisecond.
			String fName = "msg_p2g_" + System.currentTimeMillis() + "_" +md5.getMD5Name(f.getName())+ ".png";
			String outPath = FileUtils.SDCardRoot + ".YOUXIN" + File.separator + mUid + File.separator + fName;
			// Decoded with the display width and height, saved as PNG at quality 90, then recycled
			// at once so its pixels are released before the next picture.
			Bitmap b = ImageDispose.readBitMap(path, DisplayUtil.getDisplayWidth(), DisplayUtil.getDisplayHeight());
			boolean isSuc = FileUtils.saveBitmapToPng(b, outPath, 90);
			if(!b.isRecycled()){
				b.recycle();
			}
			if(!isSuc) return false;
			File tF = new File(outPath);
			final String requestUrl = "http://" + ProtocolConst.HOST + ":7000/picture/up?md5=" + tF.getName();
			Map<String, String> params = new HashMap<String, String>();
			params.put("md5", tF.getName());
			FormFile formfile=new FormFile(tF.getName(), tF, "md5", "application/octet-stream");
			try{
				boolean isPost = HttpUploader.post(requestUrl, params, formfile);
				if(!isPost) return false;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			if(null == mTargetFile){
				mTargetFile = new ArrayList<String>();
			}
			Log.d("", "dev -- upload -- " + requestUrl);
			mTargetFile.add(fName);
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread after the loop: false goes straight to the failure id, and true
		// sends the publish request.
		if(!result){
			if(mCallBack!=null){
				mCallBack.onResult(mFId, null);
			}
		}else{
			new SendImgMsgLogic().send();
		}
	}

	private class SendImgMsgLogic extends BaseHttpRequest{
		private String paramImg;
		public SendImgMsgLogic(){
			setRequestType(1);
		}
		public void send(){
			paramImg = "";
			// Joins the names with "|": for ["a.png", "b.png"], paramImg becomes "a.png|b.png".
			// With no uploads it stays the empty string.
			if(mTargetFile!=null){
				for(String p : mTargetFile){
					if("".equals(paramImg)){
						paramImg += p;
					}else{
						paramImg += "|" + p;
					}
				}
			}
			setUrl("http://" + ProtocolConst.HOST + ":7000/circles/message?action=publish");
			Map<String, String> map=new HashMap<String, String>();
			map.put("UID", mUid);
			map.put("NAME", mName);
			map.put("CONTENT", mContent);
			map.put("IMG", paramImg);
			map.put("TYPE", "1");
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
			Log.d("SendFdTbImgLogic", "dealWithDataAfterResponse -- " + data);
			String  resultCode= null;
			String  mid= null;
			try {
				resultCode = new JSONObject(data).get("RESULT").toString();
				// An "F" result returns null and saves nothing. Otherwise paramImg becomes the
				// saved image path, so the local message names the same files that were sent.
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
				sm.setTime(new Date().getTime());
				sm.setType("1");
				sm.setImgpath(paramImg);
				sm.setUid(mUid);
				DatabaseManager.getInstance().replaceShareMsg(DataApplication.self.getId(), sm);
			}
			return sm;
		}
		
	}

}
