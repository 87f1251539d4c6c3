/*
 * Receives a file from one peer and opens its preview, then forwards it twice. The first copy goes
 * to friend 10003 and the second to the single discussion listed, D30001. Both times the wangwu
 * client must get a type-100, subtype-3 packet whose FN_MD5 equals the uploaded file's md5.
 * Finally it clears the in-memory own name and checks that the discussion picker still lists its
 * one entry.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.ListView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J70 转发文件: 文件预览 -> 转发 -> 好友 (王五) 和讨论组 (D30001); 王五收到同一条文件消息 (cmd 100 subType 3) */
@RunWith(RobolectricTestRunner.class)
public class J70ForwardFileTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void fileIsForwardedToFriendAndDiscussion() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		PeerClient wangwu = new PeerClient(AppHost.HOST, "wangwu", "123456");
		// ReceivedFile.open leaves the file preview on top and returns the file's hex md5.
		String md5 = ReceivedFile.open(host, lisi, "plan.doc", "李四", "计划".getBytes("UTF-8"));

		host.view(R.id.file_preview_transponder_srcfile).performClick();
		host.waitFor(FileSendToActivity.class, 5000);
		host.view(R.id.sendto_friend).performClick();
		host.waitFor(SendToFriendActivity.class, 5000);
		ListView friends = host.view(R.id.friends_list);
		// Scans the friend adapter for id 10003, the account whose packet is checked below. If
		// that id is missing, getItem runs past the end and throws.
		int k = 0;
		while (!"10003".equals(((UserInfo) friends.getAdapter().getItem(k)).getId()))
			k++;
		// performItemClick with a null view is enough to trigger the list's item listener. The
		// dialog's left button confirms the send.
		friends.performItemClick(null, k, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		assertTrue(host.toasted("文件plan.doc已发送", 5000));
		DataPacket p = wangwu.next(100, 5000);
		assertNotNull(p);
		assertEquals("10001", p.getOriginId());
		assertEquals("10003", p.getTargetId());
		// Subtype 3 marks a file message, and fileMd5 also requires the body to start with <T="3".
		assertEquals(3, p.getSubType());
		assertEquals(md5, fileMd5(p.getSubField()));

		// Back to the destination chooser to forward the same file again.
		host.view(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(FileSendToActivity.class, 5000);
		host.view(R.id.sendto_disc).performClick();
		host.waitFor(SendToGrpOrDisgrpMemberActivity.class, 5000);
		// The extra pump lets the group list load before its count is read.
		host.pump();
		ListView groups = host.view(R.id.pullrefershlistview);
		// Exactly one entry is listed, and the packet below shows it is discussion D30001.
		assertEquals(1, groups.getAdapter().getCount());
		groups.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		// The wangwu client also gets the discussion copy, which targets D30001 rather than its
		// own id.
		p = wangwu.next(100, 5000);
		assertNotNull(p);
		assertEquals("D30001", p.getTargetId());
		assertEquals(3, p.getSubType());
		assertEquals(md5, fileMd5(p.getSubField()));
		// 内存中的自己没有名字时, 发送页照样打开
		host.view(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(FileSendToActivity.class, 5000);
		// With the own name set to null, the send page must still open and list the discussion.
		DataApplication.self.setName(null);
		host.view(R.id.sendto_disc).performClick();
		host.waitFor(SendToGrpOrDisgrpMemberActivity.class, 5000);
		host.pump();
		assertEquals(1, ((ListView) host.view(R.id.pullrefershlistview)).getAdapter().getCount());
		// The peer clients are closed at the end of the test body, not in tearDown.
		lisi.close();
		wangwu.close();
	}

	/**
	 * Pulls the FN_MD5 attribute value out of a file message body. Asserts the body begins with
	 * <T="3", skips the 8 characters of FN_MD5=" and reads up to the next quote. For example,
	 * FN_MD5="ab12" yields ab12.
	 */
	private static String fileMd5(String body) {
		assertEquals(0, body.indexOf("<T=\"3\""));
		int i = body.indexOf("FN_MD5=\"") + 8;
		return body.substring(i, body.indexOf('"', i));
	}
}
