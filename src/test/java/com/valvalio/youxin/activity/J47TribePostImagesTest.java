/*
 * Posts a feed entry with one camera shot and one gallery photo, and the test plays the camera. It
 * reads the output Uri from the last external intent, writes a JPEG there with javax.imageio and
 * replies RESULT_OK. The send grid grows from 2 to 3 cells, and the preview counts 1 of 2. After
 * posting, the server's query for 10001 must list two image names, each downloadable with status
 * 200.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** J47 好友圈发图: 拍一张, 再从相册选一张, 预览, 写字后发出; 图片传到服务器, 动态在最上面 */
@RunWith(RobolectricTestRunner.class)
public class J47TribePostImagesTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void takenAndPickedImagesArePosted() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		// photo adds p1.png, which becomes the first cell of the gallery grid opened later.
		host.photo("p1.png");
		host.openLeba(2);
		FriendTribeHomeActivity home = host.waitFor(FriendTribeHomeActivity.class, 5000);
		home.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.pump();
		home.findViewById(R.id.btn_camera).performClick();
		host.pump();
		// 相机的部分: 照片写到应用给的位置
		Uri out = host.external.get(host.external.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(out.getPath());
		// mkdirs creates the folder of the Uri's path so that ImageIO can write the file.
		shot.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", shot);
		host.reply(Activity.RESULT_OK, null);
		FdTbSendImgActivity send = host.waitFor(FdTbSendImgActivity.class, 5000);
		GridView grid = (GridView) send.findViewById(R.id.result_list);
		// One image gives two cells. Clicking cell 1 opens the gallery, so that cell adds a
		// picture; with two images there are 3 cells.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShowPhotoActivity pick = host.waitFor(ShowPhotoActivity.class, 5000);
		GridView photos = (GridView) pick.findViewById(R.id.content);
		host.pump();
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		pick.findViewById(R.id.ok_btn).performClick();
		host.waitFor(FdTbSendImgActivity.class, 5000);
		assertEquals(3, grid.getAdapter().getCount());
		// 预览
		host.pump();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		FdTbSelectedImgsDetailActivity view = host.waitFor(FdTbSelectedImgsDetailActivity.class, 5000);
		// The preview counts images only, not the add cell, so it shows 1 of 2.
		assertEquals("1 / 2", ((TextView) view.findViewById(R.id.custom_title_bar_normal_center_text)).getText().toString());
		view.findViewById(R.id.custom_title_bar_normal_left_container).performClick();
		host.waitFor(FdTbSendImgActivity.class, 5000);
		((EditText) send.findViewById(R.id.et_content)).setText("两张图");
		send.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		// == checks that the same home instance comes back, not a new one.
		assertTrue(host.waitFor(FriendTribeHomeActivity.class, 5000) == home);
		ListView lv = ((PullToRefreshListView) home.findViewById(R.id.content_list)).getRefreshableView();
		assertNotNull(host.row(lv, "两张图", 20000));
		String r = PeerClient.circles("message?action=query", "UID", "10001", "SIDX", "0", "NUM", "8", "REFLASH", "0");
		// The greedy leading .* takes the last imgpath in the response, and | separates names, so
		// "a|b" gives 2.
		String[] imgs = r.replaceAll(".*\"imgpath\":\"([^\"]*)\".*", "$1").split("\\|");
		assertEquals(2, imgs.length);
		for (String name : imgs) {
			// Each name is fetched from the picture service on port 7000 by its md5 parameter.
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.HOST + ":7000/picture/down?md5=" + name).openConnection();
			assertEquals(200, c.getResponseCode());
		}
	}
}
