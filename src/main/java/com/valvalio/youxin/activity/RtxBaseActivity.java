/*
 * Keeps every live RtxBaseActivity in a static queue and delivers messages posted from anywhere,
 * services included, to the most recently added one through a static Handler. Activities join the
 * queue in onCreate and leave it in finish or onDestroy. The handler shows toasts for a set of
 * fixed codes and opens the forced-offline dialog for 502. Every other code goes to processMessage
 * of the last queued activity, after a group rename is applied for 8005. The class also formats
 * time adjusted by deltaT, looks up the app version, finishes every queued activity on exit and
 * saves and restores the system screen-off timeout.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.valvalio.data.infos.Bean;
import com.valvalio.youxin.R;
import com.valvalio.youxin.service.DownloadFileService;
import com.valvalio.youxin.service.DownloadService;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.DataHelper;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.DisplayUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 定义Activity的基类
 * <p>主要定义了Activity管理队列，
 * <p>使用静态变量dataHelper用来实现Activity之间的通讯
 */
public abstract class RtxBaseActivity extends BaseActivity
{

	private static final String TAG = "home";

	// 用户获取当前服务端与客户端的时间差
	public static long deltaT;
	/**
	 * Entries are in creation order; getLast() is the newest live activity and receives every
	 * handler message.
	 */
	protected static LinkedList<RtxBaseActivity> queue = new LinkedList<RtxBaseActivity>();
	/**
	 * 获取DataHelper的实例 用来实现Activity之间/Activity与Service之间的数据交换
	 */
	public static DataHelper dataHelper =  DataHelper.getInstance(DataApplication.getInstance());
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that initializes
	 * this class. When the queue is empty, messages are dropped.
	 */
	private static Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (!queue.isEmpty()) {
				switch (msg.what)
				{
				case 903:
					queue.getLast().makeTextShort("...已离线");
					break;
				case 415:
					queue.getLast().makeTextShort("签到完成.");
					break;
				case 416:
					queue.getLast().makeTextShort("签到失败.");
					break;
				case 900:
					// For code 900, msg.obj must be non-null; toString on null throws here,
					// outside any try block.
					queue.getLast().makeTextShort(msg.obj.toString());
					break;
				case 425:
					queue.getLast().makeTextShort("发送成功");
				    break;
				case 426:
					queue.getLast().makeTextShort("发送失败");
				    break;
				case 502:
					queue.getLast().reLoginDialog();
				    break;
				default:
					//更新群组信息
					try {
						// For 8005, msg.obj is "groupId\tnewName". Limit -1 keeps trailing empty
						// fields, so "g1\t" renames to "". Text with no tab throws
						// ArrayIndexOutOfBoundsException, which is caught below and skips
						// processMessage.
						if(msg.what == 8005){
                                String sub = (String) msg.obj;
							String gid = sub.split("\t", -1)[0];
							String changename=sub.split("\t", -1)[1];
							//更改内存中数据
							String strID = gid;
							int index = 0;
							for (Bean tmpBean : DataApplication.near_list)
							{
								System.out.println(tmpBean.id);
								// 寻找数据对应viewID
								if (3 == tmpBean.getType()  && strID.equals(tmpBean.id))
								{
									Bean b = tmpBean;
									if (b != null)
									{
										b.setName(changename);
									}
									break;
								} else
								{
									index++;
								}
							}
								//更改数据库中数据
								DatabaseManager.getInstance().updateNear(gid, changename, DataApplication.self.getId(), 3);
						}
						// Subclasses override processMessage to receive the codes not handled
						// above, including 8005 after the rename.
						queue.getLast().processMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
		
				}
			}
		}
	};
	/**
	 * 获取application实例
	 */
	public DataApplication application = DataApplication.getInstance();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The contains check stops the same activity from being queued twice.
		if (!queue.contains(this)) {
			queue.add(this);
		}
		// While this activity is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//初始化显示信息
		DisplayUtil.initDisplayInfo(this);
	}

	@Override
	protected void onDestroy()
	{
		// Removing here covers activities destroyed without passing through finish(); removing an
		// absent entry changes nothing.
		queue.remove(this);
		super.onDestroy();
	}

	protected int id3 = -1;
	protected int id7 = -1;
	/**
	 * 获取当前软件的版本
	 * 
	 * @return 当前软件版本号
	 */
	protected String getVersion()
	{
		String versionName;
		try
		{
			PackageManager pmanager = application.getPackageManager();
			PackageInfo info = pmanager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// A failed lookup returns an empty string rather than null.
			versionName = "";
		}
		return versionName;
	}

	public static RtxBaseActivity getActivity(int i)
	{
		// Index 0 is the oldest activity; an out-of-range index throws instead of returning null.
		if (i < 0 || i >= queue.size()) {
			throw new IllegalArgumentException("out of queue");
		}
		return queue.get(i);
	}

	/**
	 * Toast形式显示一个字符串 停留时间短暂
	 * 
	 * @param s
	 *          显示的字符串
	 */
	public void makeTextShort(String s)
	{
		FloatToast.showShort(s);
	}

	/**
	 * Toast形式显示一个字符串 停留时间较长
	 * 
	 * @param s
	 *          显示的字符串
	 */
	public void makeTextLong(String s)
	{
		FloatToast.showLong(s);

	}

	public void processMessage(Message msg)
	{
	}

	@Override
	public void finish()
	{
		try {
			// This removes this activity's entry, and exit() depends on each finish() shrinking the
			// queue so its loop ends.
			this.queue.remove(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * 用于接收Service发送的Message
	 * 
	 * @param what
	 *          消息类型
	 * @param obj
	 *          消息内容
	 */
	public static void sendMessage(int what, String obj)
	{
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = what;
		sendMessage(msg);
	}

	public static void sendMessage(Message msg)
	{
		handler.sendMessage(msg);
	}

	public static void sendEmptyMessage(int what)
	{
		handler.sendEmptyMessage(what);
	}

	/**
	 * 获取当前时间字符串
	 */
	public static String getTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(new Date(new Date().getTime() + deltaT));
	}

	/**
	 * 获取带参数的当前时间字符串
	 */
	public static String getTime(long inTimeInMillis)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// The input is in seconds, so 60 becomes 60000 ms; deltaT is not applied here.
		return sdf.format(new Date(inTimeInMillis * 1000));
	}

	/**
	 * 退出软件
	 */
	public void exit()
	{
		while (queue.size() > 0)
		{
			queue.getLast().finish();
		}
	}

	/**
	 * -1000 marks "nothing saved". lockScreenTimeOut stores the current value before overriding
	 * it, and unLockScreenTimeOut restores it and resets the marker, so an unlock without a prior
	 * lock does nothing.
	 */
	private int screenTimeOut = -1000;

	/**
	 * 开屏程序释放锁屏
	 */
	protected void lockScreenTimeOut()
	{
		
		try {
			// If the current value can't be read, getInt throws before the assignment:
			// screenTimeOut stays -1000 and the override is skipped.
			screenTimeOut = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
			// Writing Settings.System needs the WRITE_SETTINGS permission.
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 990000000);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止屏幕唤醒
	 */
	protected void unLockScreenTimeOut()
	{
		if (screenTimeOut != -1000)
		{
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeOut);
			try
			{
				Log.d(TAG, "unLockScreenTimeOut ---  screenTimeOut "
						+ Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
			}
			catch (Settings.SettingNotFoundException e)
			{
				e.printStackTrace();
			}
			screenTimeOut = -1000;
		}
	}

	/**
	 * 被强制下线时弹出对话框，可选择重新登录或退出。
	 */
	protected void reLoginDialog() {
		DialogTwoButton dt = new DialogTwoButton(this, R.string.exitapp,
				R.string.forceoffline) {

			// Exit: cancels download notifications, stops DownloadService, NetService and
			// DownloadFileService, then ends the whole process.
			protected void OnRightBtnClick() {

				this.dismiss();
				if (DownloadService.mNotificationManager != null){
					DownloadService.mNotificationManager.cancelAll();
				}
				Intent service2 = new Intent(RtxBaseActivity.this, DownloadService.class);
				RtxBaseActivity.this.stopService(service2);
				
				Intent service = new Intent(RtxBaseActivity.this, NetService.class);
				RtxBaseActivity.this.stopService(service);
				Intent serviceFile = new Intent(RtxBaseActivity.this,
						DownloadFileService.class);
				RtxBaseActivity.this.stopService(serviceFile);
				System.exit(0);
			}

			// Relogin: stops only DownloadService and opens LoginActivity; the queued activities
			// stay open.
			protected void OnLeftBtnClick() {
				this.dismiss();
				if (DownloadService.mNotificationManager != null){
					DownloadService.mNotificationManager.cancelAll();
				}
				Intent service2 = new Intent(RtxBaseActivity.this, DownloadService.class);
				RtxBaseActivity.this.stopService(service2);
				
				Intent intent = new Intent(RtxBaseActivity.this,
						LoginActivity.class);
				RtxBaseActivity.this.startActivity(intent);
			}

		};
		// With cancel and outside-touch dismissal both disabled, the user must pick one of the two
		// buttons.
		dt.setCancelable(false);
		dt.setCanceledOnTouchOutside(false);
		dt.setBtnsText(R.string.relogin, R.string.exit);
		
		dt.show();
	}

}
