/*
 * Checks that texts peer lisi sends to 10001 before the app logs in are shown once the chat with
 * 李四 is opened.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;

/** J27 离线消息: 不在线时收到的消息留在服务器; 登录后计数显示, 打开聊天即下拉取回 */
@RunWith(RobolectricTestRunner.class)
public class J27OfflineTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void offlineMessagesFetchedOnOpen() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		// Both sends happen before host.launch(), so the app is not yet connected when they go
		// out.
		lisi.sendText("10001", "昨晚的邮件");
		lisi.sendText("10001", "记得回复");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// Only asks that each text appears in some row, not in which order; the wait may
				// take up to 10 seconds.
				return Chats.row(chat, "昨晚的邮件") != null && Chats.row(chat, "记得回复") != null;
			}
		}, 10000));
	}
}
