/*
 * Plays the administrator side of joining a group. The app logs in as lisi while peer zhaoliu
 * sends two type-55 join requests, each answered with a sub-field starting with S. The test opens
 * the recent-contacts row at position 1, expects two system messages there, accepts the 项目群
 * request and refuses the 兴趣小组 one, then reads the type-30 replies that reach zhaoliu. row()
 * renders each adapter item and returns the one naming the group, also requiring that it shows
 * requester 10004.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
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

/** J29 管理员一方: 入群申请作为系统消息到达, 管理员在系统消息中同意或拒绝, 申请人收到结果 */
@RunWith(RobolectricTestRunner.class)
public class J29AcceptJoinTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void adminAcceptsFromSystemMessage() throws Exception {
		host = new AppHost("lisi", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		PeerClient zhaoliu = new PeerClient(AppHost.HOST, "zhaoliu", "123456");
		// The body is the group id, a tab, then a note; the second request sends an empty note.
		zhaoliu.send(new DataPacket((byte) 0, (byte) 55, zhaoliu.id, "00001", "20001\t想加入"));
		assertTrue(zhaoliu.next(55, 5000).getSubField().startsWith("S"));
		zhaoliu.send(new DataPacket((byte) 0, (byte) 55, zhaoliu.id, "00001", "20002\t"));
		assertTrue(zhaoliu.next(55, 5000).getSubField().startsWith("S"));
		TabHost th = (TabHost) main.findViewById(android.R.id.tabhost);
		th.setCurrentTab(0);
		final ListView recent = ((PullToRefreshBase<?>) th.getCurrentView().findViewById(R.id.recent_contact_list))
				.getRefreshableView();
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return recent.getAdapter().getCount() == 3;
			}
		}, 10000);
		// The until result above is not asserted; this assertion reports the actual count on
		// timeout.
		assertEquals(3, recent.getAdapter().getCount());
		recent.performItemClick(null, 1, 0);
		RtxSysmsgActivity sys = host.waitFor(RtxSysmsgActivity.class, 5000);
		final ListView l = (ListView) sys.findViewById(R.id.systemList);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return l.getAdapter().getCount() == 2;
			}
		}, 5000));
		// 同意加入项目群, 拒绝加入兴趣小组
		row(l, "项目群").findViewById(R.id.ok).performClick();
		assertTrue(host.toasted("发送成功", 5000));
		DataPacket b = GroupSteps.next(host, zhaoliu, 30, 5000);
		assertEquals(0x0C, b.getFlow());
		// The reply body starts with the group id, then requester 10004.
		assertTrue(b.getSubField().startsWith("20001\t10004\t"));
		row(l, "兴趣小组").findViewById(R.id.cancel).performClick();
		b = GroupSteps.next(host, zhaoliu, 30, 5000);
		// Refusing through the cancel button must give flow 0x08 for group 20002.
		assertEquals(0x08, b.getFlow());
		assertTrue(b.getSubField().startsWith("20002\t10004\t"));
	}

	private static View row(ListView l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Passing a null convertView inflates a fresh row for each item, and its buttons are
			// clicked directly rather than through the visible list.
			View v = l.getAdapter().getView(i, null, l);
			if (AppHost.texts(v).contains(text)) {
				assertTrue(AppHost.texts(v), AppHost.texts(v).contains("10004"));
				return v;
			}
		}
		// Reached only when no row contains the text; the text becomes the error message.
		throw new AssertionError(text);
	}
}
