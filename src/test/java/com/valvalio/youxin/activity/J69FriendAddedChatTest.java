/*
 * Signs in, searches for the other account and sends it a friend request, which the peer client
 * must receive. The peer then replies with an acceptance packet. The app must post a notification
 * with the success title and text under id 19172439. Firing that notification's content intent
 * must open a chat with account 10004 whose title shows the friend's name.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J69 通知: 对方同意加好友后的"好友添加成功"通知, 点开进入与他的聊天 */
@RunWith(RobolectricTestRunner.class)
public class J69FriendAddedChatTest {

	private AppHost host;
	private PeerClient zhaoliu;

	@After
	public void tearDown() throws Exception {
		zhaoliu.close();
		host.stop();
	}

	@Test
	public void friendAddedNotificationOpensChat() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		zhaoliu = new PeerClient(AppHost.HOST, "zhaoliu", "123456");
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		// The right title button opens the add page, and its add_friend entry leads to the search
		// page.
		main.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.pump();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.add_friend).performClick();
		host.pump();
		AddFriendActivity add = host.waitFor(AddFriendActivity.class, 5000);
		((EditText) add.findViewById(R.id.search_text)).setText("zhaoliu");
		add.findViewById(R.id.search_btn).performClick();
		ListView lv = (ListView) add.findViewById(R.id.friends_list);
		// host.row waits up to 10 s for a list row showing that name, then clicks it. The confirm
		// dialog's left button sends the request.
		host.click(lv, host.row(lv, "赵六", 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		// 赵六收到请求
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// Polls for a kind-25 packet for 20 ms at a time inside until, for up to 10 s
				// overall.
				return zhaoliu.next(25, 20) != null;
			}
		}, 10000));
		// 回到主界面, 赵六同意
		add.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.pump();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(RtxActivity.class, 5000);
		// The reply is a kind-26 packet from 10004 to 10001 with body S.
		zhaoliu.send(new DataPacket((byte) 0, (byte) 26, "10004", "10001", "S"));
		final NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The friend-request notification in the other test uses the same id 19172439, so
				// the title check makes sure this is the success notice.
				Notification n = shadowOf(nm).getNotification(19172439);
				return n != null && "好友添加成功".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
			}
		}, 10000));
		Notification n = shadowOf(nm).getNotification(19172439);
		assertEquals("您已经添加[赵六]为好友，开始聊天吧！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Fires the content intent as a tap on the notification would.
		n.contentIntent.send();
		host.pump();
		RtxChatActivity chat = host.waitFor(RtxChatActivity.class, 5000);
		// The chat receives the friend's UserInfo under the Bean extra, and its id must be the
		// peer's account 10004.
		assertEquals("10004", ((UserInfo) chat.getIntent().getSerializableExtra("Bean")).getId());
		assertEquals("赵六", AppHost.texts(chat.findViewById(R.id.ivTitleName)));
	}
}
