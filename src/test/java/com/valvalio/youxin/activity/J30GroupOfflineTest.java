/*
 * Checks offline discussion-group messages. Before the app logs in as zhangsan, peer lisi sends
 * two texts to D30001 built by J30GroupChatTest.groupText. After launch, the recent-contacts list
 * must have three rows, with the item at position 1 counting 2 urgent messages. Opening that row
 * must load both texts into the group chat, whose screen shows the name 讨论组一.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.data.infos.Bean;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J30 讨论组的离线消息: 不在线时别人发到讨论组的消息, 登录后在最近联系人中出现, 打开讨论组即取回 */
@RunWith(RobolectricTestRunner.class)
public class J30GroupOfflineTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void offlineDiscussionMessagesArrive() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		lisi.send(J30GroupChatTest.groupText(lisi.id, "李四", "D30001", "开会了"));
		lisi.send(J30GroupChatTest.groupText(lisi.id, "李四", "D30001", "三点"));
		// The returned packet is not checked; the call only waits up to 5 seconds for a type-100
		// packet before the app starts.
		lisi.next(100, 5000);
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost th = (TabHost) main.findViewById(android.R.id.tabhost);
		th.setCurrentTab(0);
		final ListView recent = ((PullToRefreshBase<?>) th.getCurrentView().findViewById(R.id.recent_contact_list))
				.getRefreshableView();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return recent.getAdapter().getCount() == 3
						&& ((Bean) recent.getAdapter().getItem(1)).getUrgencyMsgNo() == 2;
			}
		}, 20000));
		recent.performItemClick(null, 1, 0);
		RtxGroupActivity chat = host.waitFor(RtxGroupActivity.class, 5000);
		final PullToRefreshListView pl = (PullToRefreshListView) chat.findViewById(R.id.chat_list);
		// A dump of the chat screen is the failure message.
		assertTrue(AppHost.screen(chat), host.until(new AppHost.Cond() {
			public boolean ok() {
				return AppHost.texts(pl).contains("开会了") && AppHost.texts(pl).contains("三点");
			}
		}, 10000));
		assertTrue(AppHost.screen(chat).contains("讨论组一"));
	}
}
