/*
 * Sends a location through toolbar item 4. The shadowed location manager reports a GPS fix at
 * latitude 39.9 and longitude 116.4. The LocationActivity must show the latitude, and its title
 * bar's right button sends. The peer then receives two packets in order: a text containing both
 * coordinates, and a T="1" picture whose file name starts with msg_p2p_. The map image stored
 * locally under the location path must match byte for byte what the file server returns for that
 * name.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;

/** J23 发位置: 工具栏 "位置" 打开 LocationActivity, 发送后先发坐标文字, 再把位置图作为图片上传并发出 */
@RunWith(RobolectricTestRunner.class)
public class J23SendLocationTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void locationTextThenMapImage() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// 设备的定位: GPS 最后一次的位置
		LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.9);
		loc.setLongitude(116.4);
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		// The peer logs in before the app launches so both packets reach it.
		PeerClient lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		host.launch();
		RtxChatActivity chat = Chats.open(host, "李四");
		chat.findViewById(R.id.ivPopUp).performClick();
		host.pump();
		GridView tools = (GridView) chat.findViewById(R.id.gv_choise);
		// Child 4 of the toolbar grid is the location item.
		tools.performItemClick(tools.getChildAt(4), 4, 4);
		LocationActivity la = host.waitFor(LocationActivity.class, 5000);
		assertTrue(AppHost.screen(la).contains("39.9"));
		la.findViewById(R.id.custom_title_bar_normal_right_container).performClick();
		host.waitFor(RtxChatActivity.class, 5000);
		// The order matters: the first packet read is the coordinate text and the second is the
		// picture.
		DataPacket text = Chats.next(host, lisi);
		assertTrue(text.getSubField(), text.getSubField().contains("39.9") && text.getSubField().contains("116.4"));
		DataPacket pic = Chats.next(host, lisi);
		String sub = pic.getSubField().trim();
		assertTrue(sub, sub.startsWith("<T=\"1\" ST=\"\" FP=\"msg_p2p_"));
		// In a sub-field like <T="1" ST="" FP="msg_p2p_a.png"/>, indexOf("FP=\"") + 4 skips the
		// four characters F, P, = and the quote. lastIndexOf('"') is the quote just before />. The
		// result is msg_p2p_a.png.
		String name = sub.substring(sub.indexOf("FP=\"") + 4, sub.lastIndexOf('"'));
		// The map file is expected under the SD card root plus LOCATION_PATH, with the same name
		// that was sent.
		File map = new File(FileUtils.SDCardRoot + ProtocolConst.LOCATION_PATH, name);
		InputStream in = new URL("http://" + AppHost.HOST + ":7000/picture/down?md5=" + name).openStream();
		assertArrayEquals(Files.readAllBytes(map.toPath()), in.readAllBytes());
		in.close();
	}
}
