/*
 * Starts the password screen directly, without launching the app, and presses save twice. The
 * first press has both fields empty and the second has only the old password filled. Each press
 * must give a prompt, and the screen must stay open.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J59 的规则: 旧密码或新密码为空时只提示 */
@RunWith(RobolectricTestRunner.class)
public class J59PasswordRulesTest {

	/**
	 * Created when the field is initialised, before the activity is built. launch() is never
	 * called here.
	 */
	private AppHost host = new AppHost("zhangsan", "123456");

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void emptyFieldsAreRefused() {
		ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.save).performClick();
		assertTrue(host.toasted("请输入旧密码", 5000));
		((EditText) a.findViewById(R.id.old_pwd)).setText("123456");
		a.findViewById(R.id.save).performClick();
		assertTrue(host.toasted("请输入新密码", 5000));
		// Still open, because neither refusal finishes the activity.
		assertTrue(!a.isFinishing());
	}
}
