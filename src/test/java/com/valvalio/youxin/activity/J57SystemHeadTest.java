/*
 * Picks a built-in avatar. The dialog option opens a popup whose content is a grid, and the test
 * clicks position 5. The chosen position becomes the head id on both the client and the server.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.GridView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;

/** J57 换系统头像: 我的资料 → 头像 → 系统头像 → 点第 6 个; 服务器记下头像号 5 */
@RunWith(RobolectricTestRunner.class)
public class J57SystemHeadTest {

	private AppHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void chosenSystemHeadIsSet() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		host.waitFor(RtxActivity.class, 20000);
		host.tab(3).findViewById(R.id.my_profile).performClick();
		host.pump();
		host.waitFor(RtxPeopleCardActivity.class, 5000).findViewById(R.id.face).performClick();
		host.dialogClick("系统头像");
		// The popup is the latest one Robolectric recorded, and its content view is cast to
		// GridView.
		GridView grid = (GridView) shadowOf(host.app).getLatestPopupWindow().getContentView();
		// There are 77 built-in heads, at positions 0 to 76.
		assertEquals(77, grid.getAdapter().getCount());
		// Position 5 is the sixth head. The head id equals the position, so 5 is expected below.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		assertTrue(host.toasted("修改头像成功", 10000));
		assertEquals(5, DataApplication.self.getHeadID());
		assertTrue(PeerClient.post("/qry?cmd=306", "USR_REQ", "10001", "USR_ID", "10001").contains("\"AVATAR\":5"));
	}
}
