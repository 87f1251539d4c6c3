/*
 * Drives one chat through a server outage. A text sent while the stub server is down must gain the
 * unsent marker. After the server restarts and the app logs back in, tapping the marker and
 * confirming the dialog must clear it and deliver the same text to the peer. The peer client is
 * created only after the restart, so it connects to the new server instance. The message's random
 * number ties the bubble to the packet the peer receives.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.stub.StubServer;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J19 无回执: 服务器断开时发出的文字 5 秒后标为未发送, 连上后点标记重发, 对方收到 */
@RunWith(RobolectricTestRunner.class)
public class J19ResendTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void unsentMessageCanBeResent() throws Exception {
		host = new AppHost("zhangsan", "123456");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		// Stopping the server before the send means no receipt can come back, so the following
		// wait can only succeed through the app's timeout path.
		host.server.stop();
		((EditText) chat.findViewById(R.id.chat_input)).setText("收到请回复");
		chat.findViewById(R.id.send).performClick();
		// The 15 second limit leaves room past the 5 second receipt timeout before the prompt view
		// must be visible.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				View row = Chats.row(chat, "收到请回复");
				return row != null && row.findViewById(R.id.prompt).getVisibility() == View.VISIBLE;
			}
		}, 15000));
		// 服务器重启, 应用发现断线 (读超时 30 秒) 后重新登录
		host.server = StubServer.start(AppHost.HOST);
		final PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		// 张三重新上线时服务器告诉好友李四 (cmd 70)
		final boolean[] back = new boolean[1];
		// Two things must both hold: the peer has seen the online notice, and the app reports
		// itself online. The |= keeps back[0] true once a notice arrives, so a later poll that
		// returns null does not lose it. The 50 second limit covers the 30 second read timeout
		// plus the re-login.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				back[0] |= lisi.next(70, 10) != null;
				return back[0] && DataApplication.self.isOnline();
			}
		}, 50000));
		Chats.row(chat, "收到请回复").findViewById(R.id.prompt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		host.pump();
		View row = Chats.row(chat, "收到请回复");
		assertEquals(View.GONE, row.findViewById(R.id.prompt).getVisibility());
		ListView lv = Chats.list(chat);
		// The random number carried by the bubble's MessageInfo is used to pick the resent packet
		// out of whatever the peer receives.
		int rnd = ((MessageInfo) lv.getItemAtPosition(lv.getPositionForView(row))).getRandomNum();
		DataPacket p;
		// This skips packets with other random numbers. If nothing arrives within 5 seconds, p is
		// null, the loop ends, and the assertion below fails.
		do {
			p = lisi.next(100, 5000);
		} while (p != null && p.getRandomNum() != rnd);
		assertEquals("<T=\"0\" CD=\"收到请回复\"/>", p.getSubField().trim());
	}
}
