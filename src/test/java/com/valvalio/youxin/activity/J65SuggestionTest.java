/*
 * Fills the suggestion page's idea and phone fields and sends them, then checks for the success
 * toast. A second client logged in as the team account must then receive one chat packet from
 * 10001 to 90001. The packet's body must carry the app version and the idea joined to the phone
 * number by a colon.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.TabHost;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J65 意见反馈: 意见和电话作为聊天文字发给团队帐号 90001 */
@RunWith(RobolectricTestRunner.class)
public class J65SuggestionTest {

	private AppHost host;
	private PeerClient team;

	@After
	public void tearDown() throws Exception {
		team.close();
		host.stop();
	}

	@Test
	public void suggestionReachesTeam() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		// The team client connects before the user sends, so it is already online when the packet
		// goes out.
		team = new PeerClient(AppHost.HOST, "team", "team90001");
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		host.pump();
		main.findViewById(R.id.sugession).performClick();
		host.pump();
		SugessionActivity s = host.waitFor(SugessionActivity.class, 5000);
		// 意见本身未超过字数上限, 加上的终端信息不算在内
		String idea = "希望增加夜间模式，晚上看消息时屏幕太亮很刺眼，最好能跟着系统的深色设置自动切换，也能在设置里手动打开或者关闭，谢谢你们一直以来的辛苦工作";
		((EditText) s.findViewById(R.id.editText3)).setText(idea);
		((EditText) s.findViewById(R.id.editText4)).setText("13900000000");
		// The right title text button submits the form. The toast checked next confirms the app
		// accepted it.
		s.findViewById(R.id.ivTitleBtnRightText).performClick();
		assertTrue(host.toasted(s.getString(R.string.toast_sugession_send_suc), 5000));
		host.waitFor(RtxActivity.class, 5000);
		// Waits up to 10 s for a packet of kind 100, the same kind the other chat-message checks
		// read. A null here means nothing arrived in time.
		DataPacket p = team.next(100, 10000);
		assertNotNull(p);
		assertEquals("10001", p.getOriginId());
		assertEquals("90001", p.getTargetId());
		// Each assertion passes the body as its message, so a failure prints what was actually
		// sent.
		assertTrue(p.getSubField(), p.getSubField().contains("优信版本:1.0"));
		// The phone number follows the idea after a colon, giving the idea text then
		// ":13900000000".
		assertTrue(p.getSubField(), p.getSubField().contains(idea + ":13900000000"));
	}
}
