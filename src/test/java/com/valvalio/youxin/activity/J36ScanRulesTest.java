/*
 * Checks two scanner rules without logging in. A frame without a code leaves the scanner open, and
 * only a frame with a code finishes it, returning the text in the "result" extra. On the add
 * screen, a scanned id equal to the user's own id, or one already in DataApplication.all_user,
 * only produces a toast.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J36 的规则: 没有二维码的帧不算, 扫到自己或已是好友的 id 不加 */
@RunWith(RobolectricTestRunner.class)
public class J36ScanRulesTest {

	/**
	 * Never launched; it only collects toasts and is stopped after each test.
	 */
	private AppHost host = new AppHost(null, null);

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void frameWithoutCodeIsSkipped() throws Exception {
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("f", "x")).setup().get();
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.preview_view);
		// The camera is opened only once the surface exists, so the callbacks must run before the
		// camera field is read.
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(sv.getHolder());
		}
		java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera cam = (Camera) f.get(a);
		Camera.Size s = cam.getParameters().getPreviewSize();
		// A frame with every byte zero is uniformly dark with no code, so the scanner must keep
		// running.
		shadowOf(cam).invokePreviewCallback(new byte[s.width * s.height * 3 / 2]);
		assertFalse(a.isFinishing());
		// The same activity then gets a real code and must finish with it as its result.
		J36ScanQrAddFriendTest.showFrame(a, "10004");
		assertTrue(a.isFinishing());
		assertEquals("10004", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void selfAndFriendAreNotAdded() {
		// The user's own id and a known friend are set up before the activity is built, so the
		// scan results below hit both rules.
		DataApplication.self.setId("10001");
		UserInfo lisi = new UserInfo();
		lisi.setId("10002");
		DataApplication.all_user.put("10002", lisi);
		Bundle b = new Bundle();
		b.putString("flagActivity", "addFriend");
		AddActivity a = Robolectric.buildActivity(AddActivity.class, new Intent().putExtras(b)).setup().get();
		a.findViewById(R.id.scan_friend).performClick();
		// The result must be delivered for the intent the activity actually started for a result,
		// or it would not reach the add screen's handler.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10001"));
		assertTrue(host.toasted("不能添加自己为好友", 5000));
		// 10002 was put into all_user above, so it counts as an existing friend.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10002"));
		assertTrue(host.toasted("对方已是您的好友", 5000));
	}
}
