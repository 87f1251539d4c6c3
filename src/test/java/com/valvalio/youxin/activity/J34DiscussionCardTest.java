/*
 * Logs in as wangwu and opens discussion D30001 ("讨论组一"). It checks that the card shows the name
 * and that the member list shows three people. It waits until group.db holds the 3 members before
 * going back, because the card counts members from the database when it returns. It expects "3人",
 * then leaves the discussion through the confirm dialog and checks for the toast, a return to the
 * main screen, and removal from DataApplication.all_group.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;

import com.valvalio.data.trans.GroupDao;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J34 讨论组名片: 名称与人数, 成员列表, 退出讨论组后讨论组和聊天都关闭 */
@RunWith(RobolectricTestRunner.class)
public class J34DiscussionCardTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void cardMembersAndLeave() throws Exception {
		host = new AppHost("wangwu", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		GroupSteps.open(host, main, "讨论组一", true);
		host.waitFor(RtxGroupActivity.class, 5000).findViewById(R.id.ivTitleBtnRightText).performClick();
		RtxDiscussCardActivity card = host.waitFor(RtxDiscussCardActivity.class, 5000);
		// screen gathers the card's visible text, which must include the discussion name.
		assertTrue(AppHost.screen(card).contains("讨论组一"));
		card.findViewById(R.id.a_troop_label_gp_mems_layout).performClick();
		final View lv = host.waitFor(RtxGrouperListActivity.class, 5000).findViewById(R.id.chat_list);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				String t = AppHost.texts(lv);
				return t.contains("张三") && t.contains("李四") && t.contains("王五");
			}
		}, 10000));
		// 成员由 dataSaver 线程存入 group.db, 存好再返回, 名片回到前台时按库里的成员显示人数
		final GroupDao dao = GroupDao.getDBProxy(card);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The members are looked up by discussion id and by the logged-in account's id; 3
				// matches the three names checked above.
				return dao.findGroupMem("D30001", DataApplication.self.getId()).size() == 3;
			}
		}, 10000));
		// The member list is on top here; its left title-bar button returns to the card.
		host.top().findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		final View count = host.waitFor(RtxDiscussCardActivity.class, 5000).findViewById(R.id.a_troop_content_gp_mems);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// An exact match, so a count such as "0人", taken before the members were saved,
				// fails.
				return "3人".equals(AppHost.texts(count));
			}
		}, 10000));
		card.findViewById(R.id.a_troop_exit_btn).performClick();
		// In this dialog the left button confirms the exit.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		assertTrue(host.toasted("已退出讨论组", 10000));
		host.waitFor(RtxActivity.class, 5000);
		// The in-memory group map must drop the discussion once the exit completes.
		assertFalse(DataApplication.all_group.containsKey("D30001"));
	}
}
