/*
 * Covers the gallery path for changing the avatar. The app's GET_CONTENT request is answered with
 * a content URI, and the crop request that follows must carry that same URI. The crop reply is a
 * blank 320x320 bitmap. Success is judged by the toast and by the server profile reporting head id
 * 1000.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J57 相册换头像: 我的资料 → 头像 → 从相册选择 → 裁剪 → 上传 → 服务器记下新头像号 */
@RunWith(RobolectricTestRunner.class)
public class J57GalleryHeadTest {

	private AppHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void pickedPictureIsCroppedUploadedAndSet() throws Exception {
		// External storage is set to mounted before launch, as in the camera test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.my_profile).performClick();
		host.pump();
		host.waitFor(RtxPeopleCardActivity.class, 5000).findViewById(R.id.face).performClick();
		host.dialogClick("从相册选择");
		// The last entry in host.external is the app's most recent outgoing request.
		assertEquals(Intent.ACTION_GET_CONTENT, host.external.get(host.external.size() - 1).getAction());
		// No provider backs this URI. The test only checks that it is passed on to the crop
		// request.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		host.reply(Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, host.external.get(host.external.size() - 1).getData());
		// The crop result travels as a Bitmap in the data extra, the form this reply uses.
		host.reply(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		assertTrue(host.toasted("修改头像成功", 10000));
		assertTrue(PeerClient.post("/qry?cmd=306", "USR_REQ", "10001", "USR_ID", "10001").contains("\"AVATAR\":1000"));
	}
}
