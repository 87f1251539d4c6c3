/*
 * Logs in as wangwu, whom the test expects to lack group-creation rights, and checks two refusals.
 * Tapping create group only toasts a permission message and leaves AddActivity on top. Submitting
 * the discussion form with an empty name toasts a prompt and produces no success toast.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TabHost;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J28 的规则: 无建群权限 (LmtPerNumGp 为 0) 的用户不能建群; 讨论组名称为空时不发请求 */
@RunWith(RobolectricTestRunner.class)
public class J28GroupRightTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void noRightNoGroupAndEmptyName() {
		host = new AppHost("wangwu", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost th = (TabHost) main.findViewById(android.R.id.tabhost);
		th.setCurrentTab(1);
		th.getCurrentView().findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		AddActivity add = host.waitFor(AddActivity.class, 5000);
		add.findViewById(R.id.creat_gp).performClick();
		assertTrue(host.toasted("您没有创建群组的权限", 5000));
		// No creation screen may have opened for the refused group.
		assertTrue(host.top() instanceof AddActivity);
		add.findViewById(R.id.creat_disc).performClick();
		host.waitFor(CreateDisOrGpActivity.class, 5000).findViewById(R.id.btn).performClick();
		assertTrue(host.toasted("请输入名称", 5000));
		// Waits the full 5 seconds for a toast matching 成功, so the empty-name submit must yield no
		// success in that time.
		assertFalse(host.toasted("成功", 5000));
	}
}
