/*
 * Checks the emotion path in both directions. The switch button opens the panel, and a grid item
 * inserts an image tag with an ImageSpan into the input. Sending produces a T="2" packet that
 * carries only the index. A T="2" packet from the peer must then render animated as well. The
 * animated helper counts qualifying rows, and the test waits until the own bubble and the peer's
 * bubble both count.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J20 表情: 面板插入表情, 按序号发出; 双方的气泡都用 GIF 的帧显示 */
@RunWith(RobolectricTestRunner.class)
public class J20EmotionTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/** 气泡里的表情是由 GIF 帧组成的动画的行数 */
	static int animated(ListView lv) {
		// Only rows currently laid out as list children are examined, so rows scrolled out of view
		// are not counted.
		int n = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.txtMsgInfo);
			// A row without a txtMsgInfo view yields null text and is skipped by the instanceof
			// check.
			CharSequence t = tv == null ? null : tv.getText();
			if (t instanceof Spanned) {
				ImageSpan[] sp = ((Spanned) t).getSpans(0, t.length(), ImageSpan.class);
				// The text must hold exactly one ImageSpan, and its drawable must be an
				// AnimationDrawable with at least one frame. Text with two emotions does not
				// count.
				if (sp.length == 1 && sp[0].getDrawable() instanceof AnimationDrawable
						&& ((AnimationDrawable) sp[0].getDrawable()).getNumberOfFrames() > 0) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void emotionSentAsIndexAndShownAnimated() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		chat.findViewById(R.id.switchButton).performClick();
		host.pump();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.panelLayout).getVisibility());
		ViewPager pager = (ViewPager) chat.findViewById(R.id.guidePages);
		GridView page = (GridView) pager.getChildAt(0);
		// Item position 5 on the first page becomes the tag '005', zero-padded to three digits,
		// plus a trailing space, as the assertion below shows.
		page.performItemClick(page.getChildAt(5), 5, 5);
		EditText input = (EditText) chat.findViewById(R.id.chat_input);
		assertEquals("<img src='005'> ", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		chat.findViewById(R.id.send).performClick();
		DataPacket p = lisi.next(100, 5000);
		// The packet carries IDX="5", the item's position, rather than the image itself.
		assertEquals("<T=\"2\" IDX=\"5\"/>", p.getSubField().trim());
		// The peer answers with index 30. Together with the sent bubble, two animated rows are
		// expected.
		Chats.send(lisi, "李四", "10001", "<T=\"2\" IDX=\"30\"/>", 0);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return animated(Chats.list(chat)) == 2;
			}
		}, 5000));
	}
}
