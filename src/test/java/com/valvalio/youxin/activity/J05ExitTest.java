/*
 * Logs in zhangsan and checks that at least one notification is showing. Back is then sent to the
 * main screen, and the confirmation dialog must appear with its quit question. Confirming runs
 * under a SecurityManager that turns System.exit into an exception carrying the status. The test
 * expects status 0, no notifications left, three services among those stopped, and a finishing
 * main screen.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/**
 * J05 退出: 主界面按返回键, 确认后停止服务, 清除通知, 关闭所有界面, 再 System.exit(0).
 * 测试 JVM 不能真的退出: 用一个只拦下 exit 的 SecurityManager (Java 17 仍可设置) 看到 exit 被调用.
 */
@RunWith(RobolectricTestRunner.class)
public class J05ExitTest {

	private AppHost host;

	@After
	public void tearDown() {
		System.setSecurityManager(null);
		host.stop();
	}

	@Test
	public void backConfirmStopsEverythingAndExits() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification must exist before the back press, so the later count of zero shows that
		// confirming cleared it.
		assertTrue(shadowOf(nm).size() > 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pump();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("确定退出优信吗？", AppHost.texts(d.findViewById(R.id.custom_dialog_content)));

		// Both checkPermission overloads are empty, so only exit is blocked.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				// The status goes into the message, so the caught text reads exit 0 for a normal
				// exit.
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			d.findViewById(R.id.custom_dialog_left_btn).performClick();
		} catch (SecurityException e) {
			exit = e.getMessage();
		}
		// Removed before the assertions, so exit is not blocked while they run; teardown clears it
		// again.
		System.setSecurityManager(null);
		assertEquals("exit 0", exit);
		assertEquals(0, shadowOf(nm).size());
		List<String> stopped = new ArrayList<String>();
		Intent i;
		// Drains the stopped-service queue. Short class names are relative to the app package, for
		// example .service.NetService.
		while ((i = shadowOf(host.app).getNextStoppedService()) != null) {
			stopped.add(i.getComponent().getShortClassName());
		}
		assertTrue(stopped.toString(), stopped.contains(".service.NetService"));
		assertTrue(stopped.toString(), stopped.contains(".service.DownloadService"));
		assertTrue(stopped.toString(), stopped.contains(".service.DownloadFileService"));
		assertTrue(main.isFinishing());
	}
}
