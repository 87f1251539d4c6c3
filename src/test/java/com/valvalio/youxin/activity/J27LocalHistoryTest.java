/*
 * Checks that reopening a chat shows only the newest ten locally stored messages and that pulling
 * the list down adds the earlier ones from local history. Peer lisi sends twelve numbered texts.
 * The chat is then closed and reopened. The rows are flattened by texts() into one pipe-separated
 * string, so order and adjacency can be checked with substring matches.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.MsgParseLogic;

/** J27 更早的消息: 重开聊天时显示本地最近 10 条, 下拉再从本地记录取出更早的 */
@RunWith(RobolectricTestRunner.class)
public class J27LocalHistoryTest {

	/**
	 * Each test assigns this field, and tearDown stops the host that test launched.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void pullDownLoadsEarlierLocalMessages() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		for (int i = 1; i <= 12; i++) {
			lisi.sendText("10001", "第" + i + "条");
			// Waits just over one second between sends, so no two consecutive texts go out within
			// the same second.
			Thread.sleep(1100);
		}
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The count must exceed 12 rather than equal it, because the list can hold
				// non-message rows (texts() skips some). The row check for 第12条 shows that the
				// last text has arrived.
				return Chats.list(chat).getCount() > 12 && Chats.row(chat, "第12条") != null;
			}
		}, 5000));
		chat.findViewById(R.id.ivTitleBtnLeft).performClick();
		host.waitFor(RtxActivity.class, 5000);
		final RtxChatActivity again = Chats.open(host, "李四");
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The expected string holds 第3条 through 第12条, each followed by a pipe, so the
				// reopened chat must show the newest ten contiguously and in ascending order.
				return texts(again).contains("第3条|第4条|第5条|第6条|第7条|第8条|第9条|第10条|第11条|第12条|");
			}
		}, 5000));
		// This cannot match inside 第12条, because the 1 separates 第 from 2 there.
		assertFalse(texts(again).contains("第2条"));
		Chats.pull(again.findViewById(R.id.chat_list));
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// After the pull, 第1条 and 第2条 must appear adjacent and in order, and 第3条 must
				// still be present, so the earlier entries are added without dropping the ones
				// already loaded.
				return texts(again).contains("第1条|第2条|") && texts(again).contains("第3条|");
			}
		}, 5000));
	}

	/** 聊天列表中各条消息的文字, 依次以 | 结尾 */
	static String texts(RtxChatActivity chat) {
		ListView lv = Chats.list(chat);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			// Skips items that are not MessageInfo and items with view type 2. Every other message
			// is rendered by MsgParseLogic.toPrintString and followed by '|', so two messages give
			// "第1条|第2条|".
			if (o instanceof MessageInfo && ((MessageInfo) o).getViewType() != 2) {
				sb.append(MsgParseLogic.toPrintString(((MessageInfo) o).getCoreInfo())).append('|');
			}
		}
		return sb.toString();
	}
}
