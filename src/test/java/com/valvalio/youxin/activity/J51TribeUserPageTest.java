/*
 * Covers a friend's circle page from the feed. An image post and a link post by uid 10002 are
 * published through PeerClient before launch. Clicking the avatar on the link post opens that
 * user's page, and the link row must open a web screen on the post's URL. Back on the page, the
 * image post opens a detail screen. Its single picture opens a viewer that saves the image to
 * external storage and forwards it to the image-send screen. The saved file is compared in size
 * with the uploaded PNG bytes.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.FdTbWebViewActivity;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J51 好友的好友圈页, 动态详情, 看图 (存到相册, 转发), 网址动态在网页中打开 */
@RunWith(RobolectricTestRunner.class)
public class J51TribeUserPageTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void userPageDetailImageAndUrl() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// 李四发了一条图片动态和一条网址动态
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 30x20 RGB image encoded as PNG. Its byte count is later compared with the saved
		// file to show the bytes arrived unchanged.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// Uploaded under this name so both posts can refer to it through IMG.
		PeerClient.upload("msg_p2g_1_a.png", png.toByteArray());
		// TYPE 1 is a post with an image. TYPE 2 below adds URL and DISCRIPTION, which makes it a
		// link post.
		PeerClient.circles("message?action=publish", "UID", "10002", "NAME", "李四", "CONTENT", "风景", "TYPE", "1", "IMG", "msg_p2g_1_a.png");
		PeerClient.circles("message?action=publish", "UID", "10002", "NAME", "李四", "CONTENT", "看看", "TYPE", "2", "IMG", "msg_p2g_1_a.png",
				"URL", "http://example.com/news", "DISCRIPTION", "一篇新闻");
		host.launch();
		host.openLeba(2);
		FriendTribeHomeActivity home = host.waitFor(FriendTribeHomeActivity.class, 5000);
		ListView lv = ((PullToRefreshListView) home.findViewById(R.id.content_list)).getRefreshableView();
		// The avatar is clicked on the link post's row, and the page it opens is identified by the
		// title text.
		host.row(lv, "看看", 10000).findViewById(R.id.img_icon).performClick();
		FdTbUserDetailActivity page = host.waitFor(FdTbUserDetailActivity.class, 5000);
		assertEquals("李四", ((TextView) page.findViewById(R.id.custom_title_bar_normal_center_text)).getText().toString());
		ListView ulv = ((PullToRefreshListView) page.findViewById(R.id.content_list)).getRefreshableView();
		// 网址动态
		host.row(ulv, "一篇新闻", 10000).findViewById(R.id.url_des).performClick();
		FdTbWebViewActivity web = host.waitFor(FdTbWebViewActivity.class, 5000);
		// shadowOf gives the URL the WebView last loaded, which must be exactly the post's URL
		// field.
		assertEquals("http://example.com/news", shadowOf((WebView) web.findViewById(R.id.meeting_content)).getLastLoadedUrl());
		// The title bar's left container returns to the user page, and ulv is reused from before.
		web.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(FdTbUserDetailActivity.class, 5000);
		// 图片动态的详情, 再看图并存到相册
		host.row(ulv, "风景", 10000).performClick();
		FdTbMsgDetailActivity detail = host.waitFor(FdTbMsgDetailActivity.class, 5000);
		assertEquals("风景", ((TextView) detail.findViewById(R.id.txt_content)).getText().toString());
		GridView imgs = (GridView) detail.findViewById(R.id.container_imgs);
		// Pumping first lets the grid lay out, so getChildAt(0) has a child to pass to the click.
		host.pump();
		imgs.performItemClick(imgs.getChildAt(0), 0, 0);
		final FdImgDetailActivity viewer = host.waitFor(FdImgDetailActivity.class, 5000);
		// The detail shows one image, so the viewer's pager reads 1/1.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.txt_page_no)).getText().toString());
		// 图片下载到缓存后才能保存
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// Save is clicked again on each poll because it only succeeds once the image is
				// cached. The toast is the success signal.
				viewer.findViewById(R.id.view_btn_save).performClick();
				return host.toasts.contains("图片已保存至sd卡/YOUXIN_MEDIA下");
			}
		}, 10000));
		// Exactly one file must appear in YOUXIN_MEDIA, with the same length as the PNG written
		// above.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "YOUXIN_MEDIA").listFiles();
		assertEquals(1, saved.length);
		assertEquals(png.size(), saved[0].length());
		// 转发到自己的好友圈: 发图页带着这张图
		viewer.findViewById(R.id.view_btn_share).performClick();
		FdTbSendImgActivity send = host.waitFor(FdTbSendImgActivity.class, 5000);
		assertEquals(2, ((GridView) send.findViewById(R.id.result_list)).getAdapter().getCount());
	}
}
