/*
 * Checks the settings tab: each row must open its own screen. My profile opens the person card for
 * 10001. The About screen must end up showing the up-to-date text, and it is left open at the end.
 * open clicks a row on the current activity, waits for its screen, finishes it and waits for the
 * main activity.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.TabHost;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J18 设置页: 每一行打开自己的界面 */
@RunWith(RobolectricTestRunner.class)
public class J18SettingsMenuTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void eachRowOpensItsScreen() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		host.pump();
		// The profile row missing means the tab did not switch, and the screen dump is shown.
		assertNotNull(AppHost.screen(main), main.findViewById(R.id.my_profile));
		RtxPeopleCardActivity card = open(R.id.my_profile, RtxPeopleCardActivity.class);
		assertEquals("10001", ((UserInfo) card.getIntent().getSerializableExtra("INFO")).getId());
		open(R.id.beauty, BackpicActivity.class);
		open(R.id.sound, SoundActivity.class);
		open(R.id.smsshare, SmsShare.class);
		open(R.id.scan, CaptureActivity.class);
		open(R.id.sugession, SugessionActivity.class);
		// About is not finished here, so open's return wait is not used.
		host.top().findViewById(R.id.about).performClick();
		host.pump();
		final AboutActivity about = host.waitFor(AboutActivity.class, 5000);
		// 没有更新的版本时显示已是最新
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return "已是最新版本".equals(AppHost.texts(about.findViewById(R.id.upTxt1)));
			}
		}, 10000));
	}

	/** 点设置页的一行, 等界面打开, 再返回 (每次返回设置页都重建) */
	private <T extends Activity> T open(int id, Class<T> cls) {
		// host.top() is looked up on each call, because the settings page is rebuilt each time it
		// comes back.
		host.top().findViewById(id).performClick();
		host.pump();
		T a = host.waitFor(cls, 5000);
		a.finish();
		host.waitFor(RtxActivity.class, 5000);
		return a;
	}
}
