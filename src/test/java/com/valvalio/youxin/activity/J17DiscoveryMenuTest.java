/*
 * Checks the discovery tab. Each of its eight rows must open its own screen. The vote screen has
 * to receive acc=zhangsan, and the check-in screen a URL on the test host at port 7000. open
 * clicks the row holding a text, waits for the screen, finishes it and waits for the main activity
 * again.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.jsvote.activity.MainActivity;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J17 "应用" 页: 八个入口各打开自己的界面 */
@RunWith(RobolectricTestRunner.class)
public class J17DiscoveryMenuTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void eachRowOpensItsScreen() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		host.pump();
		ListView lv = (ListView) main.findViewById(R.id.leba_list);
		assertNotNull(AppHost.screen(main), lv);
		open(lv, "会议", MeetingFilesActivity.class);
		open(lv, "天气", WeatherActivity.class);
		open(lv, "朋友圈", FriendTribeHomeActivity.class);
		assertEquals("zhangsan", open(lv, "投票", MainActivity.class).getIntent().getStringExtra("acc"));
		open(lv, "红包", RedEnvelopeManageActivity.class);
		open(lv, "礼品", PresentActivity.class);
		open(lv, "电话会议", TelMeetingActivity.class);
		// 滚到最后一行
		lv.setSelection(lv.getCount() - 1);
		assertEquals("http://" + AppHost.HOST + ":7000/CheckIn/checkin?",
				open(lv, "签到", CheckInActivity.class).getIntent().getDataString());
	}

	/** 点含 text 的一行, 等界面打开, 再返回 */
	private <T extends Activity> T open(ListView lv, String text, Class<T> cls) {
		host.click(lv, host.row(lv, text, 5000));
		T a = host.waitFor(cls, 5000);
		a.finish();
		host.waitFor(RtxActivity.class, 5000);
		return a;
	}
}
