/*
 * Seeds ten posts by 10002 and a comment on the newest through the circles service. It then checks
 * the feed page by page: eight posts first, two more after pulling up, and the new post after
 * pulling down. Next it expands a post's comments. Last it replaces the cover by picking a gallery
 * photo and answering the crop request, which must leave a non-empty file whose path is saved in
 * shared preferences.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J45 好友圈: 动态按页显示, 上拉加载更早的, 下拉刷新出新的, 展开评论, 换封面图 */
@RunWith(RobolectricTestRunner.class)
public class J45TribeFeedTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void feedPagesCommentsAndCover() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// 好友李四发了 10 条, 王五评论了最新的一条
		String mid = null;
		// mid keeps the MID of the last post published, 动态10, which is the one the comment
		// targets.
		for (int k = 1; k <= 10; k++) {
			mid = PeerClient.circles("message?action=publish", "UID", "10002", "NAME", "李四", "CONTENT", "动态" + k, "TYPE", "0")
					.replaceAll(".*\"MID\":\"(\\d+)\".*", "$1");
		}
		PeerClient.circles("discuss?action=publish", "UID", "10003", "NAME", "王五", "MID", mid, "MUID", "10002", "CONTENT", "沙发");
		host.launch();
		host.openLeba(2);
		final FriendTribeHomeActivity home = host.waitFor(FriendTribeHomeActivity.class, 5000);
		final PullToRefreshListView feed = (PullToRefreshListView) home.findViewById(R.id.content_list);
		final ListView lv = feed.getRefreshableView();
		View row = host.row(lv, "动态10", 10000);
		assertNotNull(AppHost.screen(home), row);
		// The first page holds 8 posts, so 2 of the 10 are left for the next page.
		assertEquals(8, count(lv));
		// 上拉: 更早的 2 条
		host.pull(feed, false);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return count(lv) == 10;
			}
		}, 10000));
		// 更早的动态接在下面: 仍看得到第一页的最后一条 (第 8 条, 在下拉头与背景之后, 位置 9)
		host.pump();
		assertTrue(lv.getLastVisiblePosition() >= 9);
		// 下拉: 新发的一条在最上面
		PeerClient.circles("message?action=publish", "UID", "10002", "NAME", "李四", "CONTENT", "动态11", "TYPE", "0");
		host.pull(feed, true);
		assertNotNull(host.row(lv, "动态11", 10000));
		// 评论
		row = host.row(lv, "动态10", 10000);
		// btn_loadmore on the row expands its comments, and the seeded comment row must then carry
		// the commenter's name.
		row.findViewById(R.id.btn_loadmore).performClick();
		assertTrue(AppHost.texts(host.row(lv, "沙发", 10000)).contains("王五: "));
		// 封面: 从相册选一张, 裁剪后保存
		host.photo("a.png");
		// Scrolls back to the top so the cover header holding img_title is laid out.
		lv.setSelection(0);
		host.pump();
		home.findViewById(R.id.img_title).performClick();
		ShowPhotoActivity pick = host.waitFor(ShowPhotoActivity.class, 5000);
		GridView grid = (GridView) pick.findViewById(R.id.content);
		host.pump();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		pick.findViewById(R.id.ok_btn).performClick();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// host.external collects intents sent outside the app. The newest one must be the
				// crop request.
				return host.external.size() > 0;
			}
		}, 5000));
		assertEquals("com.android.camera.action.CROP", host.external.get(host.external.size() - 1).getAction());
		// reply hands back a 32×16 bitmap under "data" as the crop result. The app must write it
		// to a file and store that path under the key read next.
		host.reply(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888)));
		String bg = home.getSharedPreferences("sp_fd_tb_top_bg", Context.MODE_PRIVATE).getString("sp_la_fd_tb_top_bg", null);
		assertNotNull(bg);
		assertTrue(new File(bg).length() > 0);
	}

	/** 列表中的动态条数 (不计封面) */
	private static int count(ListView lv) {
		// Subtracts headers, footers and one more row for the cover. For example, an adapter count
		// of 11 with 1 header and 1 footer gives 11 - 1 - 1 - 1 = 8 posts.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() - 1;
	}
}
