/*
 * Serves image URIs routed to getStreamFromOtherSource by caching face pictures on external
 * storage. The URI is split on hyphens, and parts 2 and 3 form the file name. A missing file is
 * fetched from the server and written to the head directory first. The returned stream is then
 * read from the stored file.
 */
package com.valvalio.youxin.logic;

import android.content.Context;
import android.os.Environment;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.tools.FileUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络Http下载
 */
public class FaceHttpDownloader extends BaseImageDownloader {

	public FaceHttpDownloader(Context context) {
		super(context);
	}

	/** 
	 * {@inheritDoc}
	 *
	 * @Description: android图片第一次保存，下次从SD卡读取，提高速度
	 */
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		// imageUri参数形式，app-client-Face-id-1.png；进行修改
		String str[] = imageUri.split("-");
		// "app-client-Face-id-1.png" splits into five parts, and parts 2 and 3 give
		// "Face_id.jpeg". Fewer than five parts raise IOException.
		if (str.length < 5)
			throw new IOException("ming ");
		File file = new File(FileUtils.SDCardRoot + ProtocolConst.HEAD_PATH + File.separator + str[2] + "_" + str[3]
				+ ".jpeg");
		InputStream ip = null;
		if (!file.exists()) {
			ip = getStreamFromNetwork("http://" + ProtocolConst.HOST + ":7000/fileserver/image/" + str[2] + "_" + str[3] + ".jpeg",
					extra);
			if (ip == null)
				throw new IOException("ming   ");
			FileUtils.write2SDFromInput(ProtocolConst.HEAD_PATH, str[2] + "_" + str[3] + ".jpeg", ip);
			// The network stream is closed once written, so both branches return a stream over the
			// stored file.
			ip.close();
			ip = new FileUtils().getFaceImgStream(str[2] + "_" + str[3]);
			if (ip == null)
				throw new IOException("ming   ");
		}
		else {// 已经有了，直接读取
			ip = new FileUtils().getFaceImgStream(str[2] + "_" + str[3]);
			if (ip == null)
				throw new IOException("ming   ");
		}
		return ip;
	}

	public boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
