/*
 * Startup screen that checks for an app update before letting the user into login or the main
 * screen. onCreate registers two broadcast receivers, then either asks the user to fix the network
 * or starts UpdateService. The update broadcast leads to one of three paths: an install prompt for
 * an APK already cached, an update dialog, or straight to init(). A download started from a dialog
 * reports back through the second broadcast, which leads to an install prompt or, for a mandatory
 * update, a retry/exit dialog. init() waits one second and then routes to LoginActivity or
 * RtxActivity, or starts a background login whose result arrives in processMessage.
 */
package com.valvalio.youxin.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valvalio.data.infos.UpdateInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.RemoveOldApksLogic;
import com.valvalio.youxin.service.DownloadService;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.service.UpdateService;
import com.valvalio.youxin.tools.DataHelper;
import com.valvalio.youxin.tools.DisplayUtil;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.NetUtil;
import com.valvalio.youxin.tools.SignUtil;
import com.valvalio.youxin.widget.DialogTwoForUpdateButton;

import java.io.File;
import java.util.TreeMap;

/**
 * 欢迎界面
 * 
 */
public class SplashActivity extends RtxBaseActivity {
    private ImageView ivSplash;
    private String loginName;
    private String loginPwd;

    /**
     * True only after processExtEnter has matched an external caller's signature.
     */
    private boolean extEnter = false;
    
    /**
     * Each dialog is built on first use and reused afterwards; finish() dismisses all of them and
     * sets them to null.
     */
    private DialogTwoForUpdateButton updateDialog;
    private DialogTwoForUpdateButton netDialog;
    private DialogTwoForUpdateButton installDialog;
    private DialogTwoForUpdateButton forceUpdateDialog;
    /**
     * Built lazily by getUpdateFilter/getDownloadFilter; the receivers are set by initReceiver and
     * cleared by clearReceiver.
     */
    private IntentFilter updateFilter = null;
    private IntentFilter downloadFilter = null;
    private BroadcastReceiver updateReceiver = null;
    private BroadcastReceiver downloadReceiver = null;
    
