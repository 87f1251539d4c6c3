/*
 * Changes the password from the profile card and checks three effects. The first is the success
 * toast and the return to the card. The second is the new value stored under the password key. The
 * third is a fresh PeerClient login that succeeds with the new password.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DataHelper;

/** J59 改密码: 我的资料 → 修改密码 → 旧密码, 新密码 → 保存; 之后用新密码能登录 */
@RunWith(RobolectricTestRunner.class)
public class J59ChangePasswordTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void newPasswordIsKept() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.my_profile).performClick();
		host.pump();
		host.waitFor(RtxPeopleCardActivity.class, 5000).findViewById(R.id.my_pwd).performClick();
		host.pump();
		ModifyPwdActivity pwd = host.waitFor(ModifyPwdActivity.class, 5000);
		((EditText) pwd.findViewById(R.id.old_pwd)).setText("123456");
		((EditText) pwd.findViewById(R.id.new_pwd)).setText("abc789");
		pwd.findViewById(R.id.save).performClick();
		assertTrue(host.toasted("修改密码成功", 10000));
		host.waitFor(RtxPeopleCardActivity.class, 5000);
		// The local settings must now hold abc789, not the old 123456.
		assertEquals("abc789", DataHelper.getInstance(host.app).getString("password", null));
		// Constructing the client logs in with the new password and throws on failure. It is
		// closed right away because only success matters.
		new PeerClient(AppHost.HOST, "zhangsan", "abc789").close();
	}
}
