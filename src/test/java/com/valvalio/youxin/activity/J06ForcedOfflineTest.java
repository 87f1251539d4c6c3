/*
 * Checks the forced-offline flow: the app logs in as zhangsan, then a second client signs in with
 * the same account, and the app must show the forced-offline dialog and mark itself offline.
 * Clicking the dialog's relogin button leads back to the login screen, and logging in again brings
 * the app online. The second client then has to receive a packet back. The host and the peer
 * client are both fields so that tearDown can close them after the test.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J06 被迫下线: 同一帐号在别处登录, 应用弹出下线通知; 选重新登录, 登录后又把另一处挤下线 */
@RunWith(RobolectricTestRunner.class)
public class J06ForcedOfflineTest {

	private AppHost host;
	private PeerClient other;

	@After
	public void tearDown() throws Exception {
		other.close();
		host.stop();
	}

	@Test
	public void secondLoginForcesOfflineThenRelogin() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		// The main activity appearing within 20 s marks the first login as finished; the second
		// login has to come after it.
		host.waitFor(RtxActivity.class, 20000);
		// Logging in with zhangsan's own credentials from another client is what triggers the
		// forced offline.
		other = new PeerClient(AppHost.HOST, "zhangsan", "123456");
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The latest dialog only counts while it is showing and its texts contain the
				// forced-offline text, so an older or dismissed dialog does not pass.
				return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains("被迫下线");
			}
		}, 10000));
		assertFalse(DataApplication.self.isOnline());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("重新登录", AppHost.texts(d.findViewById(R.id.custom_dialog_left_btn)));
		d.findViewById(R.id.custom_dialog_left_btn).performClick();
		// Pumps so the click's handlers run before the test waits for the login activity.
		host.pump();
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		// No fields are typed, so the login button relies on whatever the login screen already
		// holds for zhangsan.
		login.findViewById(R.id.login_btn_login).performClick();
		host.waitFor(RtxActivity.class, 20000);
		assertTrue(DataApplication.self.isOnline());
		// The other client must get a matching packet within 5 s of the relogin, and its flow must
		// be 0x08.
		DataPacket kick = other.next(70, 5000);
		assertNotNull(kick);
		assertEquals(0x08, kick.getFlow());
	}
}
