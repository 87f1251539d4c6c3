/*
 * Shows the app's about screen and runs its self-update flow. Each onResume starts UpdateService
 * with the current version. The service answers with a broadcast that stops the spinner, stores
 * the UpdateInfo and, when a newer version exists, makes the update banner clickable. Tapping the
 * banner either offers to install an apk already saved under .YOUXIN on external storage or offers
 * to download it through DownloadService. The download result comes back as a second broadcast,
 * which opens the install prompt or shows a failure toast. Both receivers are registered only
 * between onResume and onPause, and finish tears down the three dialogs.
 */
package com.valvalio.youxin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.data.infos.UpdateInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.service.DownloadService;
import com.valvalio.youxin.service.UpdateService;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogOneButton;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.io.File;

public class AboutActivity extends RtxBaseActivity implements
		android.view.View.OnClickListener {

	private RelativeLayout btn_back;
	private RelativeLayout ivTitleBtnRightText;
	private TextView titleTxt;
	private TextView version;
	private TextView tv_back;
	private RelativeLayout content;
	/**
	 * Storage sizes in megabytes, filled by readSDCard; both stay 0.0 until mounted storage has
	 * been read.
	 */
	public double availSize;
	public double totalSize;
	private RelativeLayout about_upbg;
	private TextView status;
	private TextView upTxt1;
	private ImageView tpro;
	private ImageView newTip;
	private Animation operatingAnim;

	private UpdateBroadcastReceiver updateSoft = null;
	private BroadcastReceiver downloadSoft = null;
	private IntentFilter updateFilter = null;
	private IntentFilter downloadFilter = null;
	/**
	 * Last result from UpdateService; it is null until the first update broadcast arrives, and
	 * showDetail and the download dialog depend on that.
	 */
	private UpdateInfo info;
	/**
	 * Set only by the update broadcast; while it is false, a banner click does nothing.
	 */
	private boolean hasNew = false;
	private DialogTwoButton updateDialog;
	private DialogOneButton detailDialog;
	private DialogTwoButton installDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_content);
		tpro = (ImageView) findViewById(R.id.tpro);
		tv_back = (TextView) findViewById(R.id.tv_back);
		status = (TextView) findViewById(R.id.status);
		status.setVisibility(View.GONE);
		newTip = (ImageView) findViewById(R.id.newTip);
		upTxt1 = (TextView) findViewById(R.id.upTxt1);
		btn_back = (RelativeLayout) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRightText = (RelativeLayout) findViewById(R.id.ivTitleBtnRightText);
		ivTitleBtnRightText.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.ivTitleName);
		version = (TextView) findViewById(R.id.version);

		version.setText("版本号:" + getVersion());
		titleTxt.setText("关于我们");
		tv_back.setText("设置");
		btn_back.setOnClickListener(this);
		content = (RelativeLayout) findViewById(R.id.content);
		about_upbg = (RelativeLayout) findViewById(R.id.about_upbg);
		content.setOnClickListener(this);
		// Both receivers are registered here, so the onResume that follows finds them non-null and
		// does not register them a second time.
		InitCircle();

		if (operatingAnim != null) {
			tpro.startAnimation(operatingAnim);
		}
	}

	/**
	 * Loads the spinning animation shown while the update check runs, and registers the update and
	 * download receivers unless they are already registered.
	 */
	public void InitCircle() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		if (updateSoft == null) {
			updateSoft = new UpdateBroadcastReceiver();
			registerReceiver(updateSoft, getUpdateFilter());
		}

		if (downloadSoft == null) {
			downloadSoft = new DownloadBroadcastReceiver();
			registerReceiver(downloadSoft, getDownloadFilter());
		}
	}

	/**
	 * Converts external-storage block counts to megabytes. For example, 4096-byte blocks times
	 * 1000 blocks is 4096000 bytes; dividing by 1024 gives 4000, and dividing by 1024.0 gives
	 * about 3.9. When storage is not mounted, both fields keep their previous values.
	 */
	void readSDCard() {
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			totalSize = blockSize * blockCount / 1024 / 1024.0;
			availSize = availCount * blockSize / 1024 / 1024.0;
		}
	}

	/**
	 * Passes the apk to the system installer through an ACTION_VIEW intent with the
	 * package-archive MIME type; the new-task flag starts it in a task of its own.
	 */
	private void openFile(File file) {

		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(android.content.Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivity(intent);

	}

	/**
	 * Asks whether to install the downloaded apk for the given version. A prompt already on screen
	 * is left as it is, and the dialog is built once and reused by later calls. Both buttons clear
	 * all DownloadService notifications, but only the left one opens the file.
	 */
	private void updateDialog(String version) {
		if (installDialog != null && installDialog.isShowing()) {
			return;
		} else if (installDialog == null) {
			installDialog = new DialogTwoButton(this,
					R.string.app_name,
					R.string.dialog_content_has_new_apk) {

				@Override
				protected void OnRightBtnClick() {
					dismiss();
					if (DownloadService.mNotificationManager != null)
						DownloadService.mNotificationManager.cancelAll();
				}

				@Override
				protected void OnLeftBtnClick() {
					dismiss();
					if (DownloadService.mNotificationManager != null)
						DownloadService.mNotificationManager.cancelAll();
					
					// This path must match the name and folder that checkCache and the download
					// dialog look for: youxin_, then the version, then .apk, inside .YOUXIN.
					File file = new File(Environment.getExternalStorageDirectory() + File.separator + ".YOUXIN" + File.separator
							+ "youxin_" + version + ".apk");
					AboutActivity.this.openFile(file);
				}
			};
		}
		
		installDialog.setBtnsText(R.string.dialog_btn_ok,R.string.dialog_btn_cancel);
		installDialog.show();
	}
	
	/**
	 * Asks UpdateService to look for a version newer than the running one; the answer arrives
	 * through UpdateBroadcastReceiver.
	 */
	public void updateVersion() {
		Intent intent = new Intent();
		intent.putExtra("version", this.getVersion());
		intent.setClass(this, UpdateService.class);
		startService(intent);
	}

	/**
	 * Both filter getters build their filter once and reuse it for every later registration.
	 */
	public IntentFilter getUpdateFilter() {
		if (updateFilter == null) {
			updateFilter = new IntentFilter();
			updateFilter.addAction("com.valvalio.youxin.update.action");
		}
		return updateFilter;
	}

	public IntentFilter getDownloadFilter() {
		if (downloadFilter == null) {
			downloadFilter = new IntentFilter();
			downloadFilter.addAction("com.valvalio.youxin.download.action");
		}
		return downloadFilter;
	}

	// 更新广播接收器
	class UpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			removeDialog(2);
			info = (UpdateInfo) intent
					.getSerializableExtra("updateInfo");
			hasNew = intent.getBooleanExtra("hasNew", false);

			// The spinner stops in both cases; only a newer version shows the tip icon and
			// connects the banner to onClick.
			if (hasNew) {
				tpro.clearAnimation();
				tpro.setVisibility(View.GONE);
				newTip.setVisibility(View.VISIBLE);
				upTxt1.setText("有新版本点击更新");
				about_upbg.setOnClickListener(AboutActivity.this);
			} else {
				tpro.clearAnimation();
				tpro.setVisibility(View.GONE);
				newTip.setVisibility(View.GONE);
				upTxt1.setText(R.string.toast_new_version);
			}
		}
	}

	// 下载结果的广播接收器
	class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean succ = intent.getBooleanExtra("SUCC",
					false);
			// The version comes from the UpdateInfo extra of the download broadcast, so the
			// install prompt names the apk that the download produced.
			String version = ((UpdateInfo) intent.getSerializableExtra("UpdateInfo")).getVersion();
			if (succ) {
				updateDialog(version);
			} else {
				FloatToast.showShort(R.string.toase_download_fail);
			}
		}
	}

	@Override
	public void processMessage(Message msg) {
	}

	/**
	 * Returns true when the apk for this version is already saved. In that case it opens the
	 * install prompt at once, so no download is offered.
	 */
	private boolean checkCache(UpdateInfo info) {
		String saveName = "youxin_" + info.getVersion() + ".apk";
		String dir = ".YOUXIN";
		boolean exist = FileUtils.isFileExist(saveName, dir);
		if (exist) {
			updateDialog(info.getVersion());
		}
		return exist;
	}

	@Override
	public void onClick(View view) {
		if (view == btn_back) {
			this.finish();
		}else if (view ==  about_upbg){
			// Acts only after a newer version has been reported: a cached apk goes straight to the
			// install prompt, and otherwise the download dialog is shown.
			if (hasNew && !checkCache(info))
				showUpdaeDialog();
		}else if (view == content){
			showDetail();
		}
	}

	/**
	 * Builds a new download dialog on each call from the stored UpdateInfo, showing the version,
	 * size and change notes.
	 */
	private void showUpdaeDialog() {
		updateDialog = new DialogTwoButton(this, "检测到新版本",
				"最新版本:" + info.getVersion() + "  " + info.getViewSize()
						+ "\n更新内容:\n" + info.getContent()) {

			@Override
			protected void OnRightBtnClick() {
				dismiss();
			}

			@Override
			protected void OnLeftBtnClick() {
				dismiss();
				// A download needs at least 20 availSize, which is in megabytes. If storage is
				// unmounted and was never read, availSize is still 0.0, so that case also ends in
				// the low-space toast.
				AboutActivity.this.readSDCard();
				if (AboutActivity.this.availSize < 20) {
					FloatToast.showShort("剩余空间不足，请清理空间后下载！");
				} else {
					// Checks again for the apk before downloading; if it is absent,
					// DownloadService fetches it and reports through DownloadBroadcastReceiver.
					if (FileUtils.isFileExist("youxin_" + AboutActivity.this.info.getVersion() + ".apk",
							".YOUXIN")) {
						AboutActivity.this.updateDialog(AboutActivity.this.info.getVersion());
					} else {
						FloatToast.showShort("升级包正在下载");
						Intent intent = new Intent(AboutActivity.this,
								DownloadService.class);
						intent.putExtra("updateInfo", AboutActivity.this.info);
						AboutActivity.this.startService(intent);
					}
				}
			}
		};
		updateDialog.setBtnsText("立即更新", "下次再说");
		updateDialog.show();
	}

	private void showDetail() {
		if (this.info == null) {
			// No update result has arrived yet, so there are no notes to show.
			FloatToast.showShort(R.string.about_no_update_info_tip);
		} else {
			detailDialog = new DialogOneButton(this, "功能介绍", info.getContent()) {

				@Override
				protected void OnBtnClick() {
					dismiss();
				}
			};
			detailDialog.setBtnsText(R.string.ok);
			detailDialog.show();
		}
	}

	/**
	 * Registers again any receivers that onPause dropped, then starts a new update check on every
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (updateSoft == null) {
			updateSoft = new UpdateBroadcastReceiver();
			registerReceiver(updateSoft, this.getUpdateFilter());
		}
		if (downloadSoft == null) {
			downloadSoft = new DownloadBroadcastReceiver();
			registerReceiver(downloadSoft, this.getDownloadFilter());
		}
		updateVersion();
	}

	/**
	 * Unregisters both receivers and sets the fields to null so that onResume registers them
	 * again; broadcasts sent while the activity is paused are not received.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (updateSoft != null) {
			this.unregisterReceiver(updateSoft);
			updateSoft = null;
		}
		if (downloadSoft != null) {
			this.unregisterReceiver(downloadSoft);
			downloadSoft = null;
		}
	}

	/**
	 * Dismisses any open dialog and drops all three references so that none outlives the activity.
	 */
	@Override
	public void finish() {
		super.finish();
		if (detailDialog != null && detailDialog.isShowing())
			detailDialog.dismiss();
		detailDialog = null;
		if (updateDialog != null && updateDialog.isShowing())
			updateDialog.dismiss();
		updateDialog = null;
		if (installDialog != null && installDialog.isShowing())
			installDialog.dismiss();
		installDialog = null;
	}
}
