/*
 * Checks the discussions tab: clicking 讨论组一 opens the group chat with discussion D30001, whose
 * type must be 3.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.valvalio.data.infos.Group;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J15 讨论组列表: 显示自己所在的讨论组, 点中进入讨论组聊天 */
@RunWith(RobolectricTestRunner.class)
public class J15DiscussionsListTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void discussionOpensChat() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		main.findViewById(R.id.tab_discussion).performClick();
		// A null result goes to the next assertion, which shows the screen dump.
		ListView lv = host.listWith("讨论组一", 20000);
		assertNotNull(AppHost.screen(main), lv);
		host.click(lv, host.row(lv, "讨论组一", 0));
		RtxGroupActivity chat = host.waitFor(RtxGroupActivity.class, 10000);
		Group g = (Group) chat.getIntent().getSerializableExtra("Bean");
		assertEquals("D30001", g.getId());
		assertEquals(3, g.getType());
	}
}
