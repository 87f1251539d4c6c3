/*
 * Opens the group chat from the main tab host, then has the server post envelopes into group 20001
 * while the chat is open, so they arrive as new chat messages. The first envelope, 2 shares
 * totalling 9, is grabbed by clicking its message. A second click on that same view must toast
 * that it was already grabbed. A later 1-share envelope is taken by 10003 on the server first, so
 * clicking it must toast that it is gone. lastItem finds a message view by polling the visible
 * rows from the bottom up.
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
import android.widget.TextView;

import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J44 抢红包: 李四在群里发红包, 张三在群聊中点红包, 看到抢到的金额; 再点提示已抢过; 抢光的红包提示已抢光 */
@RunWith(RobolectricTestRunner.class)
public class J44GrabRedEnvelopeTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void grabShowsAmountThenAlreadyGrabbed() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost th = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 1 holds the list whose tab_group button shows the groups. pump lets that list load.
		th.setCurrentTab(1);
		th.getCurrentView().findViewById(R.id.tab_group).performClick();
		host.pump();
		// The PullToRefreshListView wraps the real ListView, so rows are searched in
		// getRefreshableView.
		ListView groups = ((PullToRefreshListView) th.getCurrentView().findViewById(R.id.pullrefershlistview)).getRefreshableView();
		host.click(groups, host.row(groups, "项目群", 10000));
		RtxGroupActivity chat = host.waitFor(RtxGroupActivity.class, 5000);
		// 李四发出 2 个共 9 元的红包
		String r = PeerClient.post("/third?cmd=341", "USR_REQ", "10002", "OBJ_TYPE", "G", "OBJ_ID", "20001", "CONTENT", "大吉大利",
				"PACKAGE_NUM", "2", "TOTAL_MONEY", "9", "RANGE", "1|9");
		String id = r.replaceAll(".*\"EVENT_ID\":\"(\\d+)\".*", "$1");
		PeerClient.post("/third?cmd=341", "USR_REQ", "10002", "EVENT_ID", id, "IF_SEND", "1");
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
		View item = lastItem(list);
		assertNotNull(AppHost.screen(chat), item);
		item.performClick();
		RedEnvelopeGetSuccActivity got = host.waitFor(RedEnvelopeGetSuccActivity.class, 10000);
		// Each of the 2 shares is at least 1 and they total 9. One share is therefore at most 9 -
		// 1 = 8.
		int amount = Integer.parseInt(((TextView) got.findViewById(R.id.money_input)).getText().toString());
		assertTrue(amount >= 1 && amount <= 8);
		assertEquals("大吉大利", ((TextView) got.findViewById(R.id.text_input)).getText().toString());
		got.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(RtxGroupActivity.class, 5000);
		// The same message view is clicked again, so the server must report this user's earlier
		// grab.
		item.performClick();
		assertTrue(host.toasted("红包已抢过", 10000));
		// 只有 1 个的红包被王五先抢走
		final int n = list.getAdapter().getCount();
		r = PeerClient.post("/third?cmd=341", "USR_REQ", "10002", "OBJ_TYPE", "G", "OBJ_ID", "20001", "CONTENT", "",
				"PACKAGE_NUM", "1", "TOTAL_MONEY", "1", "RANGE", "1|1");
		id = r.replaceAll(".*\"EVENT_ID\":\"(\\d+)\".*", "$1");
		PeerClient.post("/third?cmd=341", "USR_REQ", "10002", "EVENT_ID", id, "IF_SEND", "1");
		PeerClient.post("/third?cmd=341", "USR_ID", "10003", "EVENT_ID", id);
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return list.getAdapter().getCount() > n;
			}
		}, 10000);
		// setSelection scrolls to the newest message so its row is laid out as a child, where
		// lastItem can see it.
		list.setSelection(list.getAdapter().getCount() - 1);
		lastItem(list).performClick();
		assertTrue(host.toasted("红包已经抢光", 10000));
	}

	/** 列表中最后一条消息的内容 */
	private View lastItem(final ListView list) {
		// A one-element array lets the anonymous Cond store the view it finds.
		final View[] item = new View[1];
		host.until(new AppHost.Cond() {
			public boolean ok() {
				// Walks the children from last to first and stops at the first one that contains
				// txtMsgInfo, skipping rows without it. If none appears within 10000 ms, null is
				// returned.
				for (int k = list.getChildCount() - 1; k >= 0 && item[0] == null; k--) {
					item[0] = list.getChildAt(k).findViewById(R.id.txtMsgInfo);
				}
				return item[0] != null;
			}
		}, 10000);
		return item[0];
	}
}
