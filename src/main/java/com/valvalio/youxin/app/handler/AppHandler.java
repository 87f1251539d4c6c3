/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps whichever handler
 * was set before it. When a throwable arrives, it prints the trace and starts a thread that packs
 * the exception text into a packet for the network service's message worker. It then sleeps three
 * seconds and kills the process. init must run before any crash for this to take effect.
 */
package com.valvalio.youxin.app.handler;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxActivity;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;

/**
 * 应用异常处理
 */
public class AppHandler implements Thread.UncaughtExceptionHandler {

	private static AppHandler INSTANCE = new AppHandler();

	private Context mContext;

	/**
	 * 使用Thread的UncaughtExceptionHandler接口
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * 保证只有一个AppHandler实例
	 */
	private AppHandler() {

	}

	/**
	 * 获取AppHandler实例 ,单例模式
	 */
	public static AppHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * @param context 
	 */

	public void init(Context context) {
		mContext = context;
		// The previous default is read before it is replaced, so it can still be delegated to.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// handleException returns false only for a null throwable, so delegation happens only
		// then, and only if a previous handler existed. Every other case falls into the
		// sleep-and-kill branch.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}
		else {
			try {
				// The pause gives the reporting thread time to queue the packet before the process
				// ends.
				Thread.sleep(3000);
			}
			catch (InterruptedException e) {
				Log.e("AppHandler", "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 处理异常，在新线程中上报
	 * @param ex 
	 * @return 是否已处理
	 */
	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}
		ex.printStackTrace();

		new Thread() {
			@Override
			public void run() {
				AppHandler.this.sendEx(ex);
			}
		}.start();
		return true;
	}

	/**
	 * 将异常堆栈上报到服务器
	 * @param ex 
	 */
	private void sendEx(Throwable ex) {
		try {
			// A null throwable gives the text "null". Otherwise the text is the exception's
			// toString, followed, when frames exist, by one tab-indented line per frame.
			StringBuffer stringBuffer = new StringBuffer("null");
			if (ex != null) {
				stringBuffer = new StringBuffer("");
				String temp = ex.toString();
				int length = ex.getStackTrace().length;
				if (length > 0) {
					stringBuffer.append(temp + "\n");
					for (int i = 0; i < length; i++) {
						stringBuffer.append("\t" + ex.getStackTrace()[i] + "\n");
					}
				}
				else {
					stringBuffer.append(temp);
				}
			}
			String stack = stringBuffer.toString();
			DataPacket dp = new DataPacket((byte) 40, (byte) 100,
						RtxActivity.dataHelper.getString("id", ""), "90001");
			dp.setRandomNum(CommonUtil.createRandom());
			dp.setName(RtxActivity.dataHelper.getString("id", ""));
			dp.setSubType((byte) 0);

			// A 1000-character trace keeps its first 399 characters, while one of exactly 400 is
			// sent whole. The OS release and app version are prepended with no separator.
			if (stack.length() > 400) {
				dp.setSubField(Build.VERSION.RELEASE + DataApplication.getVersion() + stack.substring(0, 399));
			}
			else {
				dp.setSubField(Build.VERSION.RELEASE + DataApplication.getVersion() + stack);
			}
			NetService.messageWorker.addPacket(new SendDataPacket(dp));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
