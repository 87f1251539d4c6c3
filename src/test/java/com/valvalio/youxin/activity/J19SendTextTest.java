/*
 * Sends one text from an open chat and checks it end to end. The peer client gets it with origin
 * id 10001 and the text wrapped in the sub-field markup. After the unsent window has passed, the
 * bubble's prompt is still hidden, which shows a receipt reached the app in time.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J19 发文字: 气泡显示, 服务器转给对方, 回执到后不再标为未发送 */
@RunWith(RobolectricTestRunner.class)
public class J19SendTextTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void textReachesPeerAndStaysSent() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// The peer logs in before the app launches, so it is already online when the text is sent.
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		((EditText) chat.findViewById(R.id.chat_input)).setText("明天开会");
		chat.findViewById(R.id.send).performClick();
		DataPacket p = lisi.next(100, 5000);
		assertNotNull(p);
		assertEquals("10001", p.getOriginId());
		assertEquals("<T=\"0\" CD=\"明天开会\"/>", p.getSubField().trim());
		// 无回执的消息 5 到 10 秒后标为未发送; 等过这段时间
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return false;
			}
		}, 11000);
		View row = Chats.row(chat, "明天开会");
		assertNotNull(row);
		assertEquals(View.GONE, row.findViewById(R.id.prompt).getVisibility());
	}
}
