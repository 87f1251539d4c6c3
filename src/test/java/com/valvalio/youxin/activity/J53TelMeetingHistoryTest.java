/*
 * Creates a conference through the shared J52 flow, then goes back and opens the meeting history
 * screen. It checks that the saved meeting is listed with its members and start time.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshSwipeListView;

/** J53 会议记录: 发起的电话会议列在电话会议的 "会议记录" 里 (成员和开始时间) */
@RunWith(RobolectricTestRunner.class)
public class J53TelMeetingHistoryTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void listsSavedMeetings() {
		host = new AppHost("zhangsan", "123456").launch();
		J52CreateTelMeetingTest.create(host);
		// Only the tail of the success toast is matched.
		assertTrue(host.toasted("请等待回拨", 10000));
		host.view(R.id.custom_title_bar_normal_left_container).performClick();
		host.pump();
		host.waitFor(TelMeetingActivity.class, 5000).findViewById(R.id.history_label).performClick();
		host.pump();
		TelMeetingHistoryActivity h = host.waitFor(TelMeetingHistoryActivity.class, 5000);
		// GONE means the empty-state view is hidden because the list has data.
		assertEquals(View.GONE, h.findViewById(R.id.no_content).getVisibility());
		ListView l = ((PullToRefreshSwipeListView) h.findViewById(R.id.history_list)).getRefreshableView();
		// Starting at getHeaderViewsCount() skips the pull-to-refresh header, so the first real
		// record is read.
		String row = AppHost.texts(l.getAdapter().getView(l.getHeaderViewsCount(), null, l));
		// The row text is the members followed by the start time. Only the 20 prefix of the year
		// is checked, because the exact time varies.
		assertTrue(row, row.startsWith("Alice,王小明 | 20"));
	}
}
