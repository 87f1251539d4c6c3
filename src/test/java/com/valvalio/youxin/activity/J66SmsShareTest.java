/*
 * Opens the share page from the main screen's fourth tab, taps send, and checks the outgoing SMS
 * intent. The intent must use SENDTO with an empty smsto: address and carry the share text as
 * sms_body.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TabHost;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J66 短信分享: 打开短信编辑, 带上分享文字 */
@RunWith(RobolectricTestRunner.class)
public class J66SmsShareTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void shareOpensSmsComposer() {
		host = new AppHost("zhangsan", "123456").launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		host.pump();
		main.findViewById(R.id.smsshare).performClick();
		host.pump();
		SmsShare share = host.waitFor(SmsShare.class, 5000);
		share.findViewById(R.id.send_msg).performClick();
		host.pump();
		// The SMS intent must be the first one the app sent outward in this test.
		Intent sms = host.external.get(0);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no number leaves the recipient for the user to choose.
		assertEquals("smsto:", sms.getDataString());
		// The body must match the app's own share string resource exactly.
		assertEquals(share.getString(R.string.share_smscontent1), sms.getStringExtra("sms_body"));
	}
}
