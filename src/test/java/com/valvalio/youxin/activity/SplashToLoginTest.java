/*
 * With no saved credentials the app must go from launch to the login page. There the account and
 * password fields must be shown and the login button visible.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** 无保存的登录信息: 启动页之后是登录页, 帐号和密码框可见 */
@RunWith(RobolectricTestRunner.class)
public class SplashToLoginTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void launcherLeadsToLoginScreen() {
		// Null credentials start the app with no saved login.
		host = new AppHost(null, null).launch();
		LoginActivity login = host.waitFor(LoginActivity.class, 10000);
		EditText name = (EditText) login.findViewById(R.id.login_edit_account);
		EditText pwd = (EditText) login.findViewById(R.id.login_edit_pwd);
		// isShown needs the view and all its ancestors to be visible, a stricter check than the
		// button's own visibility below.
		assertTrue(name.isShown());
		assertTrue(pwd.isShown());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_login).getVisibility());
	}
}
