/*
 * Builds the add-friend screen without logging in and taps search with an empty keyword. It
 * expects only a prompt toast, and the search button must stay enabled.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J35 的规则: 搜索词为空时只提示, 搜索按钮仍可用 */
@RunWith(RobolectricTestRunner.class)
public class J35SearchRulesTest {

	/**
	 * Created with null credentials and never launched; it is used only to read toasts and for
	 * stop.
	 */
	private AppHost host = new AppHost(null, null);

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void emptyKeywordIsRefused() {
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.search_btn).performClick();
		assertTrue(host.toasted("请输入搜索关键字", 5000));
		// Refusing the empty keyword must not leave the button disabled for the next attempt.
		assertTrue(a.findViewById(R.id.search_btn).isEnabled());
	}
}
