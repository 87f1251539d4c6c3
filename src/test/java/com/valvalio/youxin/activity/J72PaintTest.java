/*
 * Opens a chat with a contact, then starts the paint page from it with request code 4. Draws one
 * stroke with real touch events and taps send. The peer must receive an image message naming a
 * msg_p2p_*.jpeg file, and the server's picture download for that name must return the same bytes
 * as the local file. The class runs in native graphics mode so bitmap pixels reflect what was
 * drawn.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.scroll.content.HandWrite;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;

/** J72 涂鸦: 画好的 paint.jpg 回到聊天 (请求码 4) 后上传并发给对方; 树中没有启动涂鸦页的地方, 由聊天页以请求码 4 打开 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J72PaintTest {

	private AppHost host;
	private PeerClient lisi;

	@After
	public void tearDown() throws Exception {
		lisi.close();
		host.stop();
	}

	@Test
	public void drawingIsSentInChat() throws Exception {
		host = new AppHost("zhangsan", "123456").launch();
		lisi = new PeerClient(AppHost.HOST, "lisi", "123456");
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// The contacts view wraps a ListView, and host.row waits up to 20 s for the contact's row.
		ListView lv = ((PullToRefreshBase<?>) main.findViewById(R.id.contacts_list_view)).getRefreshableView();
		host.click(lv, host.row(lv, "李四", 20000));
		RtxChatActivity chat = host.waitFor(RtxChatActivity.class, 10000);
		// Request code 4 is what returns the drawing to this chat, so it must match the code the
		// chat activity handles.
		chat.startActivityForResult(new Intent(chat, PaintActivity.class), 4);
		host.pump();
		PaintActivity paint = host.waitFor(PaintActivity.class, 5000);
		HandWrite hw = (HandWrite) paint.findViewById(R.id.handwriteview);
		// All three events share one down time t. Their event times step by 50 ms, making one
		// stroke from (10,10) to (100,80).
		long t = SystemClock.uptimeMillis();
		hw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		hw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 80, 0));
		hw.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 80, 0));
		// The stroke's midpoint is ((10+100)/2, (10+80)/2) = (55,45), while (5,60) is away from
		// it. Different colors there show that the stroke was painted.
		assertTrue(hw.new1Bitmap.getPixel(55, 45) != hw.new1Bitmap.getPixel(5, 60));
		// lay_send finishes the paint page with the picture, and the test then waits for the chat
		// to return.
		paint.findViewById(R.id.lay_send).performClick();
		host.waitFor(RtxChatActivity.class, 5000);

		// 李四收到图片消息, 图片在文件服务器上
		DataPacket p = null;
		// Alternates pump with 50 ms polls so the app keeps running its queued work while the test
		// waits. After 15 s p stays null and assertNotNull fails.
		long end = System.currentTimeMillis() + 15000;
		while (p == null && System.currentTimeMillis() < end) {
			host.pump();
			p = lisi.next(100, 50);
		}
		assertNotNull(p);
		// The body must hold a T="1" element with empty ST and an FP naming msg_p2p_*.jpeg.
		// group(1) is that name, so FP="msg_p2p_a.jpeg" yields msg_p2p_a.jpeg.
		Matcher m = Pattern.compile("<T=\"1\" ST=\"\" FP=\"(msg_p2p_[^\"]+\\.jpeg)\"/>").matcher(p.getSubField());
		assertTrue(p.getSubField(), m.find());
		// The local copy lives under the SD card root plus PAINT_PATH with the same file name.
		File sent = new File(FileUtils.SDCardRoot + ProtocolConst.PAINT_PATH, m.group(1));
		// The picture endpoint on port 7000 takes the file name as its md5 parameter.
		InputStream in = new URL("http://" + AppHost.HOST + ":7000/picture/down?md5=" + m.group(1)).openStream();
		// The server must return the same bytes as the local file, byte for byte.
		assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes());
		in.close();
	}
}
