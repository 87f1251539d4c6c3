/*
 * Downloads one shared file per start request over HTTP into a preview directory, tracking
 * progress through a FileInfo stored in DataApplication.all_fileInfo under the file's md5.
 * onStartCommand copies the intent extras into fields, registers the FileInfo and starts a
 * DownloadFileThread, which reads those fields when constructed. The thread downloads to
 * "<md5>.<ext>.tmp", checks its length against the size extra, then renames or deletes the
 * temporary file. listenDowning adds received byte counts to the shared FileInfo, and both it and
 * the thread broadcast on the "com.valvalio.youxin.downloadfile.action" action.
 */
package com.valvalio.youxin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import com.valvalio.data.infos.FileInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.HttpDownloader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件下载服务<br>
 * 负责文件的下载<br>
 * 
 */
public class DownloadFileService extends Service {

	private static final String TAG = "CONNECTION";
	private Context mContext = this;

	private MessageInfo mMsg;
	public static int threadNum = 0;

	// 已下载大小
	private long downingSize = 0l;

	// 文件名称
	private String mfileNameString;
	/**
	 * Key for DataApplication.all_fileInfo, downloadFileList and downloadFileStateList, and the
	 * base of the saved file name.
	 */
	private String mfileMd5;
	private String mfileCt;
	private String mfileFp;
	/**
	 * Byte count as text, parsed for the FileInfo and compared as a string with the downloaded
	 * file length.
	 */
	private String mfileSz;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Bind Success!");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			mfileNameString = intent.getStringExtra("filename");
			mfileMd5 = intent.getStringExtra("md5");
			mfileCt = intent.getStringExtra("ct");
			mfileFp = intent.getStringExtra("fp");
			mfileSz = intent.getStringExtra("size");

			FileInfo fileInfo = new FileInfo();
			fileInfo.setName(mfileNameString);
			// A missing or non-numeric "size" extra throws here, and the catch swallows it, so no
			// FileInfo is registered and no thread starts.
			fileInfo.setSize(Long.parseLong(mfileSz));
			fileInfo.setDownloadSize(0L);
			
			// Registered before the thread starts so listenDowning finds the entry from the first
			// chunk; a second start with the same md5 replaces it and resets the count to zero.
			DataApplication.all_fileInfo.put(mfileMd5, fileInfo);

			new Thread(new DownloadFileThread(mMsg, mfileNameString, mfileMd5, this)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// SD卡的总大小和可用空间大小（MB）
	public double totalSize;
	public double availSize;

	void readSDCard() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			File sdcardDir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdcardDir.getPath());

			long blockSize = sf.getBlockSize();

			long blockCount = sf.getBlockCount();

			long availCount = sf.getAvailableBlocks();

			// Integer division truncates to whole kilobytes first; e.g. 2,000 available blocks of
			// 4096 bytes give 8000 KB, then 7.8125 MB. When storage is not mounted both fields
			// keep their previous values, initially 0.
			totalSize = ((double) (blockSize * blockCount / 1024)) / 1024;

