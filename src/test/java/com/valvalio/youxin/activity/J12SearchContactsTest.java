/*
 * Checks contact search. Once the friends are loaded, tapping the search field must add a search
 * layer over the main screen. Typing "lis" has to list lisi but not wangwu, and clicking the
 * result opens a chat with 10002.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J12 搜索自己的联系人: 拼音缩写找到李四, 点中进入聊天 */
@RunWith(RobolectricTestRunner.class)
public class J12SearchContactsTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void searchByPinyinOpensChat() {
		host = new AppHost("zhangsan", "123456").launch();
		final RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		// 等好友存入本地库
		ListView friends = (ListView) ((ViewGroup) main.findViewById(R.id.contacts_list_view)).getChildAt(0);
		assertNotNull(host.row(friends, "王五", 20000));
		main.findViewById(R.id.search_text).performClick();
		final ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Counts the root's children before the tap; the search layer counts as added once there
		// are more.
		final int n = root.getChildCount();
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return root.getChildCount() > n;
			}
		}, 5000);
		// The newest child of the root is taken as the search layer, and its own search field and
		// result list are used.
		View layer = root.getChildAt(root.getChildCount() - 1);
		EditText input = (EditText) layer.findViewById(R.id.search_text);
		ListView result = (ListView) layer.findViewById(R.id.result_list_view);

		input.setText("lis");
		View row = host.row(result, "李四", 5000);
		assertNotNull(row);
		// A 0 ms wait checks the current rows only.
		assertNull(host.row(result, "王五", 0));
		host.click(result, row);
		RtxChatActivity chat = host.waitFor(RtxChatActivity.class, 10000);
		assertEquals("10002", ((UserInfo) chat.getIntent().getSerializableExtra("Bean")).getId());
	}
}
