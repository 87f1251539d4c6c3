/*
 * Checks two download failures on the file preview screen. In one, the server holds a 3-byte file
 * but the message says 4. In the other, the server has no file for the md5. Each case opens the
 * preview activity directly with the message fields as intent extras and presses download. It then
 * expects the state label to return to 未下载 within 10 seconds and a failure toast to appear.
 * Finally, neither the finished file nor its .tmp file may exist in the preview directory.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;

/** 文件下载的规则 (J26): 服务器上的文件与消息的 SZ 不符, 或服务器上没有该文件, 都算下载失败, 不留下文件 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadRulesTest {

	private AppHost host;

	@Before
	public void setUp() {
		// No saved credentials are given and launch() is never called; the activity under test is
		// built directly in download().
		host = new AppHost(null, null);
		// 装有SD卡且空间足够 (不足 10M 时服务在下载线程里提示清理)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total, free and available blocks for the external storage root.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void sizeOtherThanTheMessageSaysFails() throws Exception {
		// Uploads 3 bytes under the md5 abc123 first. The 200 check makes sure a failed upload
		// cannot pass for the download failure under test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.HOST
				+ ":7000/fileserver/file/2024/05/01/abc123").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(new byte[] { 1, 2, 3 });
		assertEquals(200, c.getResponseCode());
		// The message claims 4 bytes, but the server holds 3.
		download("abc123", "4");
	}

	@Test
	public void fileMissingOnServerFails() throws Exception {
		// Nothing was uploaded under def456, so the file is missing whatever size the message
		// states.
		download("def456", "3");
	}

	private void download(String md5, String size) {
		Intent it = new Intent(host.app, RtxFilePreviewActivity.class);
		it.putExtra("name", "聊天");
		it.putExtra("fileName", "a.txt");
		it.putExtra("fileMd5", md5);
		it.putExtra("fileAuthor", "李四");
		it.putExtra("fileCt", "1714521600000");
		it.putExtra("fileSz", size);
		it.putExtra("fileFp", AppHost.HOST + "_2024-05-01");
		it.putExtra("fileState", "download");
		// setup() takes the activity through create, start and resume, so the download button is
		// ready to click.
		final RtxFilePreviewActivity a = Robolectric.buildActivity(RtxFilePreviewActivity.class, it).setup().get();
		a.findViewById(R.id.file_preview_download_srcfile).performClick();
		// until returns false on timeout, which fails the assertion.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return "未下载".equals(((TextView) a.findViewById(R.id.downloadstate)).getText().toString());
			}
		}, 10000));
		assertTrue(host.toasted("文件下载失败", 5000));
		String dir = FileUtils.SDCardRoot + ProtocolConst.FILEPREVIEW_PATH;
		// Both names are checked, so neither a renamed file nor a partial temporary file may
		// survive the failure.
		assertFalse(new File(dir, md5 + ".txt").exists());
		assertFalse(new File(dir, md5 + ".txt.tmp").exists());
	}
}
