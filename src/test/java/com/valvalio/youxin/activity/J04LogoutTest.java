/*
 * Logs in zhangsan, then connects lisi as a peer once the main screen is up, so lisi is online to
 * receive status. It opens the settings tab and presses logout. The main screen must be finishing
 * and gone, the saved password null, the current id empty and the near list empty. lisi must also
 * receive a command 70 frame from 10001 whose subfield starts with Z.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TabHost;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DataHelper;

/** J04 注销: 设置页注销后清除登录信息, 服务器上下线 (好友收到下线状态), 回到登录页 */
@RunWith(RobolectricTestRunner.class)
public class J04LogoutTest {

	private AppHost host;
	private PeerClient lisi;

	@After
	public void tearDown() throws Exception {
		lisi.close();
		host.stop();
	}

	@Test
	public void logoutGoesOfflineAndShowsLogin() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		// lisi connects only after zhangsan reaches the main screen.
		lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		host.pump();
		main.findViewById(R.id.logoutBtn).performClick();
		host.pump();
		host.waitFor(LoginActivity.class, 5000);
		assertTrue(main.isFinishing());
		assertFalse(host.activities.contains(main));
		assertEquals(null, DataHelper.getInstance(host.app).getString("password", null));
		assertEquals("", DataApplication.self.getId());
		assertTrue(DataApplication.near_list.isEmpty());
		// 好友收到张三的下线状态
		DataPacket st = lisi.next(70, 5000);
		assertNotNull(st);
		assertEquals("10001", st.getOriginId());
		// The subfield doubles as the assertion message, so a failure shows its value.
		assertTrue(st.getSubField(), st.getSubField().startsWith("Z"));
	}
}
