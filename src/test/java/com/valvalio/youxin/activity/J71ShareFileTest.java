/*
 * Registers one launcher activity with the shadow package manager before launch, then receives a
 * file and downloads it. It opens the share dialog twice. The grid must show two apps. Entry 1
 * must toast that the app is not installed, and entry 0 must toast a share failure.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J71 分享文件: 下载后点分享 -> 分享对话框 (QQ, 微信); 未装的应用提示未安装, QQ 经 ShareSDK 替身分享失败并提示 */
@RunWith(RobolectricTestRunner.class)
public class J71ShareFileTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void shareSaysNotInstalledOrFailed() throws Exception {
		// 设备上装有 QQ, 没有微信
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
		// Only one activity is added, so exactly one of the two share targets resolves as
		// installed.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(qq);
		// A MAIN/LAUNCHER filter makes the added activity resolve as a launchable installed app.
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(qq, f);

		// Package setup happens before launch, so the app sees the installed package from the
		// start.
		host = new AppHost("zhangsan", "123456").launch();
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		ReceivedFile.open(host, lisi, "photo.png", "李四", new byte[] { 1, 2, 3 });
		host.view(R.id.file_preview_download_srcfile).performClick();
		// The share button becomes visible only after the download, so the test polls for up to 10
		// s.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return host.view(R.id.file_preview_share_srcfile).getVisibility() == View.VISIBLE;
			}
		}, 10000));

		host.view(R.id.file_preview_share_srcfile).performClick();
		GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Two grid entries. Index 1 gives the not-installed toast and index 0 the failure toast.
		assertEquals(2, apps.getAdapter().getCount());
		apps.performItemClick(null, 1, 0);
		assertTrue(host.toasted("未安装此应用", 5000));

		// The dialog is opened again because the first choice closed or replaced it, and its grid
		// is looked up afresh.
		host.view(R.id.file_preview_share_srcfile).performClick();
		apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		apps.performItemClick(null, 0, 0);
		assertTrue(host.toasted("分享失败", 5000));
		lisi.close();
	}
}
