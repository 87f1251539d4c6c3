/*
 * Checks the meeting-files screen opened from row 0 of the discovery page. It needs the title 会议
 * and two files, each shown as name and description. rows waits for an adapter and renders every
 * adapter item into text, one line per item; J17PresentTest uses it too.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J17 发现页第0行 会议文件: 服务器上的文件名称和说明 */
@RunWith(RobolectricTestRunner.class)
public class J17MeetingFilesTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void listsMeetingFiles() {
		host = new AppHost("zhangsan", "123456").launch();
		host.leba(0);
		MeetingFilesActivity a = host.waitFor(MeetingFilesActivity.class, 5000);
		assertEquals("会议", J17WeatherTest.text(a, R.id.custom_title_bar_normal_center_text));
		// Each file renders as name | description, and the lines follow adapter order.
		assertEquals("季度工作会议议程 | 会议议程与分组安排\n研发部周报 | 本周进度汇总", rows(host, (ListView) a.findViewById(R.id.meeting_content)));
	}

	/** 等列表有内容, 返回各行可见文字 */
	static String rows(AppHost host, final ListView l) {
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return l.getAdapter() != null;
			}
		}, 10000));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(i > 0 ? "\n" : "").append(AppHost.texts(l.getAdapter().getView(i, null, l)));
		return b.toString();
	}
}
