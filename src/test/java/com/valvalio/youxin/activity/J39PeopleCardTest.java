/*
 * Opens friend 10002's profile card from the contacts list and waits until the card shows the
 * server's values for name, phone, mobile, email, department and signature. It then checks the
 * call, SMS and email intents in the order they were sent, and that the history and tribe buttons
 * open their activities with 10002. openFriendCard is shared with the delete-friend test: it finds
 * the row whose item is a UserInfo with the id and clicks that row's icon.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J39 看好友的资料卡: 联系人 → 好友头像 → 资料 (服务器查询后刷新); 打电话, 短信, 邮件, 聊天记录, 朋友圈 */
@RunWith(RobolectricTestRunner.class)
public class J39PeopleCardTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void cardShowsProfileAndActions() {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		final RtxPeopleCardActivity card = openFriendCard(host, "10002");
		// The fields are filled from the server reply, so the others are read only once the phone
		// shows the expected value.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return "8002".equals(text(card, R.id.phone_content));
			}
		}, 10000));
		assertEquals("李四", text(card, R.id.name));
		assertEquals("13800000002", text(card, R.id.mobile_content));
		assertEquals("lisi@example.com", text(card, R.id.email_content));
		assertEquals("研发部", text(card, R.id.dept_content));
		assertEquals("努力工作", text(card, R.id.sign_content));
		// 座机和手机都有: 先选号码
		card.findViewById(R.id.a_new_card_call).performClick();
		// With both a landline and a mobile number set, a chooser appears; picking the mobile
		// makes it the number used for the call.
		host.dialogClick("13800000002");
		card.findViewById(R.id.a_new_card_send_sms).performClick();
		host.pump();
		card.findViewById(R.id.a_new_card_send_email).performClick();
		host.pump();
		// host.external holds the outgoing intents in click order: index 0 call, 1 SMS, 2 email.
		assertEquals(Intent.ACTION_CALL, host.external.get(0).getAction());
		assertEquals("tel:13800000002", host.external.get(0).getDataString());
		assertEquals("smsto:13800000002", host.external.get(1).getDataString());
		assertEquals("mailto:lisi@example.com", host.external.get(2).getDataString());
		card.findViewById(R.id.view_history).performClick();
		host.pump();
		assertEquals("10002", host.waitFor(RtxHistoryActivity.class, 5000).getIntent().getStringExtra("TARGET_ID"));
		// Finishing the history screen returns to the card, which must be found again before its
		// tribe button is tapped.
		host.top().finish();
		host.pump();
		host.waitFor(RtxPeopleCardActivity.class, 5000).findViewById(R.id.view_tribe).performClick();
		host.pump();
		FdTbUserDetailActivity tribe = host.waitFor(FdTbUserDetailActivity.class, 5000);
		// The tribe screen gets the whole UserInfo under extra "d", so the id is read from the
		// deserialized object.
		assertEquals("10002", ((UserInfo) tribe.getIntent().getSerializableExtra("d")).getId());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 联系人标签 → 好友列表 → 点该好友的头像 */
	static RtxPeopleCardActivity openFriendCard(final AppHost host, final String id) {
		View page = host.tab(1);
		// The contacts list is the refreshable view inside the pull-to-refresh wrapper.
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.contacts_list_view)).getRefreshableView();
		final int[] pos = { -1 };
		host.until(new AppHost.Cond() {
			public boolean ok() {
				ListAdapter a = list.getAdapter();
				// Items that are not UserInfo are skipped, so only person rows are compared by id.
				for (int i = 0; a != null && i < a.getCount(); i++) {
					if (a.getItem(i) instanceof UserInfo && id.equals(((UserInfo) a.getItem(i)).getId())) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 10000);
		// A fresh row view is built at the found position, and its icon is clicked to open the
		// card.
		list.getAdapter().getView(pos[0], null, list).findViewById(R.id.icon).performClick();
		host.pump();
		return host.waitFor(RtxPeopleCardActivity.class, 5000);
	}
}
