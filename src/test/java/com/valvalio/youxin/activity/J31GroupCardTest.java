/*
 * As owner zhangsan, exercises three features of 项目群's card in order: deleting member wangwu from
 * the admin member list, editing the group notice, and exiting by handing the group to lisi. Peers
 * lisi and wangwu stay logged in to receive the broadcasts. PeerClient.post calls to /mod change
 * membership on the server between clicks. Each step checks a toast, a packet at a peer and, where
 * relevant, the card's text.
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

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J31 群名片 (群主): 成员管理中删除成员, 修改群公告, 退出时把群转让给另一成员 */
@RunWith(RobolectricTestRunner.class)
public class J31GroupCardTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void ownerManagesGroup() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		PeerClient wangwu = new PeerClient(AppHost.HOST, "wangwu", "123456");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		GroupSteps.open(host, main, "项目群", false);
		host.waitFor(RtxGroupActivity.class, 5000).findViewById(R.id.ivTitleBtnRightText).performClick();
		RtxGroupCardActivity card = host.waitFor(RtxGroupCardActivity.class, 5000);
		String s = AppHost.screen(card);
		// The card must show name and id 20001 joined by " | ", the welcome notice, and a 3.
		assertTrue(s, s.contains("项目群 | 20001 | ") && s.contains("欢迎加入项目群") && s.contains("3"));
		// 成员 (群主的管理列表): 删除王五
		card.findViewById(R.id.a_troop_label_gp_mems_layout).performClick();
		RtxGrouperListForAdminActivity mems = host.waitFor(RtxGrouperListForAdminActivity.class, 5000);
		final ListView lv = ((PullToRefreshBase<?>) mems.findViewById(R.id.chat_list)).getRefreshableView();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The loop below checks only positions 1 and 2, the rows between the first and
				// last of these four; row stays null if neither shows 王五.
				return lv.getAdapter().getCount() == 4;
			}
		}, 10000));
		View row = null;
		for (int i = 1; i <= 2; i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (AppHost.texts(v).contains("王五")) {
				row = v;
			}
		}
		// 王五已自己退出: 删除失败; 再被拉回群后, 再点删除仍会发出请求
		PeerClient.post("/mod?cmd=319", "USR_REQ", "10003", "GP_ID", "20001", "USR_ID", "10003");
		row.findViewById(R.id.del_btn).performClick();
		assertTrue(host.toasted("删除成员王五失败", 10000));
		// cmd=318 from 10001 adds 10003 back; the toasts are cleared so the success check cannot
		// be satisfied by the earlier failure toast.
		PeerClient.post("/mod?cmd=318", "USR_REQ", "10001", "GP_ID", "20001", "USR_ID", "10003");
		host.toasts.clear();
		// Clicks the same row view again; the request must still be sent.
		row.findViewById(R.id.del_btn).performClick();
		assertTrue(host.toasted("已删除成员王五", 10000));
		// wangwu must get a type-31 packet whose body starts with group 20001, then member 10003.
		DataPacket out = GroupSteps.next(host, wangwu, 31, 5000);
		assertTrue(out.getSubField().startsWith("20001\t10003"));
		mems.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		// 修改群公告
		host.waitFor(RtxGroupCardActivity.class, 5000).findViewById(R.id.p_troop_ad_layout).performClick();
		EditMoodActivity edit = host.waitFor(EditMoodActivity.class, 5000);
		((EditText) edit.findViewById(R.id.entry)).setText("周五发版");
		edit.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		assertTrue(host.toasted("修改成功", 10000));
		// lisi must get a type-50 packet carrying the group id, the name and the new notice,
		// separated by tabs.
		assertTrue(GroupSteps.next(host, lisi, 50, 5000).getSubField().startsWith("20001\t项目群\t周五发版"));
		assertTrue(AppHost.screen(host.waitFor(RtxGroupCardActivity.class, 5000)).contains("周五发版"));
		// 群主退出: 选择转让给李四
		card.findViewById(R.id.a_troop_exit_btn).performClick();
		// Per the comment above, the right button chooses transfer; it opens
		// ModifyGpAdminActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_right_btn).performClick();
		ModifyGpAdminActivity give = host.waitFor(ModifyGpAdminActivity.class, 5000);
		final ListView ml = (ListView) give.findViewById(R.id.list_view);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// Exactly one candidate is expected in the transfer list.
				return ml.getAdapter().getCount() == 1;
			}
		}, 10000));
		// Cleared so the earlier 修改成功 from the notice edit cannot satisfy the check below.
		host.toasts.clear();
		ml.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		host.waitFor(RtxGroupCardActivity.class, 5000);
		assertTrue(host.toasted("修改成功", 10000));
		DataPacket role = GroupSteps.next(host, lisi, 51, 5000);
		assertNotNull(role);
		// The body must match exactly: ROLE, group 20001, member 10002 and 2, each followed by a
		// tab.
		assertEquals("ROLE\t20001\t10002\t2\t", role.getSubField());
		// Uses the card reference from the start; it must now show 李四.
		assertTrue(AppHost.screen(card).contains("李四"));
	}
}
