/*
 * Opens the user's QR card and decodes the shown bitmap with ZXing to confirm it encodes the user
 * id. The test then saves it through the title-bar menu. It checks that a non-empty file exists
 * and that the last broadcast names that file. The file name barcode_10001.jpeg under YOUXIN_MEDIA
 * ties the saved image to the same id.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;

/** J60 我的二维码名片: 我的资料 → 二维码 (内容是自己的 id) → 右上角 → 保存二维码 → 存成图片 */
@RunWith(RobolectricTestRunner.class)
public class J60MyQrCardTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void qrCardShowsOwnIdAndIsSaved() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.my_profile).performClick();
		host.pump();
		host.waitFor(RtxPeopleCardActivity.class, 5000).findViewById(R.id.my_code).performClick();
		host.pump();
		RtxBarCodeCardActivity qr = host.waitFor(RtxBarCodeCardActivity.class, 5000);
		Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		// getPixels fills px row by row as ARGB ints with a stride equal to the width, which is
		// the layout RGBLuminanceSource reads.
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		// HybridBinarizer turns luminance into black and white before QRCodeReader decodes it.
		// decode throws if no code is found, which fails the test.
		assertEquals("10001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText());
		qr.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.dialogClick("保存二维码");
		assertTrue(host.toasted("已保存到相册", 5000));
		// SDCardRoot is joined directly to the folder name, so it must already end with a
		// separator.
		String path = FileUtils.SDCardRoot + "YOUXIN_MEDIA/barcode_10001.jpeg";
		assertTrue(new File(path).length() > 0);
		List<Intent> b = shadowOf(host.app).getBroadcastIntents();
		// The last broadcast sent must carry the saved file as a file URI.
		assertEquals("file://" + path, b.get(b.size() - 1).getDataString());
	}
}
