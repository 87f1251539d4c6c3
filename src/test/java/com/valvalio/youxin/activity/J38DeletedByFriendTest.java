/*
 * Shows the contacts tab, waits until it shows the friend, then removes 10001 from 10002's friends
 * through a direct server request. The client must drop the friend from the window and from
 * DataApplication.all_user without any action on its side.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;

/** J38 被对方删除: 李四 (另一个客户端) 删掉张三, 服务器通知张三 (27), 李四从张三的好友列表消失 */
@RunWith(RobolectricTestRunner.class)
public class J38DeletedByFriendTest {

	private AppHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void friendWhoDeletesLeavesList() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		final RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		// Switching to the contacts tab puts the friend's name on screen, so its disappearance can
		// be observed.
		host.tab(1);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return AppHost.texts(main.getWindow().getDecorView()).contains("李四");
			}
		}, 10000));
		// The request is made as 10002 against 10001, and the reply must contain "SUC" before the
		// client side is checked.
		assertTrue(PeerClient.post("/mod?cmd=314", "USR_REQ", "10002", "USR_ID", "10001").contains("SUC"));
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return !AppHost.texts(main.getWindow().getDecorView()).contains("李四");
			}
		}, 10000));
		assertFalse(DataApplication.all_user.containsKey("10002"));
	}
}
