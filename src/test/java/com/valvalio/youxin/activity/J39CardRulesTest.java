/*
 * Builds a profile card for a user with no phone and no email, then taps call, SMS and email. Each
 * tap must only show a prompt toast, and no activity may be started.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J39 的规则: 没有号码或邮箱时只提示, 不打开拨号, 短信, 邮件 */
@RunWith(RobolectricTestRunner.class)
public class J39CardRulesTest {

	private AppHost host = new AppHost(null, null);

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void missingContactsOnlyToast() {
		DataApplication.self.setId("10001");
		UserInfo u = new UserInfo();
		u.setId("10009");
		u.setName("无名");
		// The user object is passed straight in, so the card has only an id and a name to work
		// with.
		RtxPeopleCardActivity a = Robolectric.buildActivity(RtxPeopleCardActivity.class,
				new Intent().putExtra("INFO", u).putExtra("name", "x")).setup().get();
		a.findViewById(R.id.a_new_card_call).performClick();
		assertTrue(host.toasted("对方没有设置电话号码", 5000));
		// Call and SMS show the same text, so the list is cleared in between; otherwise the second
		// check would pass on the first toast.
		host.toasts.clear();
		a.findViewById(R.id.a_new_card_send_sms).performClick();
		assertTrue(host.toasted("对方没有设置电话号码", 5000));
		a.findViewById(R.id.a_new_card_send_email).performClick();
		assertTrue(host.toasted("对方没有设置邮箱", 5000));
		// No dialer, messaging or mail activity was requested by any of the three taps.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
