/*
 * As ordinary member wangwu, opens 项目群's card and checks that the member list shows 张三 and 李四. The
 * test then goes back and exits through the dialog's left button. It expects the 已退出群组 toast, a
 * return to the main screen, a type-31 packet at peer zhangsan with a body starting 20001\t10003,
 * and removal of 20001 from all_group.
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

import android.widget.ListView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J31 群名片 (普通成员): 查看成员列表, 退出群组, 群聊随之关闭, 群主收到成员退出的广播 */
@RunWith(RobolectricTestRunner.class)
public class J31LeaveGroupTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void memberLeaves() throws Exception {
		host = new AppHost("wangwu", "123456");
		PeerClient zhangsan = new PeerClient(AppHost.HOST, "zhangsan", "123456");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		GroupSteps.open(host, main, "项目群", false);
		host.waitFor(RtxGroupActivity.class, 5000).findViewById(R.id.ivTitleBtnRightText).performClick();
		RtxGroupCardActivity card = host.waitFor(RtxGroupCardActivity.class, 5000);
		card.findViewById(R.id.a_troop_label_gp_mems_layout).performClick();
		// A non-owner gets RtxGrouperListActivity, not the admin list used in J31GroupCardTest,
		// and its list is a plain ListView.
		RtxGrouperListActivity mems = host.waitFor(RtxGrouperListActivity.class, 5000);
		final ListView lv = (ListView) mems.findViewById(R.id.chat_list);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return AppHost.texts(lv).contains("张三") && AppHost.texts(lv).contains("李四");
			}
		}, 10000));
		mems.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(RtxGroupCardActivity.class, 5000).findViewById(R.id.a_troop_exit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		assertTrue(host.toasted("已退出群组", 10000));
		// 名片以 914 结束, 群聊也关闭
		host.waitFor(RtxActivity.class, 5000);
		// The broadcast reaches owner zhangsan with the group id followed by the leaving member
		// 10003.
		DataPacket b = GroupSteps.next(host, zhangsan, 31, 5000);
		assertNotNull(b);
		assertTrue(b.getSubField().startsWith("20001\t10003"));
		assertFalse(DataApplication.all_group.containsKey("20001"));
	}
}
