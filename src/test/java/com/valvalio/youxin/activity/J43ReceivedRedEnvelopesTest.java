/*
 * Seeds one envelope from user 10002 into D30001, marks it sent and lets 10001 grab it. It then
 * launches the app as zhangsan and follows the received list into the detail screen. Rows are
 * matched by their text. A row's texts as joined by AppHost.texts must end with the grabbed amount
 * 7.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J43 我收到的红包: 列表显示发送人和抢到的金额, 点开看详情 */
@RunWith(RobolectricTestRunner.class)
public class J43ReceivedRedEnvelopesTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void receivedListAndDetail() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// 李四在讨论组发了一个 1 个 7 元的红包, 张三抢到
		String r = PeerClient.post("/third?cmd=341", "USR_REQ", "10002", "OBJ_TYPE", "G", "OBJ_ID", "D30001", "CONTENT", "辛苦了",
				"PACKAGE_NUM", "1", "TOTAL_MONEY", "7", "RANGE", "1|7");
		// The greedy regex reduces the JSON reply to the EVENT_ID digits, which key the send and
		// grab posts below.
		String id = r.replaceAll(".*\"EVENT_ID\":\"(\\d+)\".*", "$1");
		PeerClient.post("/third?cmd=341", "USR_REQ", "10002", "EVENT_ID", id, "IF_SEND", "1");
		PeerClient.post("/third?cmd=341", "USR_ID", "10001", "EVENT_ID", id);
		// The app launches after seeding, so the received list already contains the grabbed
		// envelope.
		host.launch();
		host.openLeba(4);
		host.waitFor(RedEnvelopeManageActivity.class, 5000).findViewById(R.id.beauty).performClick();
		RedEnvelopeOfMineActivity got = host.waitFor(RedEnvelopeOfMineActivity.class, 5000);
		ListView lv = (ListView) got.findViewById(R.id.pullrefershlistview);
		View row = host.row(lv, "发送人:李四", 10000);
		assertNotNull(row);
		// The joined row text serves as the failure message.
		assertTrue(AppHost.texts(row), AppHost.texts(row).endsWith(" | 7"));
		host.click(lv, row);
		RedEnvelopeOfCreateDetailActivity d = host.waitFor(RedEnvelopeOfCreateDetailActivity.class, 5000);
		// Received envelopes open the same RedEnvelopeOfCreateDetailActivity that the sent list
		// uses.
		assertNotNull(host.row((ListView) d.findViewById(R.id.pullrefershlistview), "红包被张三抢到", 10000));
		assertEquals("发送人:李四", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("在讨论组一发送1个红包", ((TextView) d.findViewById(R.id.tv_dept)).getText().toString());
	}
}
