/*
 * Runs the whole send flow against a live server. The logged-in app fills the form, picks a group
 * on the member screen, shows the split the server made, and sends it. lisi's PeerClient is
 * created before the send, so its next call can pick up the packet that follows. The split must be
 * three integer amounts, each at least the minimum 2, that add up to the total 10.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.http.entity.RedEnvelopeDetailNew;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J41 发红包: 填祝福, 个数, 金额, 最小金额, 选群, 生成红包后发送; 群成员收到 T="100" 红包消息 */
@RunWith(RobolectricTestRunner.class)
public class J41SendRedEnvelopeTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void envelopeIsSplitAndPostedIntoTheGroup() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.openLeba(4);
		host.waitFor(RedEnvelopeManageActivity.class, 5000).findViewById(R.id.logoutBtn).performClick();
		RedEnvelopeHomeActivity home = host.waitFor(RedEnvelopeHomeActivity.class, 5000);
		((EditText) home.findViewById(R.id.text_input)).setText("恭喜发财");
		((EditText) home.findViewById(R.id.number_input)).setText("3");
		((EditText) home.findViewById(R.id.money_input)).setText("10");
		((EditText) home.findViewById(R.id.min_input)).setText("2");
		home.findViewById(R.id.btn_text).performClick();
		RedEnvelopeMemberActivity member = host.waitFor(RedEnvelopeMemberActivity.class, 5000);
		member.findViewById(R.id.add_mem_from_gp).performClick();
		// pump lets the group list load before its rows are searched.
		host.pump();
		ListView groups = (ListView) member.findViewById(R.id.pullrefershlistview);
		// row waits up to 10000 ms for a row whose text contains the group name. On failure,
		// AppHost.screen(member) is the assert message.
		View row = host.row(groups, "项目群", 10000);
		assertNotNull(AppHost.screen(member), row);
		host.click(groups, row);
		member.findViewById(R.id.btn).performClick();
		RedEnvelopeOfCreateDetailNoneActivity made = host.waitFor(RedEnvelopeOfCreateDetailNoneActivity.class, 10000);
		GridView grid = (GridView) made.findViewById(R.id.gv_choise);
		assertEquals(3, grid.getAdapter().getCount());
		int sum = 0;
		for (int k = 0; k < 3; k++) {
			// Each share's amount comes back as a string from getAMOUNT and is parsed before it is
			// summed.
			int a = Integer.parseInt(((RedEnvelopeDetailNew) grid.getAdapter().getItem(k)).getAMOUNT());
			assertTrue(a >= 2);
			sum += a;
		}
		assertEquals(10, sum);
		made.findViewById(R.id.btn).performClick();
		host.waitFor(RedEnvelopeSuccActivity.class, 10000);
		// next waits up to 5000 ms for a packet. The target must be 20001, the group chosen on the
		// member screen.
		DataPacket p = lisi.next(100, 5000);
		assertNotNull(p);
		assertEquals("20001", p.getTargetId());
		// The sub-field must match in full, with any run of digits as the event id. The actual
		// text is the failure message.
		assertTrue(p.getSubField(), p.getSubField().matches("<T=\"100\" FN=\"红包\" FP=\"EVENT_ID=\\d+\"/>"));
		lisi.close();
	}
}
