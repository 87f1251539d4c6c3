/*
 * Moves the profile card's background gallery and checks that the chosen index is stored in
 * settings. It then reopens the card and checks that the gallery shows the same picture.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.Gallery;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DataHelper;

/** J61 资料卡背景: 在卡顶部的图库里换到第三张, 记入设置; 再打开资料卡仍是这张 */
@RunWith(RobolectricTestRunner.class)
public class J61CardBackgroundTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void chosenBackgroundIsKept() {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.my_profile).performClick();
		host.pump();
		RtxPeopleCardActivity card = host.waitFor(RtxPeopleCardActivity.class, 5000);
		((Gallery) card.findViewById(R.id.background)).setSelection(4006);
		// Pumping lets the selection listener run before the setting is read.
		host.pump();
		// The value is stored as text under db_myinfo_background.
		assertEquals("2", DataHelper.getInstance(host.app).getString("db_myinfo_background", ""));
		card.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.pump();
		// After going back, the profile entry is found on the same main activity.
		host.waitFor(RtxActivity.class, 5000).findViewById(R.id.my_profile).performClick();
		host.pump();
		card = host.waitFor(RtxPeopleCardActivity.class, 5000);
		assertEquals(4002, ((Gallery) card.findViewById(R.id.background)).getSelectedItemPosition());
	}
}
