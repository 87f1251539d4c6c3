/*
 * Types a wrong password for zhangsan and waits up to 20 seconds for the verification failure
 * toast. One more pump lets any queued navigation run before checking that the same login instance
 * is still on top.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J03 手动登录: 密码错误时提示校验失败, 停在登录页 */
@RunWith(RobolectricTestRunner.class)
public class J03WrongPasswordTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void wrongPasswordIsRefused() {
		host = new AppHost(null, null).launch();
		LoginActivity login = host.waitFor(LoginActivity.class, 10000);
		((EditText) login.findViewById(R.id.login_edit_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("654321");
		login.findViewById(R.id.login_btn_login).performClick();
		assertTrue(host.toasted("帐号密码校验失败", 20000));
		host.pump();
		assertTrue(host.top() == login);
	}
}
