/*
 * Walks the red-envelope hub through its three entries in one logged-in session. Each entry opens
 * its own screen, and the test comes back to a RedEnvelopeManageActivity before the next click.
 * waitFor blocks for up to 5000 ms until the named activity is in front.
 */
package com.valvalio.youxin.activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J40 红包入口: 应用页第 5 行打开红包页, 三行分别进入收到的, 发出的和发红包 */
@RunWith(RobolectricTestRunner.class)
public class J40RedEnvelopeHubTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void hubOpensItsThreeScreens() {
		host = new AppHost("zhangsan", "123456").launch();
		host.openLeba(4);
		RedEnvelopeManageActivity hub = host.waitFor(RedEnvelopeManageActivity.class, 5000);
		hub.findViewById(R.id.beauty).performClick();
		// The left container of the custom title bar acts as Back. The hub is awaited again so
		// that the next findViewById runs on the activity that is now shown.
		host.waitFor(RedEnvelopeOfMineActivity.class, 5000).findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(RedEnvelopeManageActivity.class, 5000).findViewById(R.id.sound).performClick();
		host.waitFor(RedEnvelopeOfCreateActivity.class, 5000).findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		// The logoutBtn entry ends on RedEnvelopeHomeActivity, which is the form that the send
		// tests fill.
		host.waitFor(RedEnvelopeManageActivity.class, 5000).findViewById(R.id.logoutBtn).performClick();
		host.waitFor(RedEnvelopeHomeActivity.class, 5000);
	}
}
