/*
 * Has a second client send 25 group messages to group 20001, with message 7 worded differently,
 * and opens that group's history from the group card. It checks paging: 20 messages on page "1/2"
 * and 5 on "2/2", whose union is all 25 distinct texts. It then uses the next, previous, last and
 * first buttons, searches for the odd word, and deletes everything, which leaves "0/0" with no
 * rows. page waits for a given status and message count and returns the texts. count ignores rows
 * of view type 2.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J33 群聊天记录: 分页浏览 (首页/上一页/下一页/末页), 关键字搜索, 删除全部 */
@RunWith(RobolectricTestRunner.class)
public class J33HistoryTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void browseSearchDelete() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		for (int i = 1; i <= 25; i++) {
			// Only i == 7 gets the other prefix, so a search for it should match just "周报7".
			lisi.send(J30GroupChatTest.groupText(lisi.id, "李四", "20001", (i == 7 ? "周报" : "消息") + i));
			Thread.sleep(30);
		}
		GroupSteps.open(host, main, "项目群", false);
		final RtxGroupActivity chat = host.waitFor(RtxGroupActivity.class, 5000);
		// 25 条都已收到并存入记录
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return AppHost.texts(chat.findViewById(R.id.chat_list)).contains("消息25");
			}
		}, 10000);
		chat.findViewById(R.id.ivTitleBtnRightText).performClick();
		host.waitFor(RtxGroupCardActivity.class, 5000).findViewById(R.id.a_troop_gp_history_layout).performClick();
		RtxHistoryActivity h = host.waitFor(RtxHistoryActivity.class, 5000);
		// 25 messages at 20 per page make two pages: 20 on the first, 25 - 20 = 5 on the second.
		Set<String> all = page(h, "1/2", 20);
		h.findViewById(R.id.next_page_btn).performClick();
		all.addAll(page(h, "2/2", 5));
		// 两页合起来正好是全部 25 条
		assertEquals(25, all.size());
		h.findViewById(R.id.prev_page_btn).performClick();
		page(h, "1/2", 20);
		h.findViewById(R.id.last_page_btn).performClick();
		page(h, "2/2", 5);
		h.findViewById(R.id.first_page_btn).performClick();
		page(h, "1/2", 20);
		// 搜索 "周报"
		h.findViewById(R.id.search_text).performClick();
		final View root = h.getWindow().getDecorView();
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return root.findViewById(R.id.result_list_view) != null;
			}
		}, 5000);
		// The results container is the list's parent, so every text shown alongside the results is
		// searched.
		final View box = (View) root.findViewById(R.id.result_list_view).getParent();
		((EditText) ((View) root.findViewById(R.id.cancel).getParent()).findViewById(R.id.search_text)).setText("周报");
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return AppHost.texts(box).contains("周报7");
			}
		}, 5000));
		root.findViewById(R.id.cancel).performClick();
		// 删除全部记录
		h.findViewById(R.id.delete_history_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		// After the deletion is confirmed, the pager reads "0/0" and no message rows remain.
		page(h, "0/0", 0);
	}

	/** 等到页码为 status 且有 n 条消息, 返回这些消息的内容 */
	private Set<String> page(final RtxHistoryActivity h, final String status, final int n) {
		final ListView lv = (ListView) h.findViewById(R.id.chat_history_list);
		// The result is not asserted; on a timeout, the two asserts below report the actual status
		// and count.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return status.equals(((TextView) h.findViewById(R.id.status)).getText().toString()) && count(lv) == n;
			}
		}, 5000);
		assertEquals(status, ((TextView) h.findViewById(R.id.status)).getText().toString());
		assertEquals(n, count(lv));
		Set<String> r = new HashSet<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Only rows of view type below 2 are messages, so only those items are cast to
			// MessageInfo.
			if (lv.getAdapter().getItemViewType(i) < 2) {
				r.add(((MessageInfo) lv.getAdapter().getItem(i)).getMsg());
			}
		}
		return r;
	}

	private static int count(ListView lv) {
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// 时间分隔行的类型为 2
			if (lv.getAdapter().getItemViewType(i) < 2) {
				n++;
			}
		}
		return n;
	}
}
