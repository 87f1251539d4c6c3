/*
 * Checks two notifications after login. NetService's foreground notification must carry the
 * running text and open RtxActivity. A friend request injected through the server's HTTP endpoint
 * must produce a notification under id 19172439 with the ticker and request text, and it must also
 * open RtxActivity.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.service.NetService;

/** J69 通知: 常驻的前台通知打开主界面; 别人请求加好友时的通知 */
@RunWith(RobolectricTestRunner.class)
public class J69NotificationsTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void foregroundAndFriendRequestNotifications() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		// services.get(0) is taken as the NetService the launch started. Its last foreground
		// notification is read through the Robolectric shadow.
		Notification fg = shadowOf((NetService) host.services.get(0)).getLastForegroundNotification();
		assertEquals("优信正在运行", fg.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent returns the intent wrapped in the PendingIntent, so the component's class
		// name shows which screen opens.
		assertEquals(RtxActivity.class.getName(),
				shadowOf(fg.contentIntent).getSavedIntent().getComponent().getClassName());

		// 赵六加张三为好友 (M 313), 张三收到请求
		PeerClient.post("/mod?cmd=313", "USR_REQ", "10004", "USR_ID", "10001");
		final NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The test waits up to 10 s for any notification under this id, then checks its
				// contents.
				return shadowOf(nm).getNotification(19172439) != null;
			}
		}, 10000));
		Notification n = shadowOf(nm).getNotification(19172439);
		assertEquals("优信通知", n.tickerText.toString());
		assertEquals("[赵六]想添加您为好友", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(RtxActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
