/*
 * Types zhangsan with 123456 on the login screen and expects the main screen within 20 seconds. It
 * then checks that the saved preferences hold the id, name and password, and that the
 * application's current id matches the stub's 10001.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DataHelper;

/** J03 手动登录: 输入帐号密码, 登录后进入主界面并保存登录信息 */
@RunWith(RobolectricTestRunner.class)
public class J03ManualLoginTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void typedLoginOpensMainScreen() {
		host = new AppHost(null, null).launch();
		LoginActivity login = host.waitFor(LoginActivity.class, 10000);
		((EditText) login.findViewById(R.id.login_edit_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		host.waitFor(RtxActivity.class, 20000);
		DataHelper prefs = DataHelper.getInstance(host.app);
		assertEquals("10001", prefs.getString("id", null));
		assertEquals("zhangsan", prefs.getString("name", null));
		// The password is saved as typed.
		assertEquals("123456", prefs.getString("password", null));
		assertEquals("10001", DataApplication.self.getId());
	}
}
