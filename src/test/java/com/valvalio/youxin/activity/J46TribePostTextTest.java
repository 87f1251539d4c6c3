/*
 * Posts a text from the feed's plus panel and checks it twice. The new row on zhangsan's feed must
 * start with the author's name. A circles query as 10002 must also return the same content.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J46 好友圈发文字: "+" 面板选文字, 写好确定, 动态出现在最上面并存到服务器 */
@RunWith(RobolectricTestRunner.class)
public class J46TribePostTextTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void textPostGoesOnTop() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.openLeba(2);
		FriendTribeHomeActivity home = host.waitFor(FriendTribeHomeActivity.class, 5000);
		home.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		// pump lets the plus panel show before its text button is clicked.
		host.pump();
		home.findViewById(R.id.btn_text).performClick();
		FdTbSendTextActivity edit = host.waitFor(FdTbSendTextActivity.class, 5000);
		((EditText) edit.findViewById(R.id.entry)).setText("今天加班");
		// The right container acts as confirm. After it, the edit screen returns to the feed.
		edit.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.waitFor(FriendTribeHomeActivity.class, 5000);
		// home is the instance captured earlier, so its list must already show the new post.
		ListView lv = ((PullToRefreshListView) home.findViewById(R.id.content_list)).getRefreshableView();
		// The row's texts, as joined by texts, must begin with the author's name followed by the
		// separator.
		assertTrue(AppHost.texts(host.row(lv, "今天加班", 10000)).startsWith("张三 | "));
		// 服务器上李四 (好友) 的好友圈里也有这条
		assertTrue(PeerClient.circles("message?action=query", "UID", "10002", "SIDX", "0", "FID", "0", "NUM", "8", "REFLASH", "0")
				.contains("\"content\":\"今天加班\""));
	}
}
