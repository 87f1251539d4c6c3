/*
 * Covers two long-press menus on received bubbles. Copying a text bubble must put exactly its text
 * on the clipboard. For images, the peer uploads a JPEG and sends its name. The test waits until a
 * MyImageView in the list shows a CircleRectDrawable, then chooses save-as. A single file must
 * appear in YOUXIN_MEDIA on external storage, holding the uploaded bytes. The image helper finds
 * the image view anywhere in the list, and the choose helper clicks a menu row by its text.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.MyImageView;
import com.valvalio.youxin.widget.graphic.CircleRectDrawable;

/** J25 长按收到的文字复制到剪贴板; 收到的图片下载后显示, 长按另存到 SD 卡的 YOUXIN_MEDIA */
@RunWith(RobolectricTestRunner.class)
public class J25CopySaveTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * This is a depth-first search that returns v itself or the first MyImageView among its
	 * descendants, in child order. It returns null when there is none.
	 */
	static MyImageView image(View v) {
		if (v instanceof MyImageView) {
			return (MyImageView) v;
		}
		// The instanceof check sits inside the loop condition, so a view that is not a ViewGroup
		// ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			MyImageView m = image(((ViewGroup) v).getChildAt(i));
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/** 上下文菜单里点 item 这一项 */
	static void choose(String item) {
		// The latest dialog must be an AlertDialog. Rows match only when their whole text equals
		// item, and only laid-out rows are searched. A missing item fails with an AssertionError
		// naming it.
		ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < l.getChildCount(); i++) {
			if (AppHost.texts(l.getChildAt(i)).equals(item)) {
				l.performItemClick(l.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError(item);
	}

	@Test
	public void copyTextAndSaveImage() throws Exception {
		host = new AppHost("zhangsan", "123456");
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		final RtxChatActivity chat = Chats.open(host, "李四");
		Chats.send(lisi, "李四", "10001", "<T=\"0\" CD=\"合同编号 A-17\"/>", 0);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return Chats.row(chat, "合同编号 A-17") != null;
			}
		}, 5000));
		// The long press goes to the message text view, which opens the context menu dialog that
		// choose reads.
		Chats.row(chat, "合同编号 A-17").findViewById(R.id.txtMsgInfo).performLongClick();
		host.pump();
		choose(chat.getString(R.string.menu_copy));
		ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first item of the primary clip is checked, and it must hold the bubble text
		// with no markup.
		assertEquals("合同编号 A-17", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// 李四上传一张图片并发来
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		// The upload goes to picture/up under the name that the FP attribute later refers to.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.HOST + ":7000/picture/up?md5=lisi_p.jpeg").openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		o.write(jpg.toByteArray());
		o.close();
		assertEquals(200, c.getResponseCode());
		Chats.send(lisi, "李四", "10001", "<T=\"1\" ST=\"\" FP=\"lisi_p.jpeg\"/>", 0);
		// Appearing in the list is not enough. The image view's drawable must be a
		// CircleRectDrawable before the long press.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				MyImageView img = image(Chats.list(chat));
				return img != null && img.getDrawable() instanceof CircleRectDrawable;
			}
		}, 10000));
		image(Chats.list(chat)).performLongClick();
		host.pump();
		choose(chat.getString(R.string.menu_saveas));
		assertTrue(host.toasted("图片已保存至sd卡/YOUXIN_MEDIA下", 5000));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "YOUXIN_MEDIA").listFiles();
		// The directory must hold exactly one file. Any leftover file there would make this fail.
		assertEquals(1, saved.length);
		assertArrayEquals(jpg.toByteArray(), Files.readAllBytes(saved[0].toPath()));
	}
}
