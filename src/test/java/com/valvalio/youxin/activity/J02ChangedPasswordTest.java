/*
 * Launches with lisi and a saved password that the stub rejects. The automatic login must fail,
 * leaving the login screen on top within 20 seconds, and the verification failure toast must
 * appear within 5 seconds.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.youxin.AppHost;

/** J02 自动登录: 服务器上的密码已改, 保存的密码登录失败, 回到登录页 */
@RunWith(RobolectricTestRunner.class)
public class J02ChangedPasswordTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void oldSavedPasswordLeadsToLoginScreen() {
		host = new AppHost("lisi", "old-pwd").launch();
		host.waitFor(LoginActivity.class, 20000);
		assertTrue(host.toasted("帐号密码校验失败", 5000));
	}
}
