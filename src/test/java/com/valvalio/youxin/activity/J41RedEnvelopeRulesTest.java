/*
 * Checks the send-envelope rules at two levels. fill builds a fresh RedEnvelopeHomeActivity with
 * Robolectric, types the count, total and minimum, and presses submit. The last test calls the
 * static validate on RedEnvelopeGpOrOrgLogic directly. That logic keeps its inputs in static
 * fields, so setUp resets it before each test to stop values leaking between tests. A refused form
 * shows a toast and starts no activity.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.OrgInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;

/** J41 的规则: 发红包表单和选群前的检查拒绝的金额 */
@RunWith(RobolectricTestRunner.class)
public class J41RedEnvelopeRulesTest {

	private AppHost host;

	@Before
	public void setUp() {
		// The host is built without an account and is never launched here. These tests use it only
		// for pump and toast checks.
		host = new AppHost(null, null);
		RedEnvelopeGpOrOrgLogic.reset();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private RedEnvelopeHomeActivity fill(String number, String money, String min) {
		RedEnvelopeHomeActivity a = Robolectric.buildActivity(RedEnvelopeHomeActivity.class).setup().get();
		((EditText) a.findViewById(R.id.number_input)).setText(number);
		((EditText) a.findViewById(R.id.money_input)).setText(money);
		((EditText) a.findViewById(R.id.min_input)).setText(min);
		// pump runs the queued UI work after the texts are set, before the click reads the fields.
		host.pump();
		a.findViewById(R.id.btn_text).performClick();
		return a;
	}

	@Test
	public void emptyCountIsRefused() {
		RedEnvelopeHomeActivity a = fill("", "10", "1");
		assertTrue(host.toasted("请输入红包个数", 5000));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void zeroCountIsRefused() {
		RedEnvelopeHomeActivity a = fill("0", "10", "1");
		assertTrue(host.toasted("请输入红包个数", 5000));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void minimumAboveAverageIsRefused() {
		RedEnvelopeHomeActivity a = fill("3", "10", "4");
		assertTrue(host.toasted("最小金额不能大于平均金额", 5000));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The average is 10 / 3, about 3.33. A minimum of 4 is above it and is refused, while 3
		// passes, and the typed minimum then lands in the static min field.
		fill("3", "10", "3");
		assertEquals("3", RedEnvelopeGpOrOrgLogic.min);
	}

	@Test
	public void moreEnvelopesThanMoneyOrNoTargetIsRefused() {
		RedEnvelopeGpOrOrgLogic.number = "5";
		RedEnvelopeGpOrOrgLogic.money = "3";
		// validate returns an error text, or null when the input passes. Here money 3 is less than
		// number 5.
		assertEquals("金额不能小于红包数量", RedEnvelopeGpOrOrgLogic.validate());
		RedEnvelopeGpOrOrgLogic.money = "5";
		assertEquals("请选择组织或群组", RedEnvelopeGpOrOrgLogic.validate());
		RedEnvelopeGpOrOrgLogic.addGroup(new Group("20001"));
		assertNull(RedEnvelopeGpOrOrgLogic.validate());
		// 发完一个红包后, 上次选的部门不再算作下一个红包的对象
		OrgInfo org = new OrgInfo();
		org.setDeptId("D100");
		RedEnvelopeGpOrOrgLogic.addOrg(org);
		// reset must drop the chosen org as well, so the next validate again finds no target.
		RedEnvelopeGpOrOrgLogic.reset();
		RedEnvelopeGpOrOrgLogic.number = "5";
		RedEnvelopeGpOrOrgLogic.money = "5";
		assertEquals("请选择组织或群组", RedEnvelopeGpOrOrgLogic.validate());
	}
}
