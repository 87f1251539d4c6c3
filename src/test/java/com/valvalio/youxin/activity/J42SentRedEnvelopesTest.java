/*
 * Seeds the server before the app starts. create makes an envelope in group 20001 for user 10001,
 * and further posts mark the first one sent and let 10002 grab one share. A second envelope is
 * left unsent. The app then opens the sent list and checks the detail of the sent envelope. It
 * sends the unsent one from its detail page, after which the server's list for 10001 must hold no
 * IF_SEND 0 record.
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

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J42 我发出的红包: 列表, 已发红包的详情 (谁抢到多少), 未发红包的详情页再发送 */
@RunWith(RobolectricTestRunner.class)
public class J42SentRedEnvelopesTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * RANGE is passed as "1|" plus the total, for example "1|10". The regex keeps only the
	 * EVENT_ID digits of the response, so text holding "EVENT_ID":"57" yields 57. With no match,
	 * replaceAll returns the whole response unchanged.
	 */
	private static String create(String num, String money) throws Exception {
		String r = PeerClient.post("/third?cmd=341", "USR_REQ", "10001", "OBJ_TYPE", "G", "OBJ_ID", "20001", "CONTENT", "新年好",
				"PACKAGE_NUM", num, "TOTAL_MONEY", money, "RANGE", "1|" + money);
		return r.replaceAll(".*\"EVENT_ID\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void listDetailAndSendLater() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// 张三先前发出一个 3 个共 10 元的红包 (李四抢了一个), 又生成一个 2 个共 5 元的红包未发
		String sent = create("3", "10");
		// IF_SEND 1 marks the first envelope as sent. The next post, keyed by USR_ID rather than
		// USR_REQ, is a grab by 10002.
		PeerClient.post("/third?cmd=341", "USR_REQ", "10001", "EVENT_ID", sent, "IF_SEND", "1");
		PeerClient.post("/third?cmd=341", "USR_ID", "10002", "EVENT_ID", sent);
		create("2", "5");
		// The app launches only after seeding, so the first list load already holds both
		// envelopes.
		host.launch();
		host.openLeba(4);
		host.waitFor(RedEnvelopeManageActivity.class, 5000).findViewById(R.id.sound).performClick();
		RedEnvelopeOfCreateActivity mine = host.waitFor(RedEnvelopeOfCreateActivity.class, 5000);
		ListView lv = (ListView) mine.findViewById(R.id.pullrefershlistview);
		// Rows are found by the share-count text, which tells the two envelopes apart.
		host.click(lv, host.row(lv, "共3个红包", 10000));
		RedEnvelopeOfCreateDetailActivity d = host.waitFor(RedEnvelopeOfCreateDetailActivity.class, 5000);
		ListView packs = (ListView) d.findViewById(R.id.pullrefershlistview);
		assertNotNull(host.row(packs, "红包被李四抢到", 10000));
		assertEquals("10", ((TextView) d.findViewById(R.id.tv_total_money)).getText().toString());
		assertEquals("在项目群发送3个红包", ((TextView) d.findViewById(R.id.tv_dept)).getText().toString());
		assertEquals("发送人:我", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
		d.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(RedEnvelopeOfCreateActivity.class, 5000);
		host.click(lv, host.row(lv, "共2个红包", 10000));
		// none is final so the anonymous Cond can read it. until polls ok() for up to 10000 ms and
		// reports whether it became true, here once the grid shows both shares.
		final RedEnvelopeOfCreateDetailNoneActivity none = host.waitFor(RedEnvelopeOfCreateDetailNoneActivity.class, 5000);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return ((GridView) none.findViewById(R.id.gv_choise)).getAdapter().getCount() == 2;
			}
		}, 10000));
		none.findViewById(R.id.btn).performClick();
		host.waitFor(RedEnvelopeSuccActivity.class, 10000);
		// 两个都已发出
		assertFalse(PeerClient.post("/third?cmd=341", "USR_REQ", "10001").contains("\"IF_SEND\":\"0\""));
	}
}
