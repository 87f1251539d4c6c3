/*
 * Checks the buttons on a recent-conversation row. lisi sends a direct message and a group message
 * to 20001, so rows for 李四 and 项目群 appear. Mail, SMS and call on lisi's row must each produce an
 * external intent, and the call goes through a number-choice dialog. The head icons open the
 * person card and the group card, and the delete button removes lisi's row from the list and from
 * the local database. lastExternal reads the newest intent the host recorded.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J09 会话行的操作: 邮件, 短信, 电话 (两个号码时选择), 头像打开名片, 删除 */
@RunWith(RobolectricTestRunner.class)
public class J09RowActionsTest {

	private AppHost host;
	private PeerClient lisi;

	@After
	public void tearDown() throws Exception {
		lisi.close();
		host.stop();
	}

	@Test
	public void rowActions() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		ListView lv = ((PullToRefreshBase<?>) main.findViewById(R.id.recent_contact_list)).getRefreshableView();
		lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		lisi.sendText("10001", "你好");
		// The group message is sent straight as a packet, unlike the text helper; 20001 is the
		// group id the later group card asserts.
		DataPacket gm = new DataPacket((byte) 0x2C, (byte) 100, lisi.id, "20001", "<T=\"0\" CD=\"大家好\"/>");
		gm.setAccType((byte) 0x12);
		lisi.send(gm);
		assertNotNull(AppHost.screen(main), host.row(lv, "项目群", 20000));
		// 行视图会被复用: 每次操作前重新找李四一行
		View row = host.row(lv, "李四", 5000);

		row.findViewById(R.id.item_conversation_list_right_btn_1).performClick();
		assertEquals("mailto:lisi@example.com", lastExternal().getDataString());
		row.findViewById(R.id.item_conversation_list_right_btn_3).performClick();
		assertEquals("smsto:13800000002", lastExternal().getDataString());
		// 座机和手机都有: 先选号码
		row.findViewById(R.id.item_conversation_list_right_btn_2).performClick();
		// The number-choice dialog lists its options in this container; child 0 shows 8002, and
		// child 2 is the mobile number that the call must dial.
		ViewGroup btns = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_container);
		assertEquals("8002", AppHost.texts(btns.getChildAt(0)));
		btns.getChildAt(2).performClick();
		Intent call = lastExternal();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());

		host.row(lv, "李四", 5000).findViewById(R.id.item_conversation_list_head_icon).performClick();
		host.pump();
		RtxPeopleCardActivity card = host.waitFor(RtxPeopleCardActivity.class, 5000);
		assertEquals("10002", ((UserInfo) card.getIntent().getSerializableExtra("INFO")).getId());
		card.finish();
		host.waitFor(RtxActivity.class, 5000);

		// Each card finish returns to the main activity first, so the rows can be looked up again.
		host.row(lv, "项目群", 10000).findViewById(R.id.item_conversation_list_head_icon).performClick();
		host.pump();
		RtxGroupCardActivity gcard = host.waitFor(RtxGroupCardActivity.class, 5000);
		assertEquals("20001", ((Group) gcard.getIntent().getSerializableExtra("GROUP_CARD")).getId());
		gcard.finish();
		host.waitFor(RtxActivity.class, 5000);

		host.row(lv, "李四", 5000).findViewById(R.id.item_conversation_list_right_btn).performClick();
		host.pump();
		// A 1 s wait for the row must end in null, so the delete has to take effect by then.
		assertNull(host.row(lv, "李四", 1000));
		// Every remaining near-conversation entry for 10001 must have type 2; an empty list also
		// passes.
		for (Bean b : DatabaseManager.getInstance().getNear("10001")) {
			assertEquals(2, b.getType());
		}
	}

	/**
	 * Pumps first so the intent from the click just made is recorded, then returns the last
	 * element of host.external; an empty list throws.
	 */
	private Intent lastExternal() {
		host.pump();
		return host.external.get(host.external.size() - 1);
	}
}