			availSize = ((double) (availCount * blockSize / 1024)) / 1024;

		}
	}

	public int getTotalSize() {
		String num = mfileSz;
		int total = 0;
		try {
			// Returns 0 when the size extra is null, non-numeric or outside int range, such as
			// "3000000000".
			total = Integer.parseInt(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	public class DownloadFileThread implements Runnable {
		private String mSave_path = ProtocolConst.FILEPREVIEW_PATH;
		private String mFileName;
		private String mFileMd5;
		DownloadFileService service;
		private MessageInfo mMsg;
		private String mFileCt;
		private String mFileFp;
		private String mFileSz;

		/**
		 * Copies the service's file fields now, because each onStartCommand overwrites them and a
		 * later request must not change this download.
		 */
		public DownloadFileThread(MessageInfo mMsg, String fileName, String fileMd5, DownloadFileService service) {
			this.mFileName = fileName;
			this.service = service;
			this.mFileMd5 = fileMd5;
			this.mFileCt = service.mfileCt;
			this.mFileFp = service.mfileFp;
			this.mFileSz = service.mfileSz;
		}

		// 路径存在时清理该目录或文件
		private void clearFiles(String workspaceRootPath) {
		    // Applied to the save directory after a successful download, so only entries older
		    // than seven days go and the freshly renamed file stays.
		    File file = new File(workspaceRootPath);

		    
		    if (file.exists()) {
		    	deleteFile(file);
		    }

		}

		// 删除目录下超过7天的文件；如果是文件则直接删除
		private void deleteFile(File file) {

		    // Children are removed only when older than 604,800,000 ms (7 × 24 × 60 × 60 × 1000);
		    // directories never reach the delete below, so stale subdirectories are emptied of
		    // stale files but kept.
		    if (file.isDirectory()) { // 处理目录
		        File files[] = file.listFiles();

		        for (int i = 0; i < files.length; i++) {
		            /*获取文件修改时间 */
		            long tModified = files[i].lastModified();
		            long time = System.currentTimeMillis();
		            
		            /* 超过7天*/
		            if((time-tModified)>60L*60*24*7*1000) {
		            	deleteFile(files[i]);
		            }
		        }
		    }
		    if (!file.isDirectory()) { // 如果是文件，删除
		        file.delete();
		    }

		}

		@Override
		public void run() {
			try {
				String SDPATH = Environment.getExternalStorageDirectory().getPath();
				HttpDownloader down = new HttpDownloader();

				long inTimeInMillis = Long.parseLong(mFileCt);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
				sdf.format(new Date(inTimeInMillis));

				String hostip = "";
				String dir = "";

				// Splits fp at the first underscore: the part before becomes the address
				// parameter, the rest with each '-' turned into '/' becomes the path; e.g. "a_b-c"
				// gives address "a" and path "b/c". Without an underscore both stay empty.
				int es = mFileFp.indexOf("_");
				if (es != -1) {
					hostip = mFileFp.substring(0, es);
					dir = mFileFp.substring(es + 1, mFileFp.length()).replaceAll("-", "/");
				}

				/* 文件地址 */
				String urlStr = "http://" + ProtocolConst.HOST + ":7000/fileserver/file/" + dir + "/" + mFileMd5 + "?address=" + hostip;

				Log.i("youxin downloadFile : ", urlStr);

				mMsg = DataApplication.downloadFileList.get(mFileMd5);
				/* 获取文件扩展名 */
				String strFileExtra = FileUtils.getExtensionName(mFileName);
				// The final name depends only on md5 and extension; if it already exists nothing
				// is downloaded and no broadcast is sent.
				String strFileName1 = mFileMd5 + "." + strFileExtra;

				/*如果文件已经存在则不再下载*/
				if(!FileUtils.isFileExist(strFileName1, mSave_path)) {
				
					int flag;
					// Downloads under a ".tmp" name so a partial transfer never passes the
					// existence check above; a return of 0 is then still checked by length.
					flag = down.downFile(urlStr, mSave_path, strFileName1 + ".tmp", mFileMd5, service);
					/* 判断文件是否正确下载 */
					if (flag == 0) {
						Boolean flag2 = false;
						/* 重命名文件名字 */
						String filePathString = SDPATH + "/" + mSave_path + "/" + strFileName1 + ".tmp";

						File f = new File(filePathString);

						if (f.exists()) {
							long s1 = f.length();
							String s2 = mFileSz;
							String s3 = s1 + "";
							Log.e("s1", s1 + "");
							Log.e("s2", s2);
							// Compares text, so length 1024 matches "1024" but not "01024" or
							// "1024.0".
							if (s2.equals(s3)) {
								flag2 = true;
							}
						}
						if (flag2) {

							Log.e("download file:", "SUCC");
							/* 下载成功后，更新文件名字 */

							FileUtils.renameFile(mSave_path, strFileName1 + ".tmp", strFileName1);
							int progress = 100;
							Intent intent = new Intent();
							intent.setAction("com.valvalio.youxin.downloadfile.action");
							intent.putExtra("SUCC", true);
							intent.putExtra("rate", progress + "");
							intent.putExtra("md5", mFileMd5);
							sendBroadcast(intent);

							/* 清除文件 */
							String strDirPathString = SDPATH + "/" + mSave_path;
							clearFiles(strDirPathString);

						} else {
							Log.e("download file:", "FAIL");
							// Storage below 10 MB free, or unmounted storage left at 0, triggers a
							// toast asking the user to clean storage.
							readSDCard();
							if (availSize < 10) {
								FloatToast.showShort(R.string.toast_please_clean_sdcard);
							}

							FileUtils.removeFile(strFileName1 + ".tmp", mSave_path);

							Intent intent = new Intent();
							intent.setAction("com.valvalio.youxin.downloadfile.action");
							intent.putExtra("SUCC", false);
							intent.putExtra("md5", mFileMd5);
							sendBroadcast(intent);

						}
					} else {

						FileUtils.removeFile(strFileName1 + ".tmp", mSave_path);

						Intent intent = new Intent();
						intent.setAction("com.valvalio.youxin.downloadfile.action");
						intent.putExtra("SUCC", false);
						intent.putExtra("md5", mFileMd5);
						sendBroadcast(intent);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent();
				intent.setAction("com.valvalio.youxin.downloadfile.action");
				intent.putExtra("SUCC", false);
				intent.putExtra("md5", mFileMd5);
				sendBroadcast(intent);
				FileUtils.removeFile(mFileMd5 + "." + FileUtils.getExtensionName(mFileName) + ".tmp", mSave_path);
			}
			// Sits outside the try/catch, so it runs on every path, including the cached case and
			// exceptions.
			DataApplication.downloadFileStateList.remove(mFileMd5);

		}
	}

	@Override
	public void onCreate() {
		Log.i("Fun:", "--- onCreate ---");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

	}

	/**
	 * 监听下载进度并广播
	 */
	public void listenDowning(String strFilename, String fileMd5, long buffer) {
		int progress = 0;
		Log.i("Fun:", "--- listenDowning ---");

		FileInfo fileInfo = DataApplication.all_fileInfo.get(fileMd5);

		long lastDownloadSize = 0l;
		long lTotalSize = 0l;
		if (fileInfo != null) {
			lastDownloadSize = fileInfo.getDownloadSize();

			lastDownloadSize += buffer;
			fileInfo.setDownloadSize(lastDownloadSize);

			lTotalSize = fileInfo.getSize();

			// Returns without a broadcast, which also avoids dividing by zero below; the count was
			// already added.
			if (lTotalSize <= 0) {
				return;
			}

			// Whole percentage rounded down; e.g. 1,024,000 of 2,048,000 bytes gives 50.
			progress = (int) (100 * lastDownloadSize / lTotalSize);

			if (progress < 100) {

				Intent intent = new Intent();
				intent.setAction("com.valvalio.youxin.downloadfile.action");
				intent.putExtra("SUCC", true);
				intent.putExtra("rate", progress + "");

				String strTotalSize = lTotalSize + "";
				String strDowningSizeString = lastDownloadSize + "";

				/* B */
				if (lTotalSize < 1024) {

					strDowningSizeString = lastDownloadSize + "" + "B" + "/" + lTotalSize + "" + "B";
				}
				/* KB */
				else if (lTotalSize >= 1024 && lTotalSize < 1024 * 1024) {

					Float fTotalLen = Float.parseFloat(strTotalSize) / 1024;

					// The shown downloaded amount comes from the whole-percent progress, not the
					// byte count, so it moves in 1% steps; e.g. a 2048-byte file at 37% shows
					// "0.74K/2.00K".
					Float fDownLen = fTotalLen * progress / 100;

					DecimalFormat decimalFormat = new DecimalFormat("##0.00");

					strDowningSizeString = decimalFormat.format(fDownLen) + "" + "K" + "/" + decimalFormat.format(fTotalLen) + "K";

				}
				/* M */
				else {

					Float fTotalLen = Float.parseFloat(strTotalSize) / (1024 * 1024);

					Float fDownLen = fTotalLen * progress / 100;

					DecimalFormat decimalFormat = new DecimalFormat("##0.00");

					decimalFormat.format(fDownLen);

					strDowningSizeString = decimalFormat.format(fDownLen) + "" + "M" + "/" + decimalFormat.format(fTotalLen) + "M";

				}

				intent.putExtra("size", strDowningSizeString);
				intent.putExtra("md5", fileMd5);
				sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction("com.valvalio.youxin.downloadfile.action");
				intent.putExtra("SUCC", true);
				intent.putExtra("rate", progress + "");
				intent.putExtra("md5", fileMd5);
				sendBroadcast(intent);
			}

		}

	}
}
