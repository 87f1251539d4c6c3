/*
 * As zhangsan, opens 项目群's card and exits. The first dialog must offer 解散群组, and the left button
 * is pressed in it and then in the dialog that is newest afterwards. After the 群组已解散 toast and the
 * return to the main screen, peer lisi must get a type-29 packet whose body is exactly "20001\t",
 * and 20001 must be gone from all_group.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J31 群主解散群组: 退出时选择解散, 其他成员收到群被解散的广播 */
@RunWith(RobolectricTestRunner.class)
public class J31DropGroupTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void ownerDropsGroup() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		GroupSteps.open(host, main, "项目群", false);
		host.waitFor(RtxGroupActivity.class, 5000).findViewById(R.id.ivTitleBtnRightText).performClick();
		host.waitFor(RtxGroupCardActivity.class, 5000).findViewById(R.id.a_troop_exit_btn).performClick();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("解散群组"));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		// Fetches the newest dialog again, so this click goes to whatever dialog the first click
		// left on top.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		assertTrue(host.toasted("群组已解散", 10000));
		host.waitFor(RtxActivity.class, 5000);
		DataPacket b = GroupSteps.next(host, lisi, 29, 5000);
		assertNotNull(b);
		assertEquals("20001\t", b.getSubField());
		assertFalse(DataApplication.all_group.containsKey("20001"));
	}
}
