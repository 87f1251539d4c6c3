/*
 * Checks NetService's transport worker in three steps after login. It uses reflection to clear
 * mLastActive and watches for it to be set again. First it fires the 5-minute heartbeat alarm and
 * counts the server's keep-alives, then it has the server send a heartbeat. Last it drops the
 * connection and waits up to 60 s for a new channel with the user back online, then fires the
 * alarm again and expects a second keep-alive.
 */
package com.valvalio.youxin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.nio.channels.SocketChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxActivity;

/** J07 保持连接: 双向心跳; 连接断开后重新连接并登录 */
@RunWith(RobolectricTestRunner.class)
public class J07StayConnectedTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void keepAliveAndReconnect() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		// The field is looked up on the worker's runtime class, so it must be declared on that
		// class itself.
		final Field last = NetService.transportWorker.getClass().getDeclaredField("mLastActive");
		last.setAccessible(true);
		AppHost.Cond heard = new AppHost.Cond() {
			public boolean ok() {
				try {
					// Any value of 0 or more means the worker recorded traffic after the reset
					// below.
					return last.getLong(NetService.transportWorker) >= 0;
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
		// 客户端的心跳: 每 5 分钟的闹钟, 服务器回复
		ShadowAlarmManager am = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		// The first scheduled alarm is taken to be the heartbeat, and its interval must be 5 * 60
		// * 1000 = 300000 ms.
		ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		// Long.MIN_VALUE marks nothing heard, so the condition becomes true only when the worker
		// writes a new time.
		last.setLong(NetService.transportWorker, Long.MIN_VALUE);
		alarm.operation.send();
		assertTrue(host.until(heard, 5000));
		// keepAlives counts heartbeats the server received, one after the first alarm.
		assertEquals(1, host.server.keepAlives);
		// 服务器的心跳
		last.setLong(NetService.transportWorker, Long.MIN_VALUE);
		// Resets the mark again, then the server side sends its own heartbeat, and the worker must
		// note it.
		host.server.keepAlive();
		assertTrue(host.until(heard, 5000));
		// 掉线: 关闭连接, 用新的连接再登录
		final SocketChannel old = NetService.transportWorker.getSc();
		// drop returns true only if the server had a session for 10001 to close.
		assertTrue(host.server.drop("10001"));
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				SocketChannel sc = NetService.transportWorker.getSc();
				// A non-null channel different from the old one, together with online state, shows
				// a reconnect and a new login.
				return sc != null && sc != old && DataApplication.self.isOnline();
			}
		}, 60000));
		// The same alarm fires again, and a count of 2 shows the heartbeat reached the server over
		// the new connection.
		alarm.operation.send();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return host.server.keepAlives == 2;
			}
		}, 5000));
	}
}
