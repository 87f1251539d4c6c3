/*
 * Copies the image referenced by a chat message into a folder under external storage. The image
 * name comes from element 2 of the core's mObjs. Depending on the message, the file is a full path
 * containing /.YOUXIN/, a file in the user's own folder under .YOUXIN, or, for others' messages,
 * the ImageLoader disc-cache file for the download URL. Local paths must resolve inside .YOUXIN
 * before anything is copied.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.os.Environment;

import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class SaveImgInMsgLogic {

	private MessageInfo mMsg;
	private MsgCoreInfo mCore;

	public SaveImgInMsgLogic(MessageInfo msg, MsgCoreInfo core) {
		super();
		this.mCore = core;
		this.mMsg = msg;
	}

	public boolean save(String path) {
		boolean saved = false;
		if (mCore != null && mMsg != null) {
			boolean isSelf = mMsg.isSelfInfo();
			String md5 = (String) mCore.mObjs.get(2);
			String filePath;
			if (isSelf) {
				filePath = FileUtils.SDCardRoot + ".YOUXIN" + File.separator
						+ DataApplication.self.getId() + File.separator + md5;
			} else {
				// For messages from others this URL serves only as the disc-cache key looked up
				// below.
				filePath = "http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + md5;
			}
			File pic;
			File baseDir = new File(FileUtils.SDCardRoot + ".YOUXIN");
			// This check comes before isSelf, so a stored full path is used whoever sent the
			// message.
			if (md5.contains("/.YOUXIN/")) {
				pic = new File(md5);
				if (!isInside(baseDir, pic)) {
					return saved;
				}
			} else if (isSelf) {
				pic = new File(filePath);
				if (!isInside(baseDir, pic)) {
					return saved;
				}
			} else {
				// The cache may return a file that was never downloaded; the exists check below
				// covers that.
				pic = ImageLoader.getInstance().getDiscCache().get(filePath);
			}
			if (pic.exists()) {
				File dir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + path);
				if (!dir.exists()) {
					// mkdir creates only the last level of the path.
					dir.mkdir();
				}
				// The copy keeps the source file's name.
				File tar = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ path
						+ File.separator + pic.getName());
				saved = FileUtils.copyFile(pic, tar);
			}
		}
		return saved;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
	 * as ".YOUXIN2" from counting as inside; an IOException counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
