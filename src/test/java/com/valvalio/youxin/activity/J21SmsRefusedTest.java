/*
 * Walks the organisation tree down to the team account, which has no mobile number. It then sends
 * an urgent message through the first toolbar item's SMS bar. The test expects the "send failed"
 * toast and never the "send succeeded" toast. The tap helper waits for a row by text before
 * clicking it, because each level of the department list loads asynchronously.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J21 短信发不出: 组织架构里找到没有手机号的团队帐号, 发紧急消息, 服务器回答失败, 提示 "发送失败" */
@RunWith(RobolectricTestRunner.class)
public class J21SmsRefusedTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Each call looks up the list in whatever activity is on top at that moment. It waits up to 10
	 * seconds for a row containing text, then clicks that row at its own position and pumps so the
	 * next level is shown. The assertion message is AppHost.screen of the top activity, so a
	 * failed wait reports what was on screen.
	 */
	static void tap(AppHost host, int listId, final String text) {
		final ListView lv = ((PullToRefreshBase<?>) host.top().findViewById(listId)).getRefreshableView();
		assertTrue(AppHost.screen(host.top()), host.until(new AppHost.Cond() {
			public boolean ok() {
				return Chats.row(lv, text) != null;
			}
		}, 10000));
		View row = Chats.row(lv, text);
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		host.pump();
	}

	@Test
	public void smsToUserWithoutMobileFails() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		main.findViewById(R.id.tab_organizational).performClick();
		tap(host, R.id.dept_list, "组织架构");
		tap(host, R.id.dept_list, "总公司");
		tap(host, R.id.dept_list, "团队账号");
		// Tapping the team account leads straight to a chat activity, which must appear within 5
		// seconds.
		RtxChatActivity chat = host.waitFor(RtxChatActivity.class, 5000);
		chat.findViewById(R.id.ivPopUp).performClick();
		host.pump();
		GridView tools = (GridView) chat.findViewById(R.id.gv_choise);
		// Toolbar child 0 is the urgent SMS item that opens the msm input bar.
		tools.performItemClick(tools.getChildAt(0), 0, 0);
		((EditText) chat.findViewById(R.id.msm_input)).setText("请尽快处理");
		chat.findViewById(R.id.msm_send).performClick();
		assertTrue(host.toasted("发送失败", 5000));
		// This check runs after the failure toast was seen. It would catch an app that shows both
		// toasts.
		assertFalse(host.toasts.contains("发送成功"));
	}
}
