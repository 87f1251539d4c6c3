/*
 * Checks the gifts screen from row 5 of the discovery page: its title and two gifts, read with the
 * helpers from the weather and meeting-files tests.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J17 发现页第5行 礼品: 服务器上的礼品名称和说明 */
@RunWith(RobolectricTestRunner.class)
public class J17PresentTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void listsPresents() {
		host = new AppHost("zhangsan", "123456").launch();
		host.leba(5);
		PresentActivity a = host.waitFor(PresentActivity.class, 5000);
		assertEquals("礼品", J17WeatherTest.text(a, R.id.custom_title_bar_normal_center_text));
		// The gift screen uses the same list id as the meeting screen.
		assertEquals("定制水杯 | 年会纪念品\n购物卡 | 节日福利, 凭工牌领取", J17MeetingFilesTest.rows(host, (ListView) a.findViewById(R.id.meeting_content)));
	}
}
