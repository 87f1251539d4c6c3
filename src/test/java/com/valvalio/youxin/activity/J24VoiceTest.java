/*
 * Exercises voice both ways. Holding the voice bar records to the recorder's file, which the test
 * fills with AMR bytes while the press lasts. Releasing after about 1.2 seconds sends a T="4"
 * packet whose TL is at least 1, and the file server returns the same bytes. Next the peer uploads
 * a clip and sends it. The app downloads it into the voice path and marks the message with "-d".
 * Tapping the bubble makes the adapter report the clip as playing, and it must still be playing
 * half a second later with no failure toast.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valvalio.custom.adapter.ChatPersonAdapter;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.media.Recorder;
import com.valvalio.youxin.tools.FileUtils;

/** J24 语音: 按住说话录音, 上传, 对方能下载同一段; 对方发来的语音由应用下载后点按播放 */
@RunWith(RobolectricTestRunner.class)
public class J24VoiceTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Only the leading AMR header line has a format meaning. The rest is arbitrary and is only
	 * compared byte for byte after each round trip.
	 */
	static final byte[] AMR = "#!AMR\n<voice frames>".getBytes();

	/**
	 * Builds a single event at the centre of r, with down time and event time both set to now. It
	 * dispatches the event to v and recycles it, so a press and a release need two separate calls.
	 */
	static void touch(View v, int action, Rect r) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void holdToTalkUploadsAndReceivedVoicePlays() throws Exception {
		// Every data source reports a 60000 ms duration. Playback started later in the test
		// therefore cannot complete during the 500 ms check.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		chat.findViewById(R.id.voiButton).performClick();
		host.pump();
		View talk = chat.findViewById(R.id.chat_send_voice);
		Rect bar = new Rect();
		chat.findViewById(R.id.voiceBar).getGlobalVisibleRect(bar);
		// The press starts recording. Only after it does the recorder field hold the file name the
		// clip must be written to.
		touch(talk, MotionEvent.ACTION_DOWN, bar);
		// 麦克风: 录音机写下 amr 文件
		Field f = RtxChatActivity.class.getDeclaredField("recoder");
		f.setAccessible(true);
		File clip = new File(((Recorder) f.get(chat)).getmFileName());
		FileOutputStream out = new FileOutputStream(clip);
		out.write(AMR);
		out.close();
		// The hold lasts 1.2 seconds, so the whole-second length is at least 1.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return false;
			}
		}, 1200);
		touch(talk, MotionEvent.ACTION_UP, bar);
		DataPacket p = Chats.next(host, lisi);
		// Voice packets carry subtype 1, unlike the 0 used for text here.
		assertEquals(1, p.getSubType());
		// TL: 按住的整秒数
		String sub = p.getSubField().trim();
		// TL="[1-9]\d*" accepts a positive whole number without a leading zero. A 1.2 second hold
		// gives TL="1". SZ, FORMAT and HOST are sent empty.
		assertTrue(sub, sub.matches("<T=\"4\" FN=\"" + clip.getName() + "\" SZ=\"\" FORMAT=\"\" TL=\"[1-9]\\d*\" HOST=\"\"/>"));
		// Voice downloads need st=amr in addition to the md5 file name.
		InputStream in = new URL("http://" + AppHost.HOST + ":7000/voice/down?md5=" + clip.getName() + "&st=amr").openStream();
		assertArrayEquals(AMR, in.readAllBytes());
		in.close();

		// 李四上传一段语音并发来; 应用下载后点按播放
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.HOST + ":7000/voice/up?md5=lisi_1.amr").openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(AMR);
		o.close();
		assertEquals(200, c.getResponseCode());
		Chats.send(lisi, "李四", "10001", "<T=\"4\" FN=\"lisi_1.amr\" SZ=\"\" FORMAT=\"\" TL=\"2\" HOST=\"\"/>", 1);
		final ListView lv = Chats.list(chat);
		// 下载完成后消息里的文件名带上 "-d"
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				// The received bubble is located by its duration text, which matches TL="2". The
				// "-d" suffix in its MessageInfo marks the download as done.
				View row = Chats.row(chat, "2\"");
				return row != null && ((MessageInfo) lv.getItemAtPosition(lv.getPositionForView(row))).getMsg().contains("lisi_1.amr-d");
			}
		}, 10000));
		File got = new File(FileUtils.SDCardRoot + ProtocolConst.VOICE_PATH, "lisi_1.amr");
		assertArrayEquals(AMR, Files.readAllBytes(got.toPath()));
		Chats.row(chat, "2\"").findViewById(R.id.txtMsgInfo).performClick();
		// The list's adapter wraps the chat adapter in a HeaderViewListAdapter, so it has to be
		// unwrapped to query the playing voice.
		final ChatPersonAdapter adapter = (ChatPersonAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return "lisi_1.amr".equals(adapter.getPlayingVoice());
			}
		}, 3000));
		// An always-false condition waits the full 500 ms. The next assertion then shows playback
		// did not stop right after starting.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return false;
			}
		}, 500);
		assertEquals("lisi_1.amr", adapter.getPlayingVoice());
		assertFalse(host.toasts.toString(), host.toasts.contains(chat.getString(R.string.toast_play_voice_failed)));
	}
}
