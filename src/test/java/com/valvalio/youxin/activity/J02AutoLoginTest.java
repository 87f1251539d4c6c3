/*
 * Launches with lisi's saved credentials and expects the main screen within 20 seconds, without
 * the login screen being touched. Both the application's current id and the saved id preference
 * must be 10002, the id the stub gives lisi.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.tools.DataHelper;

/** J02 自动登录: 已保存帐号密码, 启动页登录后直接进入主界面 */
@RunWith(RobolectricTestRunner.class)
public class J02AutoLoginTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void savedLoginOpensMainScreen() {
		host = new AppHost("lisi", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		assertEquals("10002", DataApplication.self.getId());
		assertEquals("10002", DataHelper.getInstance(host.app).getString("id", null));
	}
}
