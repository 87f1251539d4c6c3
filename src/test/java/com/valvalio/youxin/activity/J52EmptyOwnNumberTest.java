/*
 * Runs the shared J52 create flow as the team account, whose profile has no phone number. It
 * expects the number-format toast, no conference recorded by the server, and no meeting saved for
 * that account's user id 90001.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.data.trans.TelMeetingDao;
import com.valvalio.youxin.AppHost;

/** J52 的检查: 本人没有电话号码 (团队账号) 时不发起会议 */
@RunWith(RobolectricTestRunner.class)
public class J52EmptyOwnNumberTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void refusedWithoutOwnTelephone() {
		host = new AppHost("team", "team90001").launch();
		J52CreateTelMeetingTest.create(host);
		assertTrue(host.toasted("电话号码格式不正确", 5000));
		assertEquals(0, host.server.services.conferences.size());
		assertEquals(0, TelMeetingDao.getDBProxy(host.app).findAll("90001").size());
	}
}
