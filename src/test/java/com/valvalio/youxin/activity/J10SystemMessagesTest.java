/*
 * Checks system messages. zhaoliu files a friend request through the server before zhangsan logs
 * in, and sends a group-join request packet afterwards. Both must show up under the 系统消息 row, and
 * its count must reach 2. In the system-message screen the friend request is accepted and the join
 * request refused. Each action must toast success and hide its button, and zhaoliu must receive a
 * reply packet.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J10 系统消息: 赵六的好友请求 (离线时到达, 同意) 和入群申请 (在线时到达, 拒绝) */
@RunWith(RobolectricTestRunner.class)
public class J10SystemMessagesTest {

	private AppHost host;
	private PeerClient zhaoliu;

	@After
	public void tearDown() throws Exception {
		zhaoliu.close();
		host.stop();
	}

	@Test
	public void friendRequestAcceptedJoinRequestRefused() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// 好友请求在张三离线时到达 (启动时取离线系统消息), 入群申请在线时到达
		zhaoliu = new PeerClient(AppHost.HOST, "zhaoliu", "123456");
		// The server reply has to contain SUC, or the request never got stored.
		assertTrue(PeerClient.post("/mod?cmd=313", "USR_REQ", zhaoliu.id, "USR_ID", "10001").contains("SUC"));
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		final ListView lv = ((PullToRefreshBase<?>) main.findViewById(R.id.recent_contact_list)).getRefreshableView();
		assertNotNull(AppHost.screen(main), host.row(lv, "系统消息", 20000));
		// The body names group 20001 and carries the request text, separated by tabs.
		zhaoliu.send(new DataPacket((byte) 0, (byte) 55, zhaoliu.id, "00001", "20001\t想加入\t"));
		host.until(new AppHost.Cond() {
			public boolean ok() {
				View r = host.row(lv, "系统消息", 0);
				// texts joins a row's visible texts with " | ", so a row text ending in "| 2"
				// means its last text, the count, reads 2.
				return r != null && AppHost.texts(r).endsWith("| 2");
			}
		}, 10000);
		host.click(lv, host.row(lv, "系统消息", 0));
		RtxSysmsgActivity sys = host.waitFor(RtxSysmsgActivity.class, 5000);
		ListView sl = (ListView) sys.findViewById(R.id.systemList);

		View friend = host.row(sl, "好友申请", 5000);
		assertEquals("赵六", AppHost.texts(friend.findViewById(R.id.name)));
		friend.findViewById(R.id.ok).performClick();
		assertTrue(host.toasted("发送成功", 5000));
		assertEquals(View.GONE, friend.findViewById(R.id.ok).getVisibility());
		DataPacket ans = zhaoliu.next(26, 5000);
		assertTrue(ans.getSubField(), ans.getSubField().startsWith("S"));

		View join = host.row(sl, "群组申请", 5000);
		assertEquals("10004", AppHost.texts(join.findViewById(R.id.name)));
		// Clears the toasts so the earlier success toast cannot satisfy the next toasted check.
		host.toasts.clear();
		join.findViewById(R.id.cancel).performClick();
		assertTrue(host.toasted("发送成功", 5000));
		assertEquals(View.GONE, join.findViewById(R.id.cancel).getVisibility());
		// 列表重画后, 已拒绝的申请仍不显示按钮
		View redrawn = sl.getAdapter().getView(sl.getPositionForView(join), null, sl);
		assertEquals(View.GONE, redrawn.findViewById(R.id.cancel).getVisibility());
		DataPacket refused = zhaoliu.next(30, 5000);
		// The subfield is trimmed, so surrounding whitespace does not affect the comparison.
		assertEquals("20001\t10004", refused.getSubField().trim());
	}
}
