/*
 * Creates one group and one discussion group by name from the contacts tab's add screen, waits for
 * each success toast, and then inspects DataApplication.all_group. The create helper fills the
 * name field of CreateDisOrGpActivity and presses its button. After the first creation, the
 * title-bar back button returns to AddActivity for the second.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.TabHost;

import com.valvalio.data.infos.Group;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J28 建群/建讨论组: 联系人 "+" -> 添加与创建 -> 输入名称创建, 服务器给出新群号 */
@RunWith(RobolectricTestRunner.class)
public class J28CreateGroupTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void createsGroupAndDiscussion() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost th = (TabHost) main.findViewById(android.R.id.tabhost);
		th.setCurrentTab(1);
		th.getCurrentView().findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.creat_gp).performClick();
		create("研发群");
		// The toast list is the failure message, so a mismatch shows what was actually toasted.
		assertTrue(host.toasts.toString(), host.toasted("创建群组“研发群”成功", 10000));
		host.top().findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.creat_disc).performClick();
		create("周会");
		assertTrue(host.toasts.toString(), host.toasted("创建讨论组“周会”成功", 10000));
		// Both entries are found by name; if either name is absent, its variable stays null and
		// the later getId call throws instead of failing an assertion.
		Group g = null, d = null;
		for (Group x : DataApplication.all_group.values()) {
			if ("研发群".equals(x.getName())) g = x;
			if ("周会".equals(x.getName())) d = x;
		}
		// The group must get id 20003 with 10001 as admin, while the discussion id only has to
		// start with D.
		assertEquals("20003", g.getId());
		assertEquals("10001", g.getAdminId());
		assertTrue(d.getId().startsWith("D"));
	}

	private void create(String name) {
		// The same form serves both kinds; which kind it creates depends on the AddActivity button
		// that opened it.
		CreateDisOrGpActivity c = host.waitFor(CreateDisOrGpActivity.class, 5000);
		((EditText) c.findViewById(R.id.edit)).setText(name);
		c.findViewById(R.id.btn).performClick();
	}
}
