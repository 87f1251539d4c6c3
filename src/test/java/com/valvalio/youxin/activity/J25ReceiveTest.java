/*
 * Checks incoming text in two states. While the chat is open, with one message already sent in it,
 * the peer's text appears as a bubble. The device vibrates for 500 ms, and the sound pool does not
 * play msg0. After the chat is closed, the next message lights the unread dot on the first tab.
 * The conversation row then shows that text with an unread count of 1. The sound pool is read from
 * a static field of the sound and vibration logic.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.SoundAndVibrateLogic;
import com.valvalio.youxin.tools.DataHelper;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/**
 * J25 收消息: 聊天开着时 (先说了一句) 直接显示在气泡里; 关掉后来的消息记为未读 (消息页的红点与行上的数字).
 * 设置里只开了单聊振动: 收到时振动, 不放声音.
 */
@RunWith(RobolectricTestRunner.class)
public class J25ReceiveTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void receivedInOpenAndClosedChat() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// The sound setting is stored before launch so the app starts with vibration only, for
		// single chats.
		DataHelper.getInstance(host.app).putInt("db_sound_setting", SoundAndVibrateLogic.P_V);
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
		chat.findViewById(R.id.send).performClick();
		// The peer's message is sent after the own message, so the conversation already exists
		// when it arrives.
		Chats.send(lisi, "李四", "10001", "<T=\"0\" CD=\"在吗\"/>", 0);
		final Vibrator v = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// Both must hold in the same poll: the bubble exists and the shadow vibrator
				// recorded a 500 ms vibration.
				return Chats.row(chat, "在吗") != null && shadowOf(v).getMilliseconds() == 500;
			}
		}, 5000));
		ShadowSoundPool sp = shadowOf(getSoundPool());
		// The sound pool must not have played msg0 for this message.
		assertFalse(sp.wasResourcePlayed(R.raw.msg0));

		// The left title button leaves the chat. Messages that arrive afterwards are counted as
		// unread instead of being shown in the chat.
		chat.findViewById(R.id.ivTitleBtnLeft).performClick();
		final RtxActivity main = host.waitFor(RtxActivity.class, 5000);
		Chats.send(lisi, "李四", "10001", "<T=\"0\" CD=\"开会了\"/>", 0);
		final TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The dot sits inside the first tab's own view, so the check needs no tab switch.
				return tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.unchecked_msg_icon)
						.getVisibility() == View.VISIBLE;
			}
		}, 5000));
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		final ListView recent = ((PullToRefreshBase<?>) main.findViewById(R.id.recent_contact_list)).getRefreshableView();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return Chats.row(recent, "李四") != null;
			}
		}, 5000));
		View row = Chats.row(recent, "李四");
		assertTrue(AppHost.texts(row), AppHost.texts(row).contains("开会了"));
		// Exactly one message arrived after leaving, so the counter reads "1". The earlier "在吗"
		// was seen in the open chat and is not counted.
		assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.item_conversation_list_toast)).getText().toString());
	}

	/**
	 * mSp is static, so the reflective read passes null as the receiver.
	 */
	static android.media.SoundPool getSoundPool() throws Exception {
		java.lang.reflect.Field f = SoundAndVibrateLogic.class.getDeclaredField("mSp");
		f.setAccessible(true);
		return (android.media.SoundPool) f.get(null);
	}
}
