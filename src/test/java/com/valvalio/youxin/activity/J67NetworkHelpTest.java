/*
 * Opens the network help page with an explicit intent from the login page, passing a back-button
 * label. Checks the title bar's left and center texts, then presses back and checks the same login
 * instance is on top again.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J67 网络帮助页: 树中没有启动它的地方, 这里由 intent 打开, 返回键文字来自 left_title_text */
@RunWith(RobolectricTestRunner.class)
public class J67NetworkHelpTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void helpPageOpensByIntent() {
		// Null credentials start the app with no saved login, so it stops on the login page.
		host = new AppHost(null, null).launch();
		LoginActivity login = host.waitFor(LoginActivity.class, 10000);
		// The extra stored under LEFT_TITLE_TEXT becomes the text of the title bar's left button.
		login.startActivity(new Intent(login, CheckNetWorkActivity.class)
				.putExtra(CheckNetWorkActivity.LEFT_TITLE_TEXT, "登录"));
		host.pump();
		CheckNetWorkActivity help = host.waitFor(CheckNetWorkActivity.class, 5000);
		assertEquals("登录", AppHost.texts(help.findViewById(R.id.custom_title_bar_normal_left_text)));
		assertEquals(help.getString(R.string.label_CheckNetWorkPage),
				AppHost.texts(help.findViewById(R.id.custom_title_bar_normal_center_text)));
		help.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.pump();
		// The same LoginActivity object must be on top, so back closed the help page and did not
		// open a new login page.
		assertEquals(login, host.top());
	}
}
