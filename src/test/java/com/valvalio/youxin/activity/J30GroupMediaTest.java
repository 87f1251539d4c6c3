/*
 * Sends a photo and a voice clip in 项目群 and checks that both reach peer lisi and the file server
 * on port 7000. For the photo, the app's GET_CONTENT intent is captured, a small JPEG is written
 * to the cache directory, and the Gallery provider hands its path back when the pick result is
 * delivered. For the voice clip, the test holds the voice button, writes bytes into the recorder's
 * file and releases inside the voice bar. Each type-100 body is matched by a regex, and the named
 * file downloaded from the server must equal the stored or recorded bytes.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.media.Recorder;
import com.valvalio.youxin.tools.FileUtils;

/** J30 群聊中的图片和语音: 先传到文件服务器, 再发消息给其他成员, 成员按消息中的名字取回文件 */
@RunWith(RobolectricTestRunner.class)
public class J30GroupMediaTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void photoAndVoiceReachMembers() throws Exception {
		// 设备上插着 SD 卡
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		GroupSteps.open(host, main, "项目群", false);
		RtxGroupActivity chat = host.waitFor(RtxGroupActivity.class, 5000);
		// 从图库选一张图片 (图库在应用之外)
		chat.findViewById(R.id.ivPopUp).performClick();
		((GridView) chat.findViewById(R.id.gv_choise)).performItemClick(null, 1, 0);
		host.pump();
		// The newest intent sent outside the app must be the picture request.
		Intent pick = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
		FileOutputStream o = new FileOutputStream(photo);
		// A 40×30 ARGB bitmap compressed as JPEG at quality 80 gives a real image file for the app
		// to read.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
		o.close();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Gallery.path = photo.getPath();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		host.waitFor(ChangePicture.class, 5000).findViewById(R.id.send_btn).performClick();
		DataPacket pic = GroupSteps.next(host, lisi, 100, 10000);
		assertNotNull(pic);
		assertEquals("20001", pic.getTargetId());
		// Sub-type 0 is expected for the picture and 1 for the voice clip below.
		assertEquals(0, pic.getSubType());
		// The whole body must match: an empty ST, then a file name of the form msg_p2g_….jpeg,
		// which group 1 captures.
		Matcher m = Pattern.compile("<T=\"1\" ST=\"\" FP=\"(msg_p2g_[^\"]+\\.jpeg)\"/>").matcher(pic.getSubField());
		assertTrue(pic.getSubField(), m.matches());
		// The local copy under .YOUXIN/10001/ and the server copy fetched with that name as md5
		// must be byte-identical.
		File sent = new File(FileUtils.SDCardRoot + ".YOUXIN/10001/" + m.group(1));
		assertArrayEquals(Files.readAllBytes(sent.toPath()), get("picture/down?md5=" + m.group(1)));
		// 语音: 按住说话, 录音 (麦克风) 写入文件, 在语音栏内松开
		host.waitFor(RtxGroupActivity.class, 5000);
		chat.findViewById(R.id.voiButton).performClick();
		host.pump();
		View btn = chat.findViewById(R.id.chat_send_voice);
		Rect r = new Rect();
		// Down and up events use the bar's centre in window coordinates, so the release lands
		// inside the bar; the assertion also requires the bar to be visible.
		assertTrue(chat.findViewById(R.id.voiceBar).getGlobalVisibleRect(r));
		long t = SystemClock.uptimeMillis();
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// The recorder is read by reflection to learn which file it records into, so test bytes
		// can be written there before release.
		java.lang.reflect.Field f = RtxGroupActivity.class.getDeclaredField("recoder");
		f.setAccessible(true);
		File amr = new File(((Recorder) f.get(chat)).getmFileName());
		// Fake content starting with the AMR header text; ISO-8859-1 maps each character to
		// exactly one byte.
		byte[] voice = "#!AMR\n0123456789".getBytes("ISO-8859-1");
		Files.write(amr.toPath(), voice);
		// Released 1500 ms after the press, at the same point.
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		DataPacket v = GroupSteps.next(host, lisi, 100, 10000);
		assertNotNull(v);
		assertEquals(1, v.getSubType());
		// Requires T="4", a .amr file name, empty SZ, FORMAT and HOST, and a numeric TL.
		m = Pattern.compile("<T=\"4\" FN=\"(msg_p2g_[^\"]+\\.amr)\" SZ=\"\" FORMAT=\"\" TL=\"\\d+\" HOST=\"\"/>")
				.matcher(v.getSubField());
		assertTrue(v.getSubField(), m.matches());
		// The name sent must be the recorder's own file name.
		assertEquals(amr.getName(), m.group(1));
		assertArrayEquals(voice, get("voice/down?md5=" + m.group(1)));
	}

	/** 图库: 按 uri 给出图片文件的路径 */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * All arguments are ignored; every query returns one row whose DATA column is the static
		 * path, so any uri resolves to the same file.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri u) {
			return "image/jpeg";
		}

		/**
		 * Insert, delete and update do nothing; the test only reads through this provider.
		 */
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static byte[] get(String path) throws Exception {
		// Fetches the whole response body from the file server at AppHost.HOST on port 7000.
		InputStream in = new URL("http://" + AppHost.HOST + ":7000/" + path).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}
}
