/*
 * Opens the scanner from tab 3 and feeds it one preview frame encoding a check-in address built
 * from ProtocolConst.HOST. It expects CheckInActivity to open with that address, plus "&", as its
 * intent data.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J36 扫到签到二维码: 设置 → 扫一扫, 预览帧里是签到地址 → 打开签到页 (CheckInActivity) */
@RunWith(RobolectricTestRunner.class)
public class J36ScanCheckInTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void checkInCodeOpensCheckIn() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.scan).performClick();
		host.pump();
		// The address already ends in "?", so the "&" asserted below is added by the app, not by
		// this text.
		String url = "http://" + ProtocolConst.HOST + ":7000/CheckIn/checkin?";
		// The frame helper is shared with the QR add-friend test.
		J36ScanQrAddFriendTest.showFrame(host.waitFor(CaptureActivity.class, 5000), url);
		host.pump();
		CheckInActivity ci = host.waitFor(CheckInActivity.class, 5000);
		assertEquals(url + "&", ci.getIntent().getDataString());
	}
}
