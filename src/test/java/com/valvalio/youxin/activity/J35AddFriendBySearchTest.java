/*
 * Searches for "赵" on the add-friend screen, reached from the contacts tab's "+" button. It
 * expects exactly one result, clicks it, and confirms the dialog. It then checks the toast, that
 * 10004 is now in DataApplication.all_user, that the server's friend query for 10001 lists 10004,
 * and that the peer 10004 receives a packet whose origin id is 10001.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J35 搜索加好友: 联系人 "+" → 添加好友 → 搜索 → 点结果 → 确认; 服务器记下好友, 对方收到请求 */
@RunWith(RobolectricTestRunner.class)
public class J35AddFriendBySearchTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void foundPersonBecomesFriend() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		// The peer client is created before the request is sent, so next can later read the packet
		// addressed to it.
		PeerClient zhaoliu = new PeerClient(AppHost.HOST, "zhaoliu", "123456");
		host.waitFor(RtxActivity.class, 20000);
		host.tab(1).findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.pump();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.add_friend).performClick();
		host.pump();
		AddFriendActivity add = host.waitFor(AddFriendActivity.class, 5000);
		((EditText) add.findViewById(R.id.search_text)).setText("赵");
		add.findViewById(R.id.search_btn).performClick();
		final ListView list = (ListView) add.findViewById(R.id.friends_list);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// Only one account matches the keyword, so the count must settle at 1.
				return list.getAdapter().getCount() == 1;
			}
		}, 10000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.dialogClick("确定");
		assertTrue(host.toasted("已向赵六发送好友请求", 10000));
		assertNotNull(DataApplication.all_user.get("10004"));
		// The server reply is matched as text for the USR_ID entry of 10004.
		assertTrue(PeerClient.post("/qry?cmd=302", "USR_REQ", "10001").contains("\"USR_ID\":\"10004\""));
		DataPacket req = zhaoliu.next(25, 5000);
		// The packet must come from the requesting account, 10001.
		assertEquals("10001", req.getOriginId());
	}
}
