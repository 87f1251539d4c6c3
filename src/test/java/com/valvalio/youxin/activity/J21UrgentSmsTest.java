/*
 * Covers urgent messages in an open chat. The first toolbar item shows the SMS bar, and sending it
 * empty is refused with a toast. A real text reaches the peer with subtype 0x80 and ordinary text
 * markup. The server's answer raises the success toast, and the bubble shows the horn icon.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J21 紧急 "短信" 消息: 工具栏第一项打开短信栏, 空内容被拒; 发出的消息子类型 0x80, 服务器以 0x69 回答 "发送成功" */
@RunWith(RobolectricTestRunner.class)
public class J21UrgentSmsTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void urgentMessageIsRelayedAndAnswered() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// The peer logs in before launch so it can receive the relayed packet.
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		RtxChatActivity chat = Chats.open(host, "李四");
		chat.findViewById(R.id.ivPopUp).performClick();
		host.pump();
		GridView tools = (GridView) chat.findViewById(R.id.gv_choise);
		tools.performItemClick(tools.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.msmBar).getVisibility());
		// Nothing has been typed yet, so this click exercises the empty-content refusal.
		chat.findViewById(R.id.msm_send).performClick();
		assertTrue(host.toasted("不能发送空内容", 5000));
		((EditText) chat.findViewById(R.id.msm_input)).setText("急: 服务器宕机");
		chat.findViewById(R.id.msm_send).performClick();
		DataPacket p = lisi.next(100, 5000);
		// getSubType returns a signed byte, so 0x80 reads back as -128.
		assertEquals(-128, p.getSubType());
		assertEquals("<T=\"0\" CD=\"急: 服务器宕机\"/>", p.getSubField().trim());
		assertTrue(host.toasted("发送成功", 5000));
		View row = Chats.row(chat, "急: 服务器宕机");
		// The horn view is what distinguishes an urgent bubble from a plain text one.
		assertEquals(View.VISIBLE, row.findViewById(R.id.horn).getVisibility());
	}
}
