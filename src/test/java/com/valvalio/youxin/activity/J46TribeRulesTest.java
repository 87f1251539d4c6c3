/*
 * Builds the text and image post screens alone with Robolectric, with no host or server. With
 * nothing entered, the confirm text is hidden, and clicking its container does not finish the
 * screen. Typing a single character into the text screen makes the confirm text visible.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valvalio.youxin.R;

/** J46/J47 的规则: 没有文字 (也没有图片) 时不能确定发出 */
@RunWith(RobolectricTestRunner.class)
public class J46TribeRulesTest {

	@Test
	public void emptyTextIsNotSent() {
		FdTbSendTextActivity a = Robolectric.buildActivity(FdTbSendTextActivity.class).setup().get();
		View ok = a.findViewById(R.id.custom_title_bar_normal_right_text);
		assertEquals(View.INVISIBLE, ok.getVisibility());
		a.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		// isFinishing stays false because a refused confirm leaves the screen open.
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.entry)).setText("x");
		assertEquals(View.VISIBLE, ok.getVisibility());
	}

	@Test
	public void noTextNoImageIsNotSent() {
		// An empty Intent carries no images, so the screen starts with nothing to post.
		FdTbSendImgActivity a = Robolectric.buildActivity(FdTbSendImgActivity.class, new Intent()).setup().get();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.custom_title_bar_normal_right_text).getVisibility());
		a.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		assertFalse(a.isFinishing());
	}
}
