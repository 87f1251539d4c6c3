/*
 * Follows a received file from preview to opening. A device viewer app is registered for
 * text/plain. The peer delivers report.txt through ReceivedFile.open, which returns the md5 used
 * as the local name. The preview must show the name, size, sender and "not downloaded" state.
 * Download must bring up the open button, flip the state and store the bytes as md5.txt under the
 * preview path. Opening must offer exactly one app in the chooser grid and start ACTION_VIEW on
 * that app with the saved path and MIME type.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.TextView;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;

/** J26 打开/下载文件: 收到的文件消息 -> 文件预览 (名称, 大小, 作者) -> 下载 -> 已下载 -> 打开 (选择应用) */
@RunWith(RobolectricTestRunner.class)
public class J26FilePreviewTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void receivedFileIsPreviewedDownloadedAndOpened() throws Exception {
		// 设备上装有一个能打开文本文件的应用
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
		ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("text/plain");
		pm.addIntentFilterForActivity(viewer, f);
		f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(viewer, f);

		host = new AppHost("zhangsan", "123456").launch();
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		// "季度报告\n" in UTF-8 is four three-byte characters plus one newline: 4 × 3 + 1 = 13 bytes.
		byte[] data = "季度报告\n".getBytes("UTF-8");
		String md5 = ReceivedFile.open(host, lisi, "report.txt", "李四", data);
		final RtxFilePreviewActivity preview = (RtxFilePreviewActivity) host.top();
		assertEquals("report.txt", text(R.id.fileName));
		// The 13 bytes are shown with two decimals and a B unit.
		assertEquals("13.00B", text(R.id.len));
		assertEquals("李四", text(R.id.sendName));
		assertEquals("未下载", text(R.id.downloadstate));

		host.view(R.id.file_preview_download_srcfile).performClick();
		// The open button becoming visible is taken as the sign that the download finished.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return preview.findViewById(R.id.file_preview_open_srcfile).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		assertEquals("已下载", text(R.id.downloadstate));
		// The local name is the md5 returned above plus the original .txt extension, not
		// report.txt.
		File saved = new File(FileUtils.SDCardRoot + ProtocolConst.FILEPREVIEW_PATH, md5 + ".txt");
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

		host.view(R.id.file_preview_open_srcfile).performClick();
		GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Only the registered viewer may be offered. A second match would change the count.
		assertEquals(1, apps.getAdapter().getCount());
		// The click passes a null view with position 0, so the handler has to work from the
		// position alone.
		apps.performItemClick(null, 0, 0);
		host.pump();
		// The last recorded external intent must be the VIEW intent aimed at the chosen viewer,
		// carrying the saved file's path and the text/plain type.
		Intent open = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(viewer, open.getComponent());
		assertEquals(saved.getPath(), open.getData().getPath());
		assertEquals("text/plain", open.getType());
		// The peer connection is closed explicitly here. host.stop in tearDown does not close it.
		lisi.close();
	}

	/**
	 * Reads the current text of a TextView found through host.view.
	 */
	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
