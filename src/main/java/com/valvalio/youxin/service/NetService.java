/*
 * A background service that, when created, starts the transport, connection, message-sending,
 * message-saving and data-saving workers and wires them into a Communication object, then puts
 * itself in the foreground with an ongoing notification. The workers and Communication sit in
 * static fields and are built only when null, so they live once per process and outlast a
 * recreated service. The transport worker gets the service's handler, which turns messages with
 * what codes 8201 to 8203 into status-bar notifications. A connectivity receiver forwards network
 * status codes to RtxBaseActivity, and a repeating alarm queues a packet on the message worker.
 * reconnect loads stored credentials and wakes the connection worker, and onDestroy undoes the
 * receivers, foreground state and alarm.
 */
package com.valvalio.youxin.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.valvalio.data.trans.Communication;
import com.valvalio.data.trans.ConnectionWorker;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.DataSaver;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.MessageSaver;
import com.valvalio.data.trans.MessageWorker;
import com.valvalio.data.trans.NetTransportWorker;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxActivity;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.tools.DataHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetService extends Service {
	
	/**
	 * Static, so other classes reach these through NetService; onCreate fills only the null ones,
	 * and onDestroy clears only con.
	 */
	public static Communication con;
	public static NetTransportWorker transportWorker;
	public static ConnectionWorker connectionWorker;
	public static MessageSaver messageSaver;
	public static DataSaver dataSaver;
	public static MessageWorker messageWorker;
	
	/**
	 * Parameter types for the reflective lookup of startForeground and stopForeground done in
	 * onCreate.
	 */
	private static final Class[] mStartForegroundSignature = new Class[] {
		int.class, Notification.class};
	private static final Class[] mStopForegroundSignature = new Class[] {
		boolean.class};
	private NotificationManager mNotificationManager;
	/**
	 * Left null when the lookup fails, which makes the compat wrappers fall back to
	 * NotificationManager.
	 */
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Argument arrays reused for every reflective call and overwritten before each invoke.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	
	/**
	 * Every showNotification3 call posts under this same id, so a new message notification
	 * replaces the previous one instead of stacking.
	 */
	int notification_id=19172439;
	
	protected String loginName;
	protected String loginPwd;
	private ConnectionChangeReceiver ccreceiver;
	private AlarmReceiver alarmreceiver;
	
	
	/**
	 * Built with the no-argument constructor while the service is constructed, so it handles
	 * messages on the main thread's looper.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 8201 shows the sender's name and 8202 the receiver's name; both are skipped while an
			// activity of this app is on top.
			if (msg.what == 8201) {
				if(!isRunningForeground(application))
				{
					MessageInfo info=(MessageInfo) msg.obj;
					showNotification3(R.drawable.icon,"优信好友消息通知","["+info.getSendName()+"]给您发来消息",info.getMsg());
				}	
			}
			if (msg.what == 8202) {
				if(!isRunningForeground(application))
				{
					MessageInfo info=(MessageInfo) msg.obj;
					showNotification3(R.drawable.icon,"优信好友消息通知","["+info.getReceiveName()+"]给您发来消息",info.getMsg());
				}	
			}
			
			// Shown even when the app is in front. The name is the text between the first
			// brackets: for "[Tom] hi", index1=0 and index2=4, so substring(1,4) gives "Tom". If
			// there is no "]", index2 is -1, substring throws, and the sender id is used instead.
			if (msg.what == 8203) {
				MessageInfo info=(MessageInfo) msg.obj;
				String name;
				String msgText=info.getMsg();
				int index1=msgText.indexOf("[");
				int index2=msgText.indexOf("]");
				try {
					name=msgText.substring(index1+1,index2);
				} catch (Exception e) {
					name=info.getSendId();
				}
				showNotification3(R.drawable.icon,"优信通知","好友添加提示","["+name+"]"+"想添加您为好友");
			}
			super.handleMessage(msg);
		}
	};
	private DataApplication application;
	/**
	 * Shows a notification that opens RtxActivity when selected.
	 */
	public void showNotification3(int imageId, String ticker, String title,
			String text) {
		// Set the icon, scrolling text and timestamp
		Notification notification3 = new Notification(imageId, ticker,
				System.currentTimeMillis());

		// -1 sets every bit, which equals Notification.DEFAULT_ALL, so default sound, vibration
		// and lights all apply.
		notification3.defaults = -1;
		notification3.flags = Notification.FLAG_AUTO_CANCEL;

		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, RtxActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

		// Set the info for the views that show in the notification panel.
		notification3.setLatestEventInfo(this, title, text, contentIntent);

		// Send the notification.
		mNotificationManager.notify(notification_id, notification3);
		// Records on the shared application object that a message notification has been posted.
		application.show=true;
	}
	
	private AlarmManager alarmManager;
	private PendingIntent alarmPendingIntent;
	
	/**
	 * The first broadcast fires at once, then every 5*60*1000 = 300000 ms, waking the device; its
	 * action matches the filter AlarmReceiver is registered with in onCreate.
	 */
	public void alarm(){
		Intent i=new Intent("com.valvalio.youxin.alarm.action");
		alarmPendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
		long firstime=System.currentTimeMillis();
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 5*60*1000, alarmPendingIntent);
	}
	
	/**
	 * Cancels through the PendingIntent kept by alarm(), so alarm() must have run first.
	 */
	public void cancleAlarm(){
		alarmManager.cancel(alarmPendingIntent);
		if(alarmreceiver!=null){
			unregisterReceiver(alarmreceiver);
		}
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy(){
		unregisterReceiver(ccreceiver);
		stopForegroundCompat(1);
		cancleAlarm();
		con=null;

	}
	/**
	 * 判断当前程序界面处于前台
	 * @param context
	 * @return
	 */
	public boolean isRunningForeground(Context context)
	  {
	    // Takes the top activity of the most recent task and returns true only when its package
	    // equals this app's package.
	    ActivityManager am = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);

	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    String currentPackageName = cn.getPackageName();

	    if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
	      return true;
	    }

	    return false;
	  }
	
	@Override
	public void onCreate() {
		// The handler and showNotification3 read this, so it is set before any worker can post to
		// the handler.
		application=DataApplication.getInstance();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// transportWorker is created first because every other worker and Communication is built
		// from it.
		if (transportWorker == null) {
			transportWorker = new NetTransportWorker(handler);
			transportWorker.start();
		}//建立连接
				
		if (connectionWorker == null) {
			connectionWorker = new ConnectionWorker(transportWorker);
			connectionWorker.start();
		}//验证线程启动
		
		
		if(messageWorker==null){
			messageWorker=new MessageWorker(transportWorker);
			messageWorker.start();
		}//消息发送线程
		
		// The savers are started and then attached to the transport worker; this attachment
		// happens only when the saver is newly created.
		if (messageSaver == null) {
			messageSaver = new MessageSaver();
			messageSaver.start();
			transportWorker.setMessageSaver(messageSaver);
		}//消息管理线程
		
		if (dataSaver == null) {
			dataSaver = new DataSaver();
			dataSaver.start();
			transportWorker.setDataSaver(dataSaver);
		}//数据管理线程

		// Built last, since it takes four of the workers created above.
		if (con == null) {
			con = new Communication(transportWorker, connectionWorker,messageWorker,messageSaver);
		}//指挥类

		try {
            mStartForeground = NetService.class.getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = NetService.class.getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }

		// Needs mNotificationManager and the reflected methods, so it must come after both are
		// set.
		initNotification();
		
		alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
		alarmreceiver=new AlarmReceiver();
		// Registered before alarm() runs, so the immediate first broadcast already has a receiver.
		registerReceiver(alarmreceiver, new IntentFilter("com.valvalio.youxin.alarm.action"));
		
		ccreceiver=new ConnectionChangeReceiver();
		registerReceiver(ccreceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION) );
		alarm();
		reconnect();
		
	}
	
	/**
	 * Posts the ongoing notification with id 1, the same id that onDestroy passes to
	 * stopForegroundCompat.
	 */
	private void initNotification() {
        int icon = R.drawable.icon;  
        CharSequence tickerText = getText(R.string.app_name);  
        long when = System.currentTimeMillis();  
          
        Notification notification = new Notification(icon, tickerText, when);   
          
        notification.flags |= Notification.FLAG_ONGOING_EVENT;  
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
  
        Intent intent = null;  
        try {  
            intent = new Intent(this, Class.forName("com.valvalio.youxin.activity.RtxActivity") );      
        } catch (ClassNotFoundException e) {  
              
            e.printStackTrace();  
        }  
          
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the tap open RtxActivity as a launcher start
        // would.
        intent.setAction(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
          
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  
                PendingIntent.FLAG_UPDATE_CURRENT);    
        notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_content), contentIntent);  
        startForegroundCompat(1, notification);  
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// All setup happens in onCreate; each start request only returns the base class's default.
		return super.onStartCommand(intent, flags, startId);
	}

	// 保存消息
	public static void saveMessage(MessageInfo message) {
		// messageSaver is set only in onCreate, so this must not be called before the service has
		// been created in this process.
		messageSaver.addPacket(message);
	}
	
	/**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    private void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            // If the invoke fails, the error is printed and the method still returns without the
            // fallback.
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            try {
                mStartForeground.invoke(this, mStartForegroundArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }

        // Fall back on the old API.
        mNotificationManager.notify(id, notification);
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // TRUE tells stopForeground to remove the notification as well.
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }

        // Fall back on the old API.
        mNotificationManager.cancel(id);
    }
	
	public void reconnect() {
		try {
			// These locals shadow the loginName and loginPwd fields, which stay untouched; a
			// missing preference gives null.
			String loginName = DataHelper.getInstance(NetService.this).getString("name", null);
			String loginPwd = DataHelper.getInstance(NetService.this).getString("password", null);
			// 保存到全局变量中
			DataApplication.self.setLoginName(loginName);
			DataApplication.self.setPwd(loginPwd);
			// The state is set on the worker before the wake-up so it acts on the new value; any
			// exception, such as con still null, is printed and swallowed.
			connectionWorker.setState((byte) 1);
			con.wakeUpConnectionWorker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class ConnectionChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Wi-Fi and mobile are checked separately; mobile info is null-checked because
			// getNetworkInfo can return null for that type.
			boolean successWifi=false;
			boolean successGPRS=false;
			try {
				ConnectivityManager connManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State state=connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if(NetworkInfo.State.CONNECTED==state){
					successWifi=true;
				}
				NetworkInfo networkInfo=connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if(networkInfo!=null){
					state=connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
					if(NetworkInfo.State.CONNECTED==state){
						successGPRS=true;
					}
				}	
				// When both networks are connected, 424 is sent twice; 423 goes out only when
				// neither is connected.
				if(successWifi){
					Message msg=Message.obtain();
					msg.what=424;
					RtxBaseActivity.sendMessage(msg);
				}
				if(successGPRS){
					Message msg=Message.obtain();
					msg.what=424;
					RtxBaseActivity.sendMessage(msg);
				}
				if(!successWifi&&!successGPRS){
					Message msg=Message.obtain();
					msg.what=423;
					RtxBaseActivity.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	private class AlarmReceiver extends BroadcastReceiver{


		@Override
		public void onReceive(Context context, Intent intent) {
			// On each alarm tick, builds a packet from bytes 8 and 90, the user's id and "00001",
			// and queues it for the message worker to send.
			DataPacket dp=new DataPacket((byte) 8,(byte) 90,DataApplication.self.getId(),"00001");
			SendDataPacket msg=new SendDataPacket(dp);
			messageWorker.addPacket(msg);
		}
	}

}
