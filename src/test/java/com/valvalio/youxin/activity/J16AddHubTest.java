/*
 * Checks the add hub. The title bar's right button opens AddActivity with flagActivity addFriend.
 * From there, add friend, add group, scan and create discussion each open their own screen. open
 * clicks an entry, waits for the screen, finishes it and waits for the hub to come back.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J16 "添加与创建": 联系人页的 + 打开入口, 加好友, 加群, 扫一扫, 创建讨论组各打开自己的界面 */
@RunWith(RobolectricTestRunner.class)
public class J16AddHubTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void eachEntryOpensItsScreen() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		main.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.pump();
		AddActivity add = host.waitFor(AddActivity.class, 5000);
		// The hub itself must carry addFriend as its flag.
		assertEquals("addFriend", add.getIntent().getStringExtra("flagActivity"));

		AddFriendActivity friend = open(R.id.add_friend, AddFriendActivity.class);
		assertEquals("addFriend", friend.getIntent().getStringExtra("flagActivity"));
		open(R.id.add_group, AddGroupActivity.class);
		open(R.id.scan_friend, CaptureActivity.class);
		CreateDisOrGpActivity disc = open(R.id.creat_disc, CreateDisOrGpActivity.class);
		// The create screen must get f=true for a discussion; false is only the default when the
		// extra is missing.
		assertEquals(true, disc.getIntent().getBooleanExtra("f", false));
		// "创建群" 取决于本人的建群权限 (LmtPerNumGp), 属 J28
	}

	/** 点入口, 等界面打开, 再返回入口页 */
	private <T extends Activity> T open(int id, Class<T> cls) {
		// Looks the entry up through host.top() each time, so it is found on whichever activity is
		// current.
		host.top().findViewById(id).performClick();
		host.pump();
		T a = host.waitFor(cls, 5000);
		a.finish();
		host.waitFor(AddActivity.class, 5000);
		return a;
	}
}
