/*
 * Checks the friends list on the contacts page. lisi is online before launch and wangwu comes
 * online later, and each friend's state icon has to turn VISIBLE. Touching the letter bar at W
 * must show the W toast and select wangwu, and releasing it hides the toast. Clicking lisi's row
 * opens a chat tagged friend. online reads the state icon of a row.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J11 好友列表: 在线状态随好友上线更新, 字母条跳到该字母, 点好友进入聊天 */
@RunWith(RobolectricTestRunner.class)
public class J11FriendsListTest {

	private AppHost host;
	private PeerClient lisi, wangwu;

	@After
	public void tearDown() throws Exception {
		lisi.close();
		wangwu.close();
		host.stop();
	}

	@Test
	public void friendsWithStatusAndLetters() throws Exception {
		host = new AppHost("zhangsan", "123456");
		lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		// 联系人页默认显示好友
		final ListView lv = ((PullToRefreshBase<?>) main.findViewById(R.id.contacts_list_view)).getRefreshableView();
		// wangwu's row showing up means the list has loaded.
		assertNotNull(AppHost.screen(main), host.row(lv, "王五", 20000));
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return online(host.row(lv, "李四", 0)) == View.VISIBLE;
			}
		}, 10000));
		assertEquals(View.INVISIBLE, online(host.row(lv, "王五", 0)));
		// Compares positions among the list's current child views, so both rows must be on screen.
		assertTrue(lv.indexOfChild(host.row(lv, "李四", 0)) < lv.indexOfChild(host.row(lv, "王五", 0)));

		wangwu = new PeerClient(AppHost.HOST, "wangwu", "123456");
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return online(host.row(lv, "王五", 0)) == View.VISIBLE;
			}
		}, 10000));

		// 按住字母条上的 W
		View bar = main.findViewById(R.id.mLetterListView);
		// 23.5/27 of the height is the middle of slot 23 when the bar is split into 27 equal
		// slots; the test's own note says this slot is W.
		float y = bar.getHeight() * 23.5f / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		host.pump();
		assertEquals("W", AppHost.texts(main.findViewById(R.id.section_toast_text)));
		// 10003 is wangwu's id, so the list must have moved its selection to him.
		assertEquals("10003", ((UserInfo) lv.getSelectedItem()).getId());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, y, 0));
		host.pump();
		assertEquals(View.GONE, main.findViewById(R.id.section_toast_text).getVisibility());

		host.click(lv, host.row(lv, "李四", 0));
		RtxChatActivity chat = host.waitFor(RtxChatActivity.class, 10000);
		assertEquals("friend", chat.getIntent().getStringExtra("from"));
		assertEquals("10002", ((UserInfo) chat.getIntent().getSerializableExtra("Bean")).getId());
	}

	/**
	 * A missing row gives -1, which matches no visibility constant, so a poll keeps waiting rather
	 * than failing on null.
	 */
	private static int online(View row) {
		return row == null ? -1 : row.findViewById(R.id.stateicon).getVisibility();
	}
}
