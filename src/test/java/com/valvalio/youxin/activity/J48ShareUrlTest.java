/*
 * Shares a link with a description, a thumbnail bitmap and a text while no one is logged in. The
 * first confirm must lead to LoginActivity. After login, the same share screen must come back to
 * the front, and a second confirm sends. The stored entry must have type 2, the url, the
 * description and an image path starting with msg_p2g_.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J48 从别的应用分享网址到好友圈: 未登录时先登录, 再确定; 网址动态带图存到服务器 */
@RunWith(RobolectricTestRunner.class)
public class J48ShareUrlTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void loggedOutUserLogsInThenSharesUrl() throws Exception {
		host = new AppHost(null, null);
		// pump runs queued startup work before the share intent is opened.
		host.pump();
		Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain");
		i.putExtra(ShareMessageActivity.STRING_FOR_URL, "http://example.com/a");
		i.putExtra(ShareMessageActivity.STRING_FOR_URL_IMG_DES, "好文章");
		i.putExtra(ShareMessageActivity.BITMAP_FOR_URL_IMG_DATA, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		i.putExtra(ShareMessageActivity.STRING_FOR_TEXT_CONTENT, "推荐一下");
		ShareMessageActivity share = (ShareMessageActivity) host.open(i);
		share.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		((EditText) login.findViewById(R.id.login_edit_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// == checks that the share screen that started the login is the one shown again.
		assertTrue(host.waitFor(ShareMessageActivity.class, 20000) == share);
		// The first confirm only led to login, so confirm is pressed a second time to send.
		share.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		assertTrue(host.toasted("发送成功", 20000));
		String r = PeerClient.circles("message?action=query", "UID", "10001", "SIDX", "0", "NUM", "8", "REFLASH", "0");
		assertTrue(r, r.contains("\"content\":\"推荐一下\"") && r.contains("\"type\":\"2\"") && r.contains("\"url\":\"http://example.com/a\"")
				&& r.contains("\"discription\":\"好文章\"") && r.contains("\"imgpath\":\"msg_p2g_"));
	}
}
