/*
 * Logs in as zhangsan with lisi and wangwu as peers, opens 项目群 and sends text with an inline image
 * tag. Each peer must get a type-100 packet from 10001 to 20001 whose body encodes the text as
 * T="0" and the image index as T="2". lisi then sends a text built by groupText, which must show
 * in the chat. After a wait longer than five seconds, the user's own message must still be marked
 * as sent. J30GroupOfflineTest reuses groupText.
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

import android.widget.EditText;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J30 群聊: 文字加表情发给每个在线成员, 服务器回执, 其他成员的消息显示在群聊中 */
@RunWith(RobolectricTestRunner.class)
public class J30GroupChatTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void textAndEmotionReachMembers() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		PeerClient wangwu = new PeerClient(AppHost.HOST, "wangwu", "123456");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		GroupSteps.open(host, main, "项目群", false);
		final RtxGroupActivity chat = host.waitFor(RtxGroupActivity.class, 5000);
		((EditText) chat.findViewById(R.id.chat_input)).setText("大家好<img src='12'> ");
		chat.findViewById(R.id.send).performClick();
		for (PeerClient p : new PeerClient[] { lisi, wangwu }) {
			DataPacket m = p.next(100, 5000);
			assertNotNull(m);
			assertEquals("10001", m.getOriginId());
			assertEquals("20001", m.getTargetId());
			assertEquals("<T=\"0\" CD=\"大家好\"/><T=\"2\" IDX=\"12\"/>", m.getSubField());
		}
		final PullToRefreshListView pl = (PullToRefreshListView) chat.findViewById(R.id.chat_list);
		lisi.send(groupText(lisi.id, "李四", "20001", "收到"));
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// Incoming group texts render as sender name, full-width colon, then the text,
				// with the fields joined by " | ".
				return AppHost.texts(pl).contains("李四： | 收到");
			}
		}, 10000));
		// 有回执的消息 5 秒后不会标为发送失败
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return false;
			}
		}, 7000);
		MessageInfo mine = null;
		// Keeps the last self-sent message in the list.
		for (MessageInfo m : GroupSteps.chatItems(pl)) {
			if (m.isSelfInfo()) {
				mine = m;
			}
		}
		assertTrue(mine.isIssend());
	}

	/** 与 RtxGroupActivity 发出的相同的群文字消息 */
	static DataPacket groupText(String from, String name, String gid, String text) {
		// Random number is in 0 to 99999. The account type is 19 for ids starting with D and 18
		// otherwise, so "D30001" gives 19 and "20001" gives 18. The text is wrapped as a single
		// T="0" element.
		DataPacket dp = new DataPacket((byte) 44, (byte) 100, from, gid);
		dp.setRandomNum((int) (Math.random() * 100000));
		dp.setName(name);
		dp.setSubField("<T=\"0\" CD=\"" + text + "\"/>");
		dp.setAccType(gid.startsWith("D") ? (byte) 19 : (byte) 18);
		return dp;
	}
}
