/*
 * Opens 10002's profile card through the helper in J39PeopleCardTest, deletes the friend and
 * confirms. It then checks the toast, that the main window no longer shows the name, the local
 * map, the server friend list, and that peer 10002 receives a packet of type 27 whose origin id is
 * 10001.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;

/** J38 删除好友: 好友资料卡 → 删除好友 → 确认; 卡关闭, 好友从列表消失, 对方收到通知 */
@RunWith(RobolectricTestRunner.class)
public class J38DeleteFriendTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void deletedFriendLeavesList() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		// The peer logs in before the deletion, so the later next call can read what is sent to
		// it.
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.waitFor(RtxActivity.class, 20000);
		RtxPeopleCardActivity card = J39PeopleCardTest.openFriendCard(host, "10002");
		card.findViewById(com.valvalio.youxin.R.id.del_friend).performClick();
		host.dialogClick("确定");
		assertTrue(host.toasted("已删除好友", 10000));
		final RtxActivity main = host.waitFor(RtxActivity.class, 5000);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The whole window's text is searched, not just the contacts list.
				return !AppHost.texts(main.getWindow().getDecorView()).contains("李四");
			}
		}, 5000));
		assertFalse(DataApplication.all_user.containsKey("10002"));
		assertFalse(PeerClient.post("/qry?cmd=302", "USR_REQ", "10001").contains("\"USR_ID\":\"10002\""));
		assertEquals("10001", lisi.next(27, 5000).getOriginId());
	}
}
