/*
 * Seeds one post by 10002, then comments on it from the dialog on zhangsan's feed. The comment is
 * checked in the list and on the server. The test then reaches the post detail through the
 * author's page and deletes the comment with its button. It waits for the comment to vanish there
 * and on the server.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J49 评论好友的动态, 在动态详情里删掉自己的评论 */
@RunWith(RobolectricTestRunner.class)
public class J49TribeCommentTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void commentThenDeleteIt() throws Exception {
		host = new AppHost("zhangsan", "123456");
		String mid = PeerClient.circles("message?action=publish", "UID", "10002", "NAME", "李四", "CONTENT", "周末爬山", "TYPE", "0")
				.replaceAll(".*\"MID\":\"(\\d+)\".*", "$1");
		host.launch();
		host.openLeba(2);
		FriendTribeHomeActivity home = host.waitFor(FriendTribeHomeActivity.class, 5000);
		ListView lv = ((PullToRefreshListView) home.findViewById(R.id.content_list)).getRefreshableView();
		View row = host.row(lv, "周末爬山", 10000);
		row.findViewById(R.id.btn_comment).performClick();
		// pump lets the comment dialog show, so getLatestDialog returns it.
		host.pump();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.chat_input)).setText("算我一个");
		d.findViewById(R.id.send).performClick();
		// The same discuss query runs once after posting and once after deleting the comment.
		String q = "discuss?action=query";
		assertTrue(AppHost.texts(host.row(lv, "算我一个", 10000)).contains("张三: "));
		assertTrue(PeerClient.circles(q, "UID", "10002", "MID", mid, "MUID", "10002", "SIDX", "0", "NUM", "8", "REFLASH", "0").contains("算我一个"));
		// 李四的好友圈 -> 这条动态的详情 -> 删除自己的评论
		host.row(lv, "周末爬山", 10000).findViewById(R.id.img_icon).performClick();
		FdTbUserDetailActivity page = host.waitFor(FdTbUserDetailActivity.class, 5000);
		ListView ulv = ((PullToRefreshListView) page.findViewById(R.id.content_list)).getRefreshableView();
		host.row(ulv, "周末爬山", 10000).performClick();
		final FdTbMsgDetailActivity detail = host.waitFor(FdTbMsgDetailActivity.class, 5000);
		// Waits for the detail's comments to load, so the delete button found below belongs to a
		// loaded comment.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return AppHost.texts(detail.findViewById(R.id.container_comments)).contains("算我一个");
			}
		}, 10000);
		// findViewById returns the first btn_del in the container. With one comment on the post,
		// that is this one.
		View del = detail.findViewById(R.id.container_comments).findViewById(R.id.btn_del);
		assertNotNull(AppHost.screen(detail), del);
		del.performClick();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return !AppHost.texts(detail.findViewById(R.id.container_comments)).contains("算我一个");
			}
		}, 10000));
		// The server must no longer return the deleted comment for this post.
		assertFalse(PeerClient.circles(q, "UID", "10002", "MID", mid, "MUID", "10002", "SIDX", "0", "NUM", "8", "REFLASH", "0").contains("算我一个"));
	}
}
