/*
 * Opens the check-in entry at discover row 7 and checks that the WebView loaded a check-in URL
 * carrying the user's id. The test then fetches that URL itself, playing the page, and confirms
 * the server logged the check-in.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J54 签到: 发现页第7行, 网页载入带本人id的签到页, 服务器记下签到 */
@RunWith(RobolectricTestRunner.class)
public class J54CheckInTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void loadsCheckInPageWithOwnId() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.leba(7);
		CheckInActivity a = host.waitFor(CheckInActivity.class, 5000);
		String url = shadowOf((WebView) a.findViewById(R.id.checkIn)).getLastLoadedUrl();
		// The URL is port 7000 on the test host, and userId is the logged-in account 10001.
		assertEquals("http://" + AppHost.HOST + ":7000/CheckIn/checkin?userId=10001&salt=SALT_PLACEHOLDER", url);
		// 网页的部分: 取页面
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("张三 签到成功"));
		// Each check-in record is an array whose first element is the user id.
		assertEquals("10001", host.server.services.checkins.get(0)[0]);
	}
}
