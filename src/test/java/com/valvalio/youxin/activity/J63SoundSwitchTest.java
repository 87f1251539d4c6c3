/*
 * Drives the app from the main screen's fourth tab into the sound settings page, turns one switch
 * off and checks the saved bit mask. It then has a second client send a text and checks that the
 * message sound plays and no vibration happens. AppHost runs the app under test, and PeerClient
 * holds a separate logged-in connection.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.TabHost;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.SoundAndVibrateLogic;
import com.valvalio.youxin.tools.DataHelper;

/** J63 声音与振动: 关掉单聊振动, 来消息时只响铃不振动 */
@RunWith(RobolectricTestRunner.class)
public class J63SoundSwitchTest {

	private AppHost host;
	private PeerClient lisi;

	@After
	public void tearDown() throws Exception {
		// tearDown assumes the test assigned both fields; the peer connection is closed before the
		// app host stops.
		lisi.close();
		host.stop();
	}

	@Test
	public void switchesApplyToIncomingMessage() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab index 3 holds the entry for the sound page, and pump lets the click's queued work
		// run before the next lookup.
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		host.pump();
		main.findViewById(R.id.sound).performClick();
		host.pump();
		SoundActivity sound = host.waitFor(SoundActivity.class, 5000);
		// The switch starts selected, so the click below is known to turn it off.
		assertTrue(sound.findViewById(R.id.sound_p_v).isSelected());
		sound.findViewById(R.id.sound_p_v).performClick();
		assertFalse(sound.findViewById(R.id.sound_p_v).isSelected());
		// The saved mask must equal exactly P_S | G_S | G_V, so the flag this switch controls is
		// no longer set while the other three stay on.
		assertEquals(SoundAndVibrateLogic.P_S | SoundAndVibrateLogic.G_S | SoundAndVibrateLogic.G_V,
				DataHelper.getInstance(host.app).getInt("db_sound_setting", 0));
		// The title bar's left container acts as back, and the test waits for the main screen
		// before it reads the sound state.
		sound.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(RtxActivity.class, 5000);

		// The sound pool comes from a private static field by reflection. f.get(null) works only
		// because the field is static, and renaming the field breaks the test.
		Field f = SoundAndVibrateLogic.class.getDeclaredField("mSp");
		f.setAccessible(true);
		final ShadowSoundPool pool = shadowOf((SoundPool) f.get(null));
		final Vibrator vib = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
		// This is checked before the send, so a later played result can only come from the
		// incoming message.
		assertFalse(pool.wasResourcePlayed(R.raw.msg0));
		lisi.sendText("10001", "你好");
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return pool.wasResourcePlayed(R.raw.msg0);
			}
		}, 10000));
		// A zero from the shadow vibrator means no vibration was requested for this message.
		assertEquals(0, shadowOf(vib).getMilliseconds());
	}
}
