/*
 * Edits the signature from the profile card. The test types new text in the mood editor and
 * presses the title bar's right button. It expects the success toast, the card showing the text,
 * and the server profile from cmd 306 containing it as SIGN.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J58 改心情: 设置 → 我的资料 → 个性签名 → 确认, 资料卡显示且服务器保存新签名 */
@RunWith(RobolectricTestRunner.class)
public class J58EditMoodTest {

	private AppHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void newMoodIsShownAndKeptByServer() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.my_profile).performClick();
		host.pump();
		host.waitFor(RtxPeopleCardActivity.class, 5000).findViewById(R.id.sign).performClick();
		EditMoodActivity edit = host.waitFor(EditMoodActivity.class, 5000);
		((EditText) edit.findViewById(R.id.entry)).setText("周末去爬山");
		// The title bar's right container submits the text.
		edit.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		assertTrue(host.toasted("修改签名成功", 10000));
		// Only a short wait is allowed, because after success the editor should close straight
		// back to the card.
		RtxPeopleCardActivity card = host.waitFor(RtxPeopleCardActivity.class, 1000);
		assertEquals("周末去爬山", ((TextView) card.findViewById(R.id.sign_content)).getText().toString());
		// cmd 306 with USR_REQ and USR_ID both 10001 returns the user's own profile as JSON text.
		assertTrue(PeerClient.post("/qry?cmd=306", "USR_REQ", "10001", "USR_ID", "10001").contains("\"SIGN\":\"周末去爬山\""));
	}
}
