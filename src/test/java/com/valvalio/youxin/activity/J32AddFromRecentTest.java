/*
 * Logs in as 10001, has a second client send one chat packet to 10001 under the display name "赵六",
 * and waits until 10001's near-contact records include 10004. Only then does it open the
 * discussion card's add-member screen and choose the recent-contacts source, because that list is
 * expected to hold exactly that one entry. It selects the entry, goes back, and confirms. It then
 * checks for the success toast and that the discussion member list shows the sender's name.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DatabaseManager;

/** J32 从最近联系人添加讨论组成员 (讨论组名片的"添加成员") */
@RunWith(RobolectricTestRunner.class)
public class J32AddFromRecentTest {

	private AppHost host;

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so the launched app is stopped whatever the
		// outcome.
		host.stop();
	}

	@Test
	public void addRecentContactToDiscussion() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		PeerClient zhaoliu = new PeerClient(AppHost.HOST, "zhaoliu", "123456");
		// 与 RtxChatActivity 发出的相同, 带发送者的名字
		DataPacket dp = new DataPacket((byte) 0x28, (byte) 100, zhaoliu.id, "10001", "<T=\"0\" CD=\"你好\"/>");
		dp.setAccType((byte) 0x11);
		// The name set here is the text the recent-contacts row and the member list are later
		// searched for.
		dp.setName("赵六");
		zhaoliu.send(dp);
		// 赵六进入最近联系人
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// A throw from getNear counts as false, so until goes on checking instead of
				// ending the test early.
				try {
					for (Bean b : DatabaseManager.getInstance().getNear("10001")) {
						if ("10004".equals(b.getId())) {
							return true;
						}
					}
				} catch (Exception e) {
					// 尚未存入
				}
				return false;
			}
		}, 10000));
		// The add-member step needs the discussion open first, because the card is reached from
		// the open chat's title bar button.
		GroupSteps.open(host, main, "讨论组一", true);
		host.waitFor(RtxGroupActivity.class, 5000).findViewById(R.id.ivTitleBtnRightText).performClick();
		host.waitFor(RtxDiscussCardActivity.class, 5000).findViewById(R.id.a_troop_add_mem_layout).performClick();
		AddDisOrGpMemberActivity add = host.waitFor(AddDisOrGpMemberActivity.class, 5000);
		add.findViewById(R.id.add_mem_from_rec).performClick();
		// Lets the work queued by the click run before the list is looked up.
		host.pump();
		// The list is looked up under content_view, the container that holds whichever source
		// panel is shown.
		final ListView lv = (ListView) add.findViewById(R.id.content_view).findViewById(R.id.list_view);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The expected count is exactly 1 because the only recent contact is the sender
				// from above.
				return lv.getAdapter().getCount() == 1;
			}
		}, 5000));
		assertTrue(AppHost.texts(lv.getAdapter().getView(0, null, lv)).contains("赵六"));
		// Row 0 is selected with a null row view; the back press then leaves the list panel, and
		// confirm on the add screen submits the selection.
		lv.performItemClick(null, 0, 0);
		add.onBackPressed();
		add.findViewById(R.id.confirm).performClick();
		assertTrue(host.toasted("添加成员成功", 10000));
		host.waitFor(RtxDiscussCardActivity.class, 5000).findViewById(R.id.a_troop_label_gp_mems_layout).performClick();
		final View mems = host.waitFor(RtxGrouperListActivity.class, 5000).findViewById(R.id.chat_list);
		// The member list is filled asynchronously, so its text is checked repeatedly until the
		// new name shows.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return AppHost.texts(mems).contains("赵六");
			}
		}, 10000));
	}
}
