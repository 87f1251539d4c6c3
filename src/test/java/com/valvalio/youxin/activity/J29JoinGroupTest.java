/*
 * Covers finding and applying to join groups as zhaoliu. openAddGroup goes from the main screen to
 * the group tab, then add, then find group, and returns that pull-to-refresh list. The first test
 * adds extra joinable groups through the stub.seed system property and checks paging. The second
 * reaches 项目群 both from its card and from the list, and lets peer lisi approve the request.
 * tearDown clears stub.seed so a seeded run does not carry over into later tests.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.data.infos.Group;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J29 查找并申请加入群: 分页列出可加入的群, 申请, 群管理员同意后群出现在申请人的群列表 */
@RunWith(RobolectricTestRunner.class)
public class J29JoinGroupTest {

	private AppHost host;

	@After
	public void tearDown() {
		System.clearProperty("stub.seed");
		host.stop();
	}

	/** 群组页右上角 → 添加 → 查找群: 可加入的群的列表 */
	private PullToRefreshListView openAddGroup() {
		TabHost th = (TabHost) host.waitFor(RtxActivity.class, 20000).findViewById(android.R.id.tabhost);
		th.setCurrentTab(1);
		th.getCurrentView().findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.add_group).performClick();
		return (PullToRefreshListView) host.waitFor(AddGroupActivity.class, 5000).findViewById(R.id.groups_list);
	}

	@Test
	public void nextPageIsAddedBelowWhereTheUserIs() throws Exception {
		// 23 个可加入的群: 一页 20 个, 上拉取其余 3 个
		StringBuilder b = new StringBuilder();
		// k runs from 10 to 30, writing 21 lines such as "group|20110|群10||10002:2". Together with
		// the two groups listed without extra seeding (see the second test), that makes 23.
		for (int k = 10; k < 31; k++) {
			b.append("group|201").append(k).append("|群").append(k).append("||10002:2\n");
		}
		File seed = File.createTempFile("groups", ".txt");
		seed.deleteOnExit();
		Files.write(seed.toPath(), b.toString().getBytes("UTF-8"));
		// The property lists the default seed file and the temporary file, joined by the platform
		// path separator.
		System.setProperty("stub.seed", "stubs/seed.txt" + File.pathSeparator + seed);
		host = new AppHost("zhaoliu", "123456");
		host.launch();
		PullToRefreshListView pl = openAddGroup();
		final ListView lv = pl.getRefreshableView();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// 22 rows = header + a first page of 20 groups + footer.
				return lv.getAdapter().getCount() == 22;
			}
		}, 10000));
		host.pump();
		host.pull(pl, false);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// 25 rows = header + all 23 groups + footer.
				return lv.getAdapter().getCount() == 25;
			}
		}, 10000));
		host.pump();
		// 仍看得到第一页的最后一个群 (表头之后的第 20 行)
		assertTrue(lv.getLastVisiblePosition() >= 20);
	}

	@Test
	public void askAndGetApproved() throws Exception {
		host = new AppHost("zhaoliu", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		PullToRefreshListView pl = openAddGroup();
		final ListView lv = pl.getRefreshableView();
		host.until(new AppHost.Cond() {
			public boolean ok() {
				// The until result is not asserted; the assertEquals below reports the real count
				// on timeout.
				return lv.getAdapter().getCount() == 4;
			}
		}, 10000);
		// 表头 + 两个群 + 表尾; 上拉取下一页
		assertEquals(4, lv.getAdapter().getCount());
		pl.setRefreshing();
		// Requests the next page; with only two groups, the only outcome accepted is the
		// no-more-data toast.
		assertTrue(host.toasted("没有更多数据了", 10000));
		// 不在群里的人在群名片上看到"加入", 点它进入申请页
		host.row(lv, "项目群", 5000).findViewById(R.id.face).performClick();
		host.pump();
		RtxGroupCardActivity card = host.waitFor(RtxGroupCardActivity.class, 5000);
		View cardJoin = card.findViewById(R.id.a_troop_join_btn);
		assertEquals(View.VISIBLE, cardJoin.getVisibility());
		cardJoin.performClick();
		host.pump();
		// The join screen opened from the card is closed unused, and so is the card, to return to
		// the list and try the second path.
		host.waitFor(JoinGroupActivity.class, 5000).finish();
		card.finish();
		host.pump();
		// The order of the two groups is not fixed, so the row is chosen by item 1's name:
		// position 1 if it is 项目群, otherwise position 2.
		int pos = "项目群".equals(((Group) lv.getAdapter().getItem(1)).getName()) ? 1 : 2;
		lv.performItemClick(null, pos, 0);
		JoinGroupActivity join = host.waitFor(JoinGroupActivity.class, 5000);
		assertTrue(AppHost.screen(join), AppHost.screen(join).contains("项目群"));
		join.findViewById(R.id.a_troop_join_btn).performClick();
		assertTrue(host.toasted("请求已发送", 5000));
		// lisi must receive a type-55 packet whose body starts with 20001 and whose origin is
		// 10004.
		DataPacket req = lisi.next(55, 5000);
		assertTrue(req.getSubField().startsWith("20001\t"));
		assertEquals("10004", req.getOriginId());
		// Backs out through AddGroupActivity and AddActivity to the main screen before the
		// approval arrives.
		host.waitFor(AddGroupActivity.class, 5000).findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(RtxActivity.class, 5000);
		// 管理员同意
		lisi.send(new DataPacket((byte) 0, (byte) 30, lisi.id, "00001", "20001\t10004\tN"));
		assertTrue(host.toasted("群[项目群]的管理员同意您的入群申请", 10000));
		// The until result is not asserted; the assertions below show the actual state on timeout.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return DataApplication.all_group.get("20001") != null
						&& "项目群".equals(DataApplication.all_group.get("20001").getName());
			}
		}, 10000);
		assertNotNull(DataApplication.all_group.get("20001"));
		assertEquals("项目群", DataApplication.all_group.get("20001").getName());
	}
}
