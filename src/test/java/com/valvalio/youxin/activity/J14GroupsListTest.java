/*
 * Checks the groups tab. The list must show 项目群 with its member count and must not list 兴趣小组. The
 * group icon opens the group card for 20001, and clicking the row opens the group chat tagged
 * group.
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

/** J14 群列表: 显示自己所在的群和人数, 图标打开群名片, 点群进入群聊 */
@RunWith(RobolectricTestRunner.class)
public class J14GroupsListTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void groupsOpenCardAndChat() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		main.findViewById(R.id.tab_group).performClick();
		// Finds a list holding the text, with no list id given.
		ListView lv = host.listWith("项目群", 20000);
		assertNotNull(AppHost.screen(main), lv);
		// The row's visible texts joined with " | ": the name, then the count in brackets.
		assertEquals("项目群 | (3人)", AppHost.texts(host.row(lv, "项目群", 0)));
		// 李四是群主的兴趣小组不含张三
		assertEquals(null, host.row(lv, "兴趣小组", 0));

		host.row(lv, "项目群", 0).findViewById(R.id.icon).performClick();
		host.pump();
		RtxGroupCardActivity card = host.waitFor(RtxGroupCardActivity.class, 5000);
		// The card must receive the group object for 20001.
		assertEquals("20001", ((Group) card.getIntent().getSerializableExtra("GROUP_CARD")).getId());
		card.finish();
		host.waitFor(RtxActivity.class, 5000);

		host.click(lv, host.row(lv, "项目群", 5000));
		RtxGroupActivity chat = host.waitFor(RtxGroupActivity.class, 10000);
		assertEquals("group", chat.getIntent().getStringExtra("from"));
		assertEquals("20001", ((Group) chat.getIntent().getSerializableExtra("Bean")).getId());
	}
}
