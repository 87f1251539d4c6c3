/*
 * Adds a second seed file that announces a forced version 2.0 to the stub, then launches the app
 * and waits for the update dialog. It checks that the dialog mentions the new version and that its
 * right button reads exit. That button is clicked under a SecurityManager that records the
 * System.exit status and blocks the exit, and the status must be 0.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J01 启动与版本检查: 服务器有更新的强制版本, 启动页弹出升级框, 拒绝则退出 */
@RunWith(RobolectricTestRunner.class)
public class J01ForcedUpdateTest {

	private AppHost host;

	@After
	public void tearDown() {
		// Removing the manager in teardown means a failed assertion cannot leave exit blocked for
		// later tests.
		System.setSecurityManager(null);
		host.stop();
	}

	@Test
	public void declinedForcedUpdateExits() {
		// stub.seed is a list joined by the platform path separator. It is set before the host is
		// built.
		System.setProperty("stub.seed", "stubs/seed.txt" + File.pathSeparator + "src/test/resources/seed-forced.txt");
		host = new AppHost(null, null).launch();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.custom_dialog_content)).getText().toString().contains("新版本:2.0"));
		TextView exit = (TextView) d.findViewById(R.id.custom_dialog_right_btn);
		assertEquals(host.app.getString(R.string.exit), exit.getText().toString());
		// Stays -1 unless checkExit runs, so a missing exit call fails the last assertion.
		final int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission lets every other check pass; only exit is stopped.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				// Throwing blocks the exit; the exception comes out of performClick and is caught
				// below.
				throw new SecurityException("exit");
			}
		});
		try {
			exit.performClick();
		} catch (SecurityException e) {
			// System.exit
		}
		assertEquals(0, status[0]);
	}
}
