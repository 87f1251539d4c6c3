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
import android.widget.TabHost;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J29 管理员一方: 入群申请作为系统消息到达, 管理员在系统消息中同意, 申请人收到新成员广播 */
@RunWith(RobolectricTestRunner.class)
public class J29AcceptJoinTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void adminAcceptsFromSystemMessage() throws Exception {
		host = new AppHost("lisi", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		// 等主界面载入最近联系人之后
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return false;
			}
		}, 3000);
		PeerClient zhaoliu = new PeerClient(AppHost.HOST, "zhaoliu", "123456");
		zhaoliu.send(new DataPacket((byte) 0, (byte) 55, zhaoliu.id, "00001", "20001\t想加入"));
		assertTrue(zhaoliu.next(55, 5000).getSubField().startsWith("S"));
		TabHost th = (TabHost) main.findViewById(android.R.id.tabhost);
		th.setCurrentTab(0);
		final ListView recent = ((PullToRefreshBase<?>) th.getCurrentView().findViewById(R.id.recent_contact_list))
				.getRefreshableView();
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return recent.getAdapter().getCount() == 3;
			}
		}, 10000);
		assertEquals(3, recent.getAdapter().getCount());
		recent.performItemClick(null, 1, 0);
		RtxSysmsgActivity sys = host.waitFor(RtxSysmsgActivity.class, 5000);
		ListView l = (ListView) sys.findViewById(R.id.systemList);
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		assertTrue(AppHost.texts(row), AppHost.texts(row).contains("10004"));
		row.findViewById(R.id.ok).performClick();
		assertTrue(host.toasted("发送成功", 5000));
		DataPacket b = zhaoliu.next(30, 5000);
		assertNotNull(b);
		assertTrue(b.getSubField().startsWith("20001\t10004\t"));
	}
}
