/*
 * Checks that deleting one of your own friend-circle posts removes it from the home list and from
 * the server. Two posts for uid 10001 are published before launch. The test then reaches one of
 * them through the head image, the user's own page and the detail screen, and presses delete
 * there. It expects to land back on the same home activity, waits for the deleted post's text to
 * leave that screen, and queries the server directly to confirm that only the other post remains.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J50 删除自己的动态: 自己的好友圈 -> 动态详情 -> 删除, 回到好友圈, 动态没了 */
@RunWith(RobolectricTestRunner.class)
// 默认屏高只露出第二条动态的 1 像素
@Config(qualifiers = "h800dp")
public class J50TribeDeletePostTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void ownPostIsDeleted() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// The same uid publishes both posts, so the final checks can show that delete removed only
		// the chosen one.
		PeerClient.circles("message?action=publish", "UID", "10001", "NAME", "张三", "CONTENT", "旧动态", "TYPE", "0");
		PeerClient.circles("message?action=publish", "UID", "10001", "NAME", "张三", "CONTENT", "新动态", "TYPE", "0");
		host.launch();
		host.openLeba(2);
		final FriendTribeHomeActivity home = host.waitFor(FriendTribeHomeActivity.class, 5000);
		final ListView lv = ((PullToRefreshListView) home.findViewById(R.id.content_list)).getRefreshableView();
		assertNotNull(host.row(lv, "旧动态", 10000));
		home.findViewById(R.id.img_head).performClick();
		FdTbUserDetailActivity mine = host.waitFor(FdTbUserDetailActivity.class, 5000);
		ListView ulv = ((PullToRefreshListView) mine.findViewById(R.id.content_list)).getRefreshableView();
		host.row(ulv, "旧动态", 10000).performClick();
		host.waitFor(FdTbMsgDetailActivity.class, 5000).findViewById(R.id.btn_del).performClick();
		// This is an identity comparison. Deleting must return to the existing home activity
		// rather than open a new one, and the later screen checks read from that instance.
		assertTrue(host.waitFor(FriendTribeHomeActivity.class, 5000) == home);
		// This is polled, not checked once, because the post may still be listed on the first read
		// after the delete.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return !AppHost.screen(home).contains("旧动态");
			}
		}, 10000));
		assertTrue(AppHost.screen(home).contains("新动态"));
		// Reads the first page of up to 8 posts straight from the server with REFLASH 0, so the
		// result does not depend on the app's own list.
		String r = PeerClient.circles("message?action=query", "UID", "10001", "SIDX", "0", "NUM", "8", "REFLASH", "0");
		assertTrue(r.contains("新动态"));
		assertFalse(r.contains("旧动态"));
	}
}
