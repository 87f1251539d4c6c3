/*
 * Shares two images and a text into the app from outside while logged in. The test builds a
 * SEND_MULTIPLE intent with the extras ShareMessageActivity reads, opens it through the host and
 * confirms. Success is checked both by the toast and by a circles query for user 10001.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.GridView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J48 已登录时从别的应用分享图片和文字到好友圈 */
@RunWith(RobolectricTestRunner.class)
public class J48ShareImagesTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void loggedInUserSharesImages() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(host.photo("s1.png"));
		paths.add(host.photo("s2.png"));
		Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png");
		i.putExtra(ShareMessageActivity.STRING_ARRAY_LIST_FOR_IMGS_PATHS, paths);
		i.putExtra(ShareMessageActivity.STRING_FOR_TEXT_CONTENT, "出游照片");
		ShareMessageActivity share = (ShareMessageActivity) host.open(i);
		// Two shared images give three grid cells, as the post screen keeps one cell beyond its
		// images.
		assertEquals(3, ((GridView) share.findViewById(R.id.result_list)).getAdapter().getCount());
		share.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		assertTrue(host.toasted("发送成功", 20000));
		String r = PeerClient.circles("message?action=query", "UID", "10001", "SIDX", "0", "NUM", "8", "REFLASH", "0");
		// The stored entry must have type 1 and exactly two names in imgpath. r is the failure
		// message.
		assertTrue(r, r.contains("\"content\":\"出游照片\"") && r.contains("\"type\":\"1\"")
				&& r.replaceAll(".*\"imgpath\":\"([^\"]*)\".*", "$1").split("\\|").length == 2);
	}
}
