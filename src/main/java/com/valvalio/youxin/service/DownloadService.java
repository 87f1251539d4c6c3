/*
 * Downloads an application update package described by the UpdateInfo extra, showing progress in
 * an ongoing notification. onStartCommand builds the notification before starting DownloadThread,
 * because listenDowning updates mNotification's views as bytes arrive. The thread saves to
 * ".YOUXIN/youxin_<version>.apk_tmp", accepts it only when its length string equals the UpdateInfo
 * size, renames it to ".apk" and broadcasts the result with the UpdateInfo on
 * "com.valvalio.youxin.download.action". The service is stopped when the thread ends on any path.
 */
package com.valvalio.youxin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import com.valvalio.data.infos.UpdateInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.SplashActivity;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.HttpDownloader;

import java.io.File;

public class DownloadService extends Service {

	private Context mContext = this;

	private UpdateInfo updateInfo;

	/**
	 * Running byte total for listenDowning; it is never reset, so it counts every byte received
	 * during this service instance's lifetime.
	 */
	private long downingSize = 0l;

	public static NotificationManager mNotificationManager;

	private Notification mNotification;

	/**
	 * One fixed id, so each notify replaces the same notification.
	 */
	private static final int NOTIFY_ID = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			updateInfo = (UpdateInfo) intent.getSerializableExtra("updateInfo");
			// Dereferences the extra so a missing UpdateInfo throws here and the catch stops the
			// service before any notification or thread exists.
			updateInfo.getVersion();
			setUpNotification();
			new Thread(new DownloadThread(updateInfo, this)).start();
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf(startId);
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

			totalSize = ((double) (blockSize * blockCount / 1024)) / 1024;

			availSize = ((double) (availCount * blockSize / 1024)) / 1024;

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Static and set only here; setUpNotification and listenDowning depend on it, and Android
		// runs onCreate before onStartCommand.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}
	
	public int getTotalSize() {
		String num = updateInfo.getSize();
		int total = 0;
		try {
			total = Integer.parseInt(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	class DownloadThread implements Runnable {
		UpdateInfo info;
		DownloadService service;

		public DownloadThread(UpdateInfo info, DownloadService service) {
			this.info = info;
			this.service = service;
		}

		@Override
		public void run() {
			try {
				String version = info.getVersion();
				String urlStr = info.getDownloadUrl();
				HttpDownloader httpDown = new HttpDownloader();

				/* 实现文件下载 */
				int flag;
				flag = httpDown.downFile(urlStr,".YOUXIN", "youxin_" + version + ".apk_tmp", service);
				/* 判断文件是否正确下载 */
				if (flag == 0) {

					Boolean flag2 = false;
					/* 重命名文件名字 */
					String SDPATH = Environment.getExternalStorageDirectory().getPath() + "//";
					String filePathString = SDPATH + "/" + ".YOUXIN/" + "youxin_" + version + ".apk_tmp";

					File f = new File(filePathString);

					if(f.exists()){
						long s1=f.length();
						String s2=info.getSize();
						String s3=s1+"";
						Log.e("s1", s1+"");
						Log.e("s2", s2);
						// Text comparison, so the UpdateInfo size must be the plain decimal byte
						// count for an exact-length file to pass.
						if(s2.equals(s3)){
							flag2=true;
						}
					}
					if (flag2) {

						/* 下载成功后，更新文件名字 */

						FileUtils.renameFile(".YOUXIN", "youxin_" + version + ".apk_tmp", "youxin_" + version + ".apk");

						Intent intent = new Intent();
						intent.setAction("com.valvalio.youxin.download.action");
						intent.putExtra("SUCC", true);
						intent.putExtra("UpdateInfo", info);

						sendBroadcast(intent);
					} else {
						/* 下载不完整，检查磁盘空间 */
						readSDCard();
						// Below 10 MB free, or 0 when storage is unmounted, a toast asks the user
						// to clean storage.
						if (availSize < 10) {
							FloatToast.showShort(R.string.toast_please_clean_sdcard);
						}

						if (mNotificationManager != null) {
							// Clears the progress notification so a failed download does not leave
							// an ongoing entry.
							mNotificationManager.cancelAll();
						}

						FileUtils.removeFile("youxin_" + version + ".apk_tmp", ".YOUXIN");

						Intent intent = new Intent();
						intent.setAction("com.valvalio.youxin.download.action");
						intent.putExtra("SUCC", false);
						intent.putExtra("UpdateInfo", info);
						sendBroadcast(intent);
					}
				} else {

					if (mNotificationManager != null) {
						mNotificationManager.cancelAll();
					}

					FileUtils.removeFile("youxin_" + version + ".apk_tmp", ".YOUXIN");

					Intent intent = new Intent();
					intent.setAction("com.valvalio.youxin.download.action");
					intent.putExtra("SUCC", false);
					intent.putExtra("UpdateInfo", info);
					sendBroadcast(intent);
				}
			} catch (Exception e) {
				if (mNotificationManager != null) {
					mNotificationManager.cancelAll();
				}
				e.printStackTrace();
				Intent intent = new Intent();
				intent.setAction("com.valvalio.youxin.download.action");
				intent.putExtra("SUCC", false);
				intent.putExtra("UpdateInfo", info);
				sendBroadcast(intent);
			} finally {
				// Stops the whole service, not a specific startId, after success, failure or
				// exception.
				DownloadService.this.stopSelf();
			}
		}
	}

	private void setUpNotification() {
		if (mNotificationManager != null) {
			// Removes any earlier notification, such as a completed one from a previous run,
			// before posting the new ongoing one.
			mNotificationManager.cancelAll();

		}

		RemoteViews view_custom;

		int icon = R.anim.icon_download;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);
		// Ongoing keeps the entry from being swiped away during the download; listenDowning
		// switches it to auto-cancel at 100%.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		view_custom = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);

		view_custom.setTextViewText(R.id.fileName, "youxin_" + updateInfo.getVersion() + ".apk");

		mNotification.contentView = view_custom;

		Intent intent = new Intent(this, SplashActivity.class);
		// Tapping the notification opens SplashActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.contentIntent = contentIntent;

		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	public void listenDowning(long buffer) {
		downingSize += buffer;
		// Throws NumberFormatException on a non-numeric size; e.g. size "1000" with 250-byte
		// chunks gives 25, 50, 75 and then 100.
		int progress = (int) (downingSize * 100 / Long.parseLong(updateInfo.getSize()));
		if (progress < 100) {
			RemoteViews contentView = mNotification.contentView;
			contentView.setTextViewText(R.id.rate, progress + "%");
			contentView.setProgressBar(R.id.progress, 100, progress, false);
		} else {
			// Replaces the custom progress layout with an auto-cancel notification showing
			// standard "download complete" text.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.contentView = null;
			Intent intent = new Intent(mContext, SplashActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(mContext, "下载完成", "文件已下载完毕", contentIntent);
		}
		// Reposts on every call, so the progress bar updates once per chunk.
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}
}
