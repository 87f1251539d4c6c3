/*
 * Downloads the voice file a message refers to and tracks progress through a file-name marker in
 * the message text. The constructor marks the message as in progress with "-i". download runs the
 * work on a thread pool. There, run checks the name and fetches the file unless it already exists,
 * then switches the marker to "-d", saves the message to history and reports through the callback.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.annotation.SuppressLint;

import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.media.Recorder;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.HttpDownloader;
import com.valvalio.youxin.tools.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;

/**
 * 下载消息中的语音
 */
@SuppressLint("HandlerLeak")
public class DownloadVoiceInMsg implements Runnable {

	/**
	 * 文件名字
	 */
	private String mFileName;

	private MessageInfo mMsg;
	private MsgCoreInfo mCore;
	private String mSave_path = Recorder.dirPath;
	private AbsCallback mCallBack;
	private BaseHttpResponse mRespone;

	/**
	 * 语音下载构造
	 * @param msg 
	 * @param c 
	 * @param callback 
	 */
	public DownloadVoiceInMsg(MessageInfo msg, MsgCoreInfo c, AbsCallback callback) {
		mCore = c;
		// Index 5 of mObjs is cast to the file name. A non-String value there throws
		// ClassCastException.
		mFileName = (String) mCore.mObjs.get(5);
		String p = "FN=\"" + mFileName + "\"";
		// p and t differ only in the "-i" added inside the quotes, so "FN=\"abc\"" is paired with
		// "FN=\"abc-i\"".
		String t = "FN=\"" + mFileName + "-i\"";// 正在下载为-i
		msg.replace(p, t);
		mMsg = msg;
		mCallBack = callback;

		// onResponse reports 1 and onError reports 0. Either way, the callback gets the message
		// itself as data.
		mRespone = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				DownloadVoiceInMsg.this.callback(1);
			}

			@Override
			protected void onError(int error, String msg) {
				DownloadVoiceInMsg.this.callback(0);
			}
		};

	}

	/**
	 * 开启一个线程下载
	 */
	public void download() {
		ThreadPoolUtils.execute(this);
	}

	@Override
	public void run() {
		if (mFileName.contains("-")) {// 存在后缀-n
			// A suffixed name is cut at its first hyphen, so "abc-2" becomes "abc" for the check,
			// the download and the markers below.
			mFileName = mFileName.split("-")[0];
		}
		// Empty names, and names that resolve outside the save directory (such as "a/b" or ".."),
		// report 0 before any network call.
		if (!isInSaveDir(mFileName)) {
			callback(0);
			return;
		}
		String p = "FN=\"" + mFileName + "-i\"";

		HttpDownloader down = new HttpDownloader();
		// An existing local file skips the download. The marker update and report below happen in
		// both cases.
		if (!FileUtils.isFileExist(mFileName, mSave_path)) {
			down.downFile("http://" + ProtocolConst.HOST + ":7000/voice/down?md5=" + mFileName + "&st=amr", mSave_path, mFileName);
		}
		String t = "FN=\"" + mFileName + "-d\"";// 替换为-d
		mMsg.replace(p, t);

		DatabaseManager.getInstance().updateHistoryContent(mMsg);
		// Result 1 is handed to mRespone once the name check has passed.
		mRespone.response(1, null);
	}

	/**
	 * 判断文件是否直接位于保存目录下
	 * @param name 
	 * @return 
	 */
	private boolean isInSaveDir(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			File base = new File(mSave_path).getCanonicalFile();
			File f = new File(base, name).getCanonicalFile();
			return base.equals(f.getParentFile());
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * 通过回调接口返回
	 * @param res 
	 */
	private void callback(int res) {
		if (mCallBack != null) {
			mCallBack.onResult(res, mMsg);
		}
	}
}
