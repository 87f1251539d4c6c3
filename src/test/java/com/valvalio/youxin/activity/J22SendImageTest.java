/*
 * Sends a photo through the camera flow. The first tap on toolbar item 2 must be refused while
 * external storage is unmounted, and no intent may go out. After storage is mounted and a media
 * provider is registered, the tap must start ACTION_IMAGE_CAPTURE. The test writes a JPEG to the
 * intent's output path and returns RESULT_OK. The preview screen's send button then uploads the
 * file. The peer receives the file name, and downloading that name from the file server returns
 * the photo's exact bytes.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J22 发图片: 工具栏 "拍照" (没有 SD 卡时拒绝), 相机写下照片, 预览页发送; 图片传到文件服务器, 对方收到文件名并能下载同一图片 */
@RunWith(RobolectricTestRunner.class)
public class J22SendImageTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/** 设备的媒体库: 相机 intent 的输出文件登记后仍是同一文件 (targetSdk < 30 时系统会登记) */
	public static class Media extends ContentProvider {
		/**
		 * The path passed as arg comes back unchanged as a file Uri under EXTRA_STREAM, so a
		 * caller registering the camera's output file gets the same file back.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call returns data; the other provider methods return null or 0 and change nothing.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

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

	@Test
	public void photoIsUploadedAndPeerDownloadsIt() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		RtxChatActivity chat = Chats.open(host, "李四");
		chat.findViewById(R.id.ivPopUp).performClick();
		host.pump();
		GridView tools = (GridView) chat.findViewById(R.id.gv_choise);
		// 没有 SD 卡时拒绝拍照
		tools.performItemClick(tools.getChildAt(2), 2, 2);
		assertTrue(host.toasted("没有SD卡", 5000));
		// The refusal must happen before any external intent is started.
		assertTrue(host.external.isEmpty());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both must be in place before the second tap: the mounted state and a provider under the
		// MediaStore authority.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		tools.performItemClick(tools.getChildAt(2), 2, 2);
		host.pump();
		// 相机: 把照片写到应用给的位置
		Intent camera = host.external.get(host.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Any decodable JPEG works here. A 64×48 red image compressed at quality 90 is written to
		// the exact path the app chose, as the camera would.
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result intent is null, so the app has to read the photo from the output path it
		// supplied.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		ChangePicture preview = host.waitFor(ChangePicture.class, 5000);
		preview.findViewById(R.id.send_btn).performClick();
		host.waitFor(RtxChatActivity.class, 5000);
		DataPacket p = Chats.next(host, lisi);
		// ST is empty and FP is the photo's own file name, so the file name doubles as its key on
		// the file server.
		assertEquals("<T=\"1\" ST=\"\" FP=\"" + photo.getName() + "\"/>", p.getSubField().trim());
		// The file server listens on port 7000 and takes the file name as the md5 query value.
		InputStream in = new URL("http://" + AppHost.HOST + ":7000/picture/down?md5=" + photo.getName()).openStream();
		byte[] got = in.readAllBytes();
		in.close();
		// Without this check, an empty download of an empty file would pass the byte comparison.
		assertTrue(got.length > 0);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), got);
	}
}
