/*
 * Opens the scanner from the contacts tab's "+" menu and feeds it a frame holding a QR code of
 * "10004". It expects the request toast, 10004 in DataApplication.all_user, and 10004 in the
 * server's friend list for 10001. showFrame is shared with other scanner tests.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.zxing.encoding.EncodingHandler;

/** J36 扫码加好友: 联系人 "+" → 扫一扫, 相机预览帧里是赵六的二维码名片 (他的 id) → 加为好友 */
@RunWith(RobolectricTestRunner.class)
public class J36ScanQrAddFriendTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void scannedIdIsAddedAsFriend() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(1).findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.pump();
		host.waitFor(AddActivity.class, 5000).findViewById(R.id.scan_friend).performClick();
		host.pump();
		showFrame(host.waitFor(CaptureActivity.class, 5000), "10004");
		host.pump();
		assertTrue(host.toasted("好友请求已发送", 10000));
		// all_user may be updated after the toast, so this is checked repeatedly.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return DataApplication.all_user.get("10004") != null;
			}
		}, 5000));
		assertTrue(PeerClient.post("/qry?cmd=302", "USR_REQ", "10001").contains("\"USR_ID\":\"10004\""));
	}

	/** 系统建好预览画面, 相机送来一帧 (NV21, 亮度为二维码) */
	static void showFrame(CaptureActivity a, String text) throws Exception {
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(sv.getHolder());
		}
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera cam = (Camera) f.get(a);
		Camera.Size s = cam.getParameters().getPreviewSize();
		// The smaller side keeps the square code inside both preview dimensions.
		int n = Math.min(s.width, s.height);
		Bitmap qr = EncodingHandler.createQRCode(text, n);
		int[] px = new int[n * n];
		qr.getPixels(px, 0, n, 0, 0, n, n);
		byte[] frame = new byte[s.width * s.height * 3 / 2];
		// Filling with 255 makes everything outside the code square white and fills the chroma
		// bytes too.
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++)
				frame[y * s.width + x] = (byte) (px[y * n + x] & 0xff);
		shadowOf(cam).invokePreviewCallback(frame);
	}
}
