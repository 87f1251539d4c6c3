/*
 * Checks the unread counts on the recent-conversations list. Two messages from lisi arrive before
 * the app logs in, and a third arrives while it is online. A server call then removes the offline
 * messages, and a pull-to-refresh must cut the count down to the one message received online.
 * count polls lisi's row until the badge reads the wanted value. drag feeds the list a synthetic
 * downward swipe.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J08 最近会话: 离线消息数与在线收到的消息数显示在会话行上, 下拉刷新重新查询离线消息数 */
@RunWith(RobolectricTestRunner.class)
public class J08RecentListTest {

	private AppHost host;
	private PeerClient lisi;

	@After
	public void tearDown() throws Exception {
		lisi.close();
		host.stop();
	}

	@Test
	public void listShowsUnreadAndPullRefreshesCounts() throws Exception {
		// The host is built but not launched yet, so the next two messages reach 10001 (zhangsan,
		// per J18) while that account is offline.
		host = new AppHost("zhangsan", "123456");
		// 张三不在线时李四发来两条
		lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		lisi.sendText("10001", "第一条");
		lisi.sendText("10001", "第二条");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 0 holds the recent-conversation list.
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) main.findViewById(R.id.recent_contact_list);
		ListView lv = pull.getRefreshableView();
		View row = host.row(lv, "李四", 20000);
		// The screen dump is the failure message if lisi's row never shows up.
		assertNotNull(AppHost.screen(main), row);
		assertEquals("2", count(host, lv, "2"));

		// 在线时又收到一条: 2 条离线 + 1 条新消息
		lisi.sendText("10001", "第三条");
		assertEquals("3", count(host, lv, "3"));

		// 另一终端取走了离线消息; 下拉刷新后只剩在线收到的 1 条
		PeerClient.post("/lowi?cmd=305", "USR_REQ", "10001", "CHAT_OBJ", "10002", "OBJ_TYPE", "U", "NUM", "10");
		// A 390-pixel swipe from y=10 to y=400 is what starts the refresh.
		drag(pull, 10, 400);
		assertEquals("1", count(host, lv, "1"));
		// The refresh must have finished, not just started, when the count becomes 1.
		assertFalse(pull.isRefreshing());
	}

	/** 等李四一行的未读数为 want, 返回最后看到的值 */
	private static String count(AppHost host, final ListView lv, final String want) {
		final String[] r = new String[1];
		host.until(new AppHost.Cond() {
			public boolean ok() {
				View row = host.row(lv, "李四", 0);
				TextView t = row == null ? null : (TextView) row.findViewById(R.id.item_conversation_list_toast);
				r[0] = t == null || t.getVisibility() != View.VISIBLE ? null : t.getText().toString();
				return want.equals(r[0]);
			}
		}, 10000);
		return r[0];
	}

	/** 手指从 y0 向下拉到 y1 再松开 */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int k = 1; k <= 5; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * k / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
	}
}
