/*
 * Checks the organization tree. From the root list the test opens 组织架构, then 总公司 and 研发部 in the
 * same sub-list screen. That screen must list people, and lisi must open a chat tagged dept. After
 * the chat and the sub-list are closed, the main tab's 我的部门 entry leads to 研发部 and its members.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.ListView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J13 组织架构: 从根逐级打开到研发部的人员, 点李四进入聊天; 我的部门列出自己的部门 */
@RunWith(RobolectricTestRunner.class)
public class J13OrgTreeTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void browseDownToPeople() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		main.findViewById(R.id.tab_organizational).performClick();
		// The department view's first child is the ListView; the roots list stays valid after
		// returning to the main screen.
		ListView roots = (ListView) ((ViewGroup) main.findViewById(R.id.dept_list)).getChildAt(0);
		host.click(roots, host.row(roots, "组织架构", 10000));
		RtxDeptSubListActivity org = host.waitFor(RtxDeptSubListActivity.class, 5000);
		ListView lv = (ListView) ((ViewGroup) org.findViewById(R.id.dept_list)).getChildAt(0);
		// The department clicks reuse lv, so each level replaces the rows of the same list.
		host.click(lv, host.row(lv, "总公司", 10000));
		host.click(lv, host.row(lv, "研发部", 10000));
		// zhangsan's row is the first check that the people of 研发部 have loaded.
		assertNotNull(AppHost.screen(org), host.row(lv, "张三", 10000));
		host.click(lv, host.row(lv, "李四", 10000));
		RtxChatActivity chat = host.waitFor(RtxChatActivity.class, 10000);
		assertEquals("dept", chat.getIntent().getStringExtra("from"));
		assertEquals("10002", ((UserInfo) chat.getIntent().getSerializableExtra("Bean")).getId());
		chat.finish();
		// Both the chat and the sub-list are finished before the main activity is awaited, so
		// roots is shown again.
		host.waitFor(RtxDeptSubListActivity.class, 5000).finish();
		host.waitFor(RtxActivity.class, 5000);

		host.click(roots, host.row(roots, "我的部门", 10000));
		// A new sub-list screen opens, so its list has to be found again.
		org = host.waitFor(RtxDeptSubListActivity.class, 5000);
		lv = (ListView) ((ViewGroup) org.findViewById(R.id.dept_list)).getChildAt(0);
		host.click(lv, host.row(lv, "研发部", 10000));
		assertNotNull(AppHost.screen(org), host.row(lv, "李四", 10000));
	}
}
