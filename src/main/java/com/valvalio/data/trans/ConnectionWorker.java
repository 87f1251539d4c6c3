/*
 * Background thread that opens the server connection and logs in whenever its state is set to 1.
 * It builds a socket channel and selector, hands them to NetTransportWorker under that worker's
 * lock, sends the login request, then polls until the user is online, refused or timed out. After
 * a failed attempt it retries every ten seconds while the application is still logged in.
 */
package com.valvalio.data.trans;

import android.os.Message;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.service.NetService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * 连接验证线程：state为1时建立连接并登录，结果以300/301/901/913通知界面
 */
public class ConnectionWorker extends Thread {
	protected NetTransportWorker worker;
	protected volatile byte state = 0;

	public ConnectionWorker(NetTransportWorker w) {
		worker = w;
	}

	/**
	 * Call this with 1 before wakeUp: a wake-up that finds the state unchanged goes straight back
	 * to waiting.
	 */
	public void setState(byte state) {
		this.state = state;
	}

	/** 唤醒线程 */
	public synchronized void wakeUp() {
		notify();
	}

	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					if (state != 1) {
						// Loops after waking so the state is checked again; an interrupt is
						// printed and the loop carries on.
						wait();
						continue;
					}
				}
				// A true result, including an empty login name or a refused login, never retries.
				// login sets state to 0 while connecting, so state != 1 only skips the retry when
				// another caller has already asked for a new attempt.
				if (!login() && state != 1 && DataApplication.self.isLogin()) {
					// 断线重连失败，稍后再试
					state = 1;
					synchronized (this) {
						wait(10000);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 建立连接并登录
	private boolean login() throws InterruptedException {
		UserInfo self = DataApplication.self;
		if (self.getLoginName() == null || "".equals(self.getLoginName())) {
			state = 0;
			return true;
		}
		// 关闭旧连接
		if (worker.getSc() != null) {
			worker.close();
		}
		// 传输线程处于等待时才能拿到锁
		synchronized (worker) {
			state = 0;
			SocketChannel sc = null;
			try {
				sc = SocketChannel.open();
				sc.socket().connect(new InetSocketAddress(ProtocolConst.ip, ProtocolConst.port), 10000);
				sc.configureBlocking(false);
				Selector selector = Selector.open();
				sc.register(selector, SelectionKey.OP_READ);
				worker.setSc(sc);
				worker.setSelector(selector);
				worker.setState((byte) 2);
				worker.notify();
			} catch (Exception e) {
				e.printStackTrace();
				if (sc != null) {
					try {
						sc.close();
					} catch (IOException ignored) {
					}
				}
				RtxBaseActivity.sendMessage(901, "网络连接失败");
				return false;
			}
		}
		if (!NetService.con.loginAgain()) {
			worker.close();
			RtxBaseActivity.sendMessage(901, "网络连接失败");
			return false;
		}
		// 等待登录回复(由NetTransportWorker.dealSysLogin处理)
		long start = System.currentTimeMillis();
		while (!self.isOnline()) {
			if (worker.getSc() == null) {
				// 登录被拒绝，连接已关闭
				self.setLogin(false);
				state = 0;
				RtxBaseActivity.sendEmptyMessage(301);
				return true;
			}
			if (System.currentTimeMillis() - start > 30000) {
				worker.close();
				RtxBaseActivity.sendEmptyMessage(913);
				return false;
			}
			Thread.sleep(200);
		}
		NetService.con.sysReady();
		Message msg = Message.obtain();
		msg.what = 300;
		msg.obj = self;
		RtxBaseActivity.sendMessage(msg);
		return true;
	}
}