    /**
     * Filled by readSDCard; downloadApk compares availSize against 20 before starting a download.
     */
    public double totalSize;//sd卡总容量大小
    public double availSize;//sd卡可用容量大小
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		DisplayUtil.initDisplayInfo(this);
		// Receivers are registered before UpdateService is started, so the update result broadcast
		// has a listener when it arrives.
		initReceiver();
		if (!NetUtil.isWifiOrGprsConn(this)) {
			netStatusDialog();
		}else{
			queryUpdateInfo(0);
		}
		
	}
    
	/**
	 * The result is not returned here: UpdateService answers with a broadcast that
	 * UpdateInfoBroadcastReceiver handles. whichBtn is not read.
	 */
	private void queryUpdateInfo(int whichBtn) {
		Intent updateIntent = new Intent();
		updateIntent.putExtra("version", getVersion());
		updateIntent.setClass(this, UpdateService.class);
		startService(updateIntent);
	}
    
    //读取sd卡大小
    void readSDCard(){
    	   totalSize = FileUtils.getSdCardTotalSize();
    	   availSize = FileUtils.getSdCardAvailSize();
    	   Log.d("", "totalSize大小:"+totalSize+",availSize大小:"+availSize);
    }

    /**
     * 获取对应的appSecret
     * 
     * @return
     */
    private String getAppSecret(String appkey) {
        String appSecret = "";
        if (appkey == null || "".equals(appkey)) {
            return appSecret;
        }

        int id = Integer.parseInt(appkey);
        switch (id) {
            case 1000:
                appSecret = "APP_SECRET_PLACEHOLDER";
                break;

            default:
                break;
        }

        return appSecret;
    }

    /**
     * 处理外部调用
     */
    private void processExtEnter() {
        // 1.将登陆类型置为自动登陆类型
        extEnter = false;
        // The login type is reset to "0", and extEnter cleared, before any check, so every early
        // return leaves the normal, non-external state in place.
        DataHelper.getInstance(this.application).putString("login_type", "0");
        Intent intent = getIntent();
        String appkey = intent.getStringExtra("appkey");
        String appSecret = getAppSecret(appkey);
        String phone = intent.getStringExtra("phone");
        String sign = intent.getStringExtra("sign");
        // If any of key, secret, phone or sign is missing or empty, the method returns without
        // storing anything.
        if (appkey == null || "".equals(appkey) || appSecret == null
                || "".equals(appSecret) || phone == null || "".equals(phone)
                || sign == null || "".equals(sign)) {
            return;
        }

        // A TreeMap keeps its keys sorted (appkey before phone), so the signature is computed over
        // the same key order on every call.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("appkey", appkey);
        map.put("phone", phone);
        String md5Sign = SignUtil.md5Signature(map, appSecret);
        // On a match, the received sign is kept in memory as loginPwd while the stored password is
        // cleared. login_type becomes "1".
        if (md5Sign.equals(sign)) {
            loginName = phone;
            loginPwd = sign;
            extEnter = true;
            DataHelper.getInstance(this.application).putString("name", phone);
            DataHelper.getInstance(this.application).putString("password", "");
            DataHelper.getInstance(this.application).putString("login_type",
                    "1");
            FloatToast.showShort(R.string.toast_begin_loagin);
        }
    }

    // 初始化
    public void init() {
        ivSplash = (ImageView) findViewById(R.id.ivSplash);
        // Alpha goes from 1 to 1, so nothing visibly fades; the animation only serves as a
        // one-second delay before routing.
        AlphaAnimation am = new AlphaAnimation(1f, 1f);
        am.setDuration(1000);
        ivSplash.startAnimation(am);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Saved credentials are read when the animation starts and checked when it ends.
                loginName = DataHelper.getInstance(application).getString(
                        "name", null);
                loginPwd = DataHelper.getInstance(application).getString(
                        "password", null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A missing or empty name or password sends the user to LoginActivity.
                if (loginName == null || "".equals(loginName) || loginPwd == null
                        || "".equals(loginPwd)) {
                    Intent intent = new Intent(SplashActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
					// If not yet logged in, the credentials go to DataApplication.self and the
					// connection worker is woken with state 1. This activity stays open until
					// processMessage receives the login result.
					if (!DataApplication.self.isLogin()) {
						DataApplication.self.setLoginName(loginName);
						DataApplication.self.setPwd(loginPwd);
						NetService.connectionWorker.setState((byte) 1);
						NetService.con.wakeUpConnectionWorker();
					}else{
						Intent intent = new Intent(SplashActivity.this,
								RtxActivity.class);
						startActivity(intent);
						finish();
					}
                }
            }
        });
        // Runs on every init() call, independent of the animation.
        new RemoveOldApksLogic().removeOld();
    }

    /**
     * The dialog text and the info captured by its buttons come from the first call only. Later
     * calls reuse that dialog and just refresh the button labels. The right button exits the
     * process for a mandatory update; otherwise it continues to init().
     */
    private void creatUpdateDialog(final UpdateInfo info) {
        if (updateDialog == null || !updateDialog.isShowing()) {
            if (updateDialog == null) {
                updateDialog = new DialogTwoForUpdateButton(this, "升级",
                        "新版本:" + info.getVersion() + "  " + info.getViewSize()
                                + "\n更新内容: " + "\n" + info.getContent()) {

                    @Override
                    protected void OnRightBtnClick() {
                        dismiss();
                        if (info != null && info.isMust()) {
                        	clearNotify();
                            System.exit(0);
                        } else {
                            SplashActivity.this.init();
                        }
                    }

                    @Override
                    protected void OnLeftBtnClick() {
                        dismiss();
                        downloadApk(info);
                    }
                };
            }
            // The left button always downloads; the right label reads "exit" for a mandatory
            // update and "cancel" otherwise.
            updateDialog.setBtnsText("立即下载", getString(info.isMust()?R.string.exit:R.string.cancel));
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.show();
        }
    }
    
    /**
     * The null checks keep repeated calls from registering the same receiver twice.
     */
    private void initReceiver(){
    	if(updateReceiver == null){
    		updateReceiver = new UpdateInfoBroadcastReceiver();
    		registerReceiver(updateReceiver, getUpdateFilter());
    	}
    	if(downloadReceiver == null){
    		downloadReceiver = new DownloadBroadcastReceiver();
    		registerReceiver(downloadReceiver, getDownloadFilter());
    	}
    }
    
    public IntentFilter getDownloadFilter(){
		if(downloadFilter == null){
			downloadFilter = new IntentFilter();
			downloadFilter.addAction("com.valvalio.youxin.download.action");
		}
		return downloadFilter;
	}
    
    public IntentFilter getUpdateFilter(){
		if(updateFilter == null){
			updateFilter = new IntentFilter();
			updateFilter.addAction("com.valvalio.youxin.update.action");
		}
		return updateFilter;
	}
    
    /**
     * 安装应用
     */
    private void showInstallDialog(final UpdateInfo info) {
    	final String version = info.getVersion();
        if (installDialog == null || !installDialog.isShowing()) {
            if (installDialog == null) {
                installDialog = new DialogTwoForUpdateButton(this,
                        R.string.app_name, R.string.dialog_content_has_new_apk) {

                    @Override
                    protected void OnRightBtnClick() {
                        dismiss();
                        clearNotify();
                        if(info.isMust()){
                        	FileUtils.removeFile("youxin_" + version + ".apk", ".YOUXIN");
                        	downloadApk(info);
                        } else {
                        	SplashActivity.this.init();
                        }
                    }

                    @Override
                    protected void OnLeftBtnClick() {
                        dismiss();
                        openFile(new File(Environment.getExternalStorageDirectory()+File.separator+".YOUXIN"+File.separator+"youxin_" + version + ".apk"));
                    }
                };
                installDialog.setBtnsText(getString(R.string.dialog_btn_ok), getString(info.isMust()?R.string.dialog_btn_redownload:R.string.dialog_btn_cancel));
            }
            // Only a mandatory update can be cancelled with Back, and that cancel stops NetService
            // and exits the process.
            installDialog.setCancelable(info.isMust());
            installDialog.setCanceledOnTouchOutside(false);
            installDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if(info.isMust()){
						Intent i = new Intent("com.valvalio.youxin.service.NetService");
						i.setPackage(getPackageName());
						stopService(i);
						clearNotify();
						System.exit(0);
					}
				}
            	
            });
            installDialog.show();
        }
    }
    
    /**
     * 清除通知栏
     */
    private void clearNotify(){
    	// Cancels every notification this app has posted. The null check covers getSystemService
    	// returning null.
    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		if (null != mNotificationManager) {
			mNotificationManager.cancelAll();
		}
    }
    
    /**
     * 网络设置
     */
    private void netStatusDialog() {
    	if (netDialog == null || !netDialog.isShowing()) {
			if (netDialog == null) {
				netDialog = new DialogTwoForUpdateButton(this,
						R.string.app_name, R.string.dialog_title_check_network) {

					@Override
					protected void OnRightBtnClick() {
						finish();
					}

					@Override
					protected void OnLeftBtnClick() {
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						finish();
					}

				};
				netDialog.setBtnsText(R.string.dialog_btn_ok,
						R.string.dialog_btn_cancel);
    		}
    		netDialog.setCancelable(false);
    		netDialog.setCanceledOnTouchOutside(false);
    		netDialog.show();
    	}
	}
    
    /**
     * 打开APK文件进行安装
     * @param f
     */
    private void openFile(File f) {
    	FloatToast.showShort(R.string.toast_install_new_version);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f),
                "application/vnd.android.package-archive");
        startActivity(intent);
        clearNotify();
        System.exit(0);
    }
    @Override
    public void processMessage(Message msg) {
        // 300 means the background login started in init() succeeded. 301 means the credentials
        // were rejected. 901 and 913 fall back to LoginActivity without a toast.
        switch (msg.what) {
            case 300:
                Intent intent = new Intent(SplashActivity.this,
                        RtxActivity.class);
                startActivity(intent);
                finish();
                break;

            case 301:
                FloatToast.showShort("帐号密码校验失败");
                Intent loginIntent = new Intent(SplashActivity.this,
                        LoginActivity.class);
                startActivity(loginIntent);
                finish();
                break;

            case 901:
            case 913:
                Intent timeOutIntent = new Intent(SplashActivity.this,
                        LoginActivity.class);
                startActivity(timeOutIntent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops NetService, clears notifications and exits the process. Other keys return
        // false, so the default handling still applies to them.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent i = new Intent("com.valvalio.youxin.service.NetService");
            i.setPackage(getPackageName());
            stopService(i);
            clearNotify();
            System.exit(0);
        }
        return false;
    }
    
    /**
     * Setting the fields to null lets both finish() and onDestroy() call this safely;
     * unregistering the same receiver twice would throw IllegalArgumentException.
     */
    private void clearReceiver(){
    	if(updateReceiver != null){
    		unregisterReceiver(updateReceiver);
    		updateReceiver = null;
    	}
    	if(downloadReceiver != null){
    		unregisterReceiver(downloadReceiver);
    		downloadReceiver = null;
    	}
    }
    
    /**
     * 首先检测本地缓存
     * @return flag  true:说明apk存在
     * 				 false:说明apk不存在
     */
    private boolean checkCache(UpdateInfo info){
    	boolean flag = false;
    	if(FileUtils.isFileExist("youxin_" + info.getVersion() + ".apk", ".YOUXIN")){
			showInstallDialog(info);
			flag = true;
		}
		return flag;
    }
    
    /**
     * A cached APK goes straight to the install prompt. Otherwise free space is checked: below 20,
     * a mandatory update exits and an optional one continues to init(). With enough space,
     * DownloadService starts and reports back through DownloadBroadcastReceiver.
     */
    private void downloadApk(UpdateInfo info){
    	if(!checkCache(info)){
			readSDCard();
			if(availSize < 20){
				FloatToast.showShort(R.string.toast_please_clean_sdcard);
				if(info != null && info.isMust()){
					clearNotify();
					System.exit(0);
				} else {
					init();
				}
			} else {
				FloatToast.showShort(R.string.toast_new_apk_is_downloading);
				Intent otherService = new Intent(this, DownloadService.class);
				otherService.putExtra("updateInfo", info);
				startService(otherService);
			}
    	}
    }
    
    @Override
	public void finish() {
    	super.finish();
		// Dialogs are dismissed and set to null as the activity finishes. Receivers are
		// unregistered here so that no broadcast reaches a finishing activity.
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		updateDialog = null;
		if (netDialog != null && netDialog.isShowing()) {
			netDialog.dismiss();
		}
		netDialog = null;
		if (installDialog != null && installDialog.isShowing()) {
			installDialog.dismiss();
		}
		installDialog = null;
		if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
			forceUpdateDialog.dismiss();
		}
		forceUpdateDialog = null;
		clearReceiver();
		if(ivSplash != null){
			ivSplash.clearAnimation();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReceiver();
        if (ivSplash != null) {
            // Removing the drawable's callback and the image releases the drawable's reference
            // back to this activity's view.
            ivSplash.getDrawable().setCallback(null);
            ivSplash.setImageDrawable(null);
        }
    }
    
    class UpdateInfoBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Reads the "updateInfo" and "hasNew" extras; with no new version, routing continues
			// directly to init().
			UpdateInfo info = (UpdateInfo) arg1.getSerializableExtra("updateInfo");
			boolean hasNew = arg1.getBooleanExtra("hasNew", false);
			if(hasNew){
				if(FileUtils.isFileExist("youxin_" + info.getVersion() + ".apk", ".YOUXIN")){
					showInstallDialog(info);
				} else {
					creatUpdateDialog(info);
				}
			} else {
				init();
			}
		}
    }
    
    class DownloadBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Reads the extras "SUCC" and "UpdateInfo" (capital U, unlike the update receiver's
			// key). On success the install prompt is shown. On failure an optional update
			// continues to init(), while a mandatory one offers re-download or exit.
			boolean succ = arg1.getBooleanExtra("SUCC", false);
			final UpdateInfo info = (UpdateInfo) arg1.getSerializableExtra("UpdateInfo");
			if(succ){
				showInstallDialog(info);
			} else {
				FloatToast.showShort(R.string.dialog_content_apk_download_failed);
				if(info.isMust()){
					if(forceUpdateDialog == null || !forceUpdateDialog.isShowing()){
						// Built once; its buttons keep the info from the first failure broadcast.
						if(forceUpdateDialog == null){
							forceUpdateDialog = new DialogTwoForUpdateButton(SplashActivity.this, R.string.app_name, R.string.dialog_content_apk_download_failed) {
								
								@Override
								protected void OnRightBtnClick() {
									dismiss();
									clearNotify();
									System.exit(0);
								}
								
								@Override
								protected void OnLeftBtnClick() {
									dismiss();
									downloadApk(info);
								}
							};
							forceUpdateDialog.setCancelable(false);
							forceUpdateDialog.setCanceledOnTouchOutside(false);
						}
						forceUpdateDialog.setBtnsText(R.string.dialog_btn_redownload, R.string.dialog_btn_exit);
						forceUpdateDialog.show();
					}
				} else {
					init();
				}
			}
		}
    	
    }
}
