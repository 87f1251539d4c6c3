/*
 * Chooses a chat background from the settings tab and checks that the choice is stored. It then
 * opens a chat with a contact and checks that the chat list's background came from the matching
 * drawable.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DataHelper;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J62 聊天背景: 设置页选择背景, 打开的聊天用这张背景 */
@RunWith(RobolectricTestRunner.class)
public class J62ChatBackgroundTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void chosenBackgroundShowsInChat() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 3 holds the settings page with the background entry.
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		host.pump();
		main.findViewById(R.id.beauty).performClick();
		host.pump();
		BackpicActivity pics = host.waitFor(BackpicActivity.class, 5000);
		GridView grid = (GridView) pics.findViewById(R.id.liaotian_gridview);
		// Item 3 is clicked with its own view and id. The stored setting is that position as text.
		grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
		assertEquals("3", DataHelper.getInstance(host.app).getString("db_background", null));
		pics.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.pump();
		host.waitFor(RtxActivity.class, 5000);
		// Tab 1 holds the contact list, reached on the same main activity.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		ListView lv = ((PullToRefreshBase<?>) main.findViewById(R.id.contacts_list_view)).getRefreshableView();
		// Waits for the contact's row to load, then clicks it through the host helper.
		host.click(lv, host.row(lv, "李四", 20000));
		RtxChatActivity chat = host.waitFor(RtxChatActivity.class, 10000);
		// getCreatedFromResId reports the resource the background was built from. Choice 3 must
		// map to chat_bg_3_1.
		assertEquals(R.drawable.chat_bg_3_1,
				shadowOf(chat.findViewById(R.id.chat_list).getBackground()).getCreatedFromResId());
	}
}
