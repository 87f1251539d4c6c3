/*
 * Clicks login twice on the login screen. The first time, only a password is filled in, and the
 * enter-account toast must appear. The second time, the account is filled in but the password is a
 * single space, and the enter-password toast must appear. No login name may be set afterwards, and
 * the same login screen must still be on top.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J03 手动登录: 帐号或密码为空时不登录, 提示输入 */
@RunWith(RobolectricTestRunner.class)
public class J03EmptyFieldTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void emptyAccountOrPasswordIsRefused() {
		host = new AppHost(null, null).launch();
		LoginActivity login = host.waitFor(LoginActivity.class, 10000);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		assertTrue(host.toasted(login.getString(R.string.toast_please_input_account), 5000));
		((EditText) login.findViewById(R.id.login_edit_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(" ");
		login.findViewById(R.id.login_btn_login).performClick();
		assertTrue(host.toasted(login.getString(R.string.toast_please_input_pwd), 5000));
		assertNull(DataApplication.self.getLoginName());
		// Compares identity, so a recreated login screen would fail the check.
		assertTrue(host.top() == login);
	}
}
