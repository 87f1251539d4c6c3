/*
 * Searches for an account, taps the avatar in the single result row to open the profile card, and
 * adds the friend from the card. It checks that the card swaps its buttons: delete shown and add
 * hidden. It also checks the local map and the server friend list for 10004.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J37 从资料卡加好友: 搜索结果的头像 → 资料卡 → 加为好友 → 确认; 卡上换成 "删除好友" */
@RunWith(RobolectricTestRunner.class)
public class J37AddFriendFromCardTest {

	private AppHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void addOnCardMakesFriend() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(1).findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.pump();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.add_friend).performClick();
		host.pump();
		AddFriendActivity add = host.waitFor(AddFriendActivity.class, 5000);
		((EditText) add.findViewById(R.id.search_text)).setText("zhaoliu");
		add.findViewById(R.id.search_btn).performClick();
		final ListView list = (ListView) add.findViewById(R.id.friends_list);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return list.getAdapter().getCount() == 1;
			}
		}, 10000));
		// A fresh row view is built for position 0, and its avatar view is clicked directly
		// instead of the list item.
		list.getAdapter().getView(0, null, list).findViewById(R.id.face).performClick();
		host.pump();
		RtxPeopleCardActivity card = host.waitFor(RtxPeopleCardActivity.class, 5000);
		// Before the request, the card must not offer deletion.
		assertEquals(View.GONE, card.findViewById(R.id.del_friend).getVisibility());
		card.findViewById(R.id.add_friend).performClick();
		host.dialogClick("确定");
		assertTrue(host.toasted("已向赵六发送好友请求", 10000));
		// The buttons change on the card already open, without reopening it.
		assertEquals(View.VISIBLE, card.findViewById(R.id.del_friend).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.add_friend).getVisibility());
		assertTrue(DataApplication.all_user.containsKey("10004"));
		assertTrue(PeerClient.post("/qry?cmd=302", "USR_REQ", "10001").contains("\"USR_ID\":\"10004\""));
	}
}
