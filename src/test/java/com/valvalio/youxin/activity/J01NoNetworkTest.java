/*
 * Sets both the wifi and the mobile network info to null before launching, so the start screen
 * sees no network and shows the network dialog. Pressing the left button must send the system
 * wireless settings intent, which host.external records, and must leave no app activity open.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J01 启动: 没有网络时启动页弹出网络设置框, 确定打开系统的无线设置 */
@RunWith(RobolectricTestRunner.class)
public class J01NoNetworkTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void noNetworkAsksForSettings() {
		host = new AppHost(null, null);
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types are cleared before launch(), because the network check runs when the start
		// screen comes up.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		host.launch();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(host.app.getString(R.string.dialog_title_check_network),
				((TextView) d.findViewById(R.id.custom_dialog_content)).getText().toString());
		d.findViewById(R.id.custom_dialog_left_btn).performClick();
		host.pump();
		// external collects intents aimed outside the app, and the first one must be the settings
		// action. The empty activities list shows that the start screen finished as well.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, host.external.get(0).getAction());
		assertTrue(host.activities.isEmpty());
	}
}
