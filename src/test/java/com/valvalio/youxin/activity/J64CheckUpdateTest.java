/*
 * Points the app's seed data at an extra file so that the update check finds version 2.0. Sets up
 * mounted external storage with free space and checks the About page and its update prompt.
 * Confirms the download and waits for the APK file, then confirms the install prompt and checks
 * the outgoing VIEW intent for that APK.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.Intent;
import android.os.Environment;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J64 关于与检查更新: 有新版本, 下载升级包后打开安装 */
@RunWith(RobolectricTestRunner.class)
public class J64CheckUpdateTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void newVersionIsDownloadedAndInstalled() {
		// The property must be set before AppHost is built. It lists the default seed file and a
		// test resource, joined by the platform path separator.
		System.setProperty("stub.seed", "stubs/seed.txt" + File.pathSeparator + "src/test/resources/seed-newer.txt");
		host = new AppHost("zhangsan", "123456");
		// 已插入 SD 卡, 有 200 MB 可用
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are block count, free blocks and available blocks. With the shadow's
		// 4096-byte blocks, 50000 available blocks come to about 200 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Storage state and stats are registered before launch, so they are in place when the app
		// first reads them.
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		host.pump();
		main.findViewById(R.id.about).performClick();
		host.pump();
		final AboutActivity about = host.waitFor(AboutActivity.class, 5000);
		assertEquals("版本号:1.0", AppHost.texts(about.findViewById(R.id.version)));
		// The update text appears only after the check completes, so the test polls for up to 10
		// s.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return "有新版本点击更新".equals(AppHost.texts(about.findViewById(R.id.upTxt1)));
			}
		}, 10000));
		about.findViewById(R.id.about_upbg).performClick();
		// Clicking the update area opens a confirm dialog, and its content names the newer
		// version.
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_content);
		assertTrue(content.getText().toString().contains("最新版本:2.0"));
		// The left button starts the download. Its target is .YOUXIN/youxin_2.0.apk under external
		// storage.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		host.pump();
		final File apk = new File(Environment.getExternalStorageDirectory(), ".YOUXIN/youxin_2.0.apk");
		// The test waits until the file exists and a dialog is showing, meaning the download
		// finished and the install prompt is up.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return apk.isFile() && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		assertEquals(about.getString(R.string.dialog_content_has_new_apk),
				AppHost.texts(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_content)));
		// The left button again, this time on the install prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_left_btn).performClick();
		host.pump();
		// host.external collects the intents the app sends outward. The last one must be a VIEW
		// intent with the package-archive type whose path is the downloaded file.
		Intent install = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}
}
