/*
 * Walks the camera path for changing the avatar. The app sends a capture intent, and the test
 * writes a JPEG to the file that intent names and replies OK. It then answers the crop intent that
 * follows with a 320x320 bitmap in the data extra. host.external is read as a log of outgoing
 * intents, and its last entry is the request each reply answers. Afterwards the test checks the
 * toast, the head id held by DataApplication, the profile the server returns, and that the image
 * is served by the file server.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J57 拍照换头像: 我的资料 → 头像 → 拍照 → 裁剪 → 上传到文件服务器 → 服务器记下新头像号 */
@RunWith(RobolectricTestRunner.class)
public class J57CameraHeadTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void photoIsCroppedUploadedAndSet() throws Exception {
		// External storage is set to mounted before launch, so the photo file can be created
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reuses the media provider from the image-send test under the MediaStore authority.
		Robolectric.buildContentProvider(J22SendImageTest.Media.class).create(MediaStore.AUTHORITY);
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.my_profile).performClick();
		host.pump();
		host.waitFor(RtxPeopleCardActivity.class, 5000).findViewById(R.id.face).performClick();
		host.dialogClick("拍照");
		// 相机把照片写到应用给的文件
		Intent cam = host.external.get(host.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The app supplies the target in EXTRA_OUTPUT, and the test acts as the camera by writing
		// the JPEG there.
		FileOutputStream out = new FileOutputStream(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The reply carries null data, because the photo is already in the output file.
		host.reply(Activity.RESULT_OK, null);
		// 裁剪界面收到这张照片, 交回 320x320 的图
		Intent crop = host.external.get(host.external.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request must point at the file just written.
		assertTrue(new File(crop.getData().getPath()).isFile());
		Bitmap cut = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cut.eraseColor(Color.BLUE);
		host.reply(Activity.RESULT_OK, new Intent().putExtra("data", cut));
		assertTrue(host.toasted("修改头像成功", 10000));
		// The same id 1000 must show in the server profile as AVATAR and in the file server name
		// 10001_1000.jpeg.
		assertEquals(1000, DataApplication.self.getHeadID());
		assertTrue(PeerClient.post("/qry?cmd=306", "USR_REQ", "10001", "USR_ID", "10001").contains("\"AVATAR\":1000"));
		InputStream in = new URL("http://" + AppHost.HOST + ":7000/fileserver/image/10001_1000.jpeg").openStream();
		// Reading one byte shows the file is served and not empty.
		assertTrue(in.read() >= 0);
		in.close();
	}
}
