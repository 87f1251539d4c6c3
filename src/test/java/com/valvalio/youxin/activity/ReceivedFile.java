/*
 * Shared steps for the file tests. send uploads the bytes to the file server and sends a file
 * message from the peer client. open then walks the app from the recent-chat tab into that chat
 * and taps the file entry, leaving RtxFilePreviewActivity on top. withText finds the entry by
 * searching the views depth-first for a visible TextView with exactly that text. open expects a
 * launched, logged-in host and returns the file's hex md5.
 */
package com.valvalio.youxin.activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshSwipeListView;

/** 文件测试的共同步骤: 另一客户端发来文件 (应用自己不发), 用户从会话列表进入聊天, 点文件项进入文件预览 */
class ReceivedFile {

	/** 返回文件的 md5 */
	static String open(final AppHost host, PeerClient from, final String name, String author, byte[] data) throws Exception {
		// The main screen must be up first, so the tab host exists when it is looked up below.
		host.waitFor(RtxActivity.class, 20000);
		// The message always targets account 10001, the host user in these tests.
		String md5 = send(from, "10001", name, author, data);
		((TabHost) host.view(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		final ListView recent = ((PullToRefreshSwipeListView) host.view(R.id.recent_contact_list)).getRefreshableView();
		host.until(new AppHost.Cond() {
			public boolean ok() {
				// More than two rows must be listed before row 1 is clicked. The until result is
				// ignored, so a timeout shows up in the later waits instead.
				return recent.getAdapter().getCount() > 2;
			}
		}, 10000);
		recent.performItemClick(null, 1, 0);
		host.waitFor(RtxChatActivity.class, 10000);
		host.until(new AppHost.Cond() {
			public boolean ok() {
				// Each poll re-reads the current top activity's decor view, since the file row
				// appears after the chat opens.
				return withText(host.top().getWindow().getDecorView(), name) != null;
			}
		}, 10000);
		// The same lookup runs again after the wait, and the first match in depth-first order is
		// clicked.
		withText(host.top().getWindow().getDecorView(), name).performClick();
		host.waitFor(RtxFilePreviewActivity.class, 10000);
		return md5;
	}

	/** 上传到文件服务器 fileserver/file/<dir>/<md5>, 再发一对一的 T="3" 消息 (protocol.md 1.9) */
	static String send(PeerClient from, String to, String name, String author, byte[] data) throws Exception {
		StringBuilder md5 = new StringBuilder();
		// Hex MD5 of the data with two lowercase digits per byte. %02x keeps the leading zero, so
		// byte 0x0a gives 0a, and the full digest gives 32 characters.
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			md5.append(String.format("%02x", b));
		}
		// The upload URL's last path part is the md5, so the server stores the file under its
		// content hash.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.HOST + ":7000/fileserver/file/2024/05/01/"
				+ md5).openConnection();
		// setDoOutput makes the connection send the written bytes as the request body.
		c.setDoOutput(true);
		c.getOutputStream().write(data);
		// Any status other than 200 throws before the message is sent, so no file message is sent
		// for a failed upload.
		if (c.getResponseCode() != 200) {
			throw new IOException("upload failed");
		}
		// One timestamp fills both CT and MT.
		long ct = System.currentTimeMillis();
		// FORMAT is the text after the last dot, so plan.doc gives doc. A name without a dot gives
		// the whole name, because lastIndexOf returns -1.
		DataPacket dp = new DataPacket((byte) 0x28, (byte) 100, from.id, to, "<T=\"3\" FN=\"" + name + "\" FN_MD5=\"" + md5
				+ "\" AUTHOR=\"" + author + "\" CT=\"" + ct + "\" MT=\"" + ct + "\" SZ=\"" + data.length + "\" FORMAT=\""
				+ name.substring(name.lastIndexOf('.') + 1) + "\" HOST=\"" + AppHost.HOST + "\" FP=\"" + AppHost.HOST
				+ "_2024-05-01\"/>");
		dp.setAccType((byte) 0x11);
		// Subtype 3 must agree with the body's T="3", since the forward test checks both.
		dp.setSubType((byte) 3);
		// Math.random is below 1, so the number falls in 0..99999.
		dp.setRandomNum((int) (Math.random() * 100000));
		from.send(dp);
		// Returns the hex digest that callers compare with FN_MD5 in later packets.
		return md5.toString();
	}

	/** 显示该文字的可见视图 */
	static View withText(View v, String text) {
		// A view that is null or not VISIBLE ends that branch, so nothing under a hidden parent is
		// found.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match of the whole text counts. String.valueOf turns a null text into
		// "null".
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		// The instanceof check runs on each pass, so a view that is not a group has no children to
		// scan.
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			View r = withText(((ViewGroup) v).getChildAt(k), text);
			if (r != null) {
				return r;
			}
		}
		// Reached when neither this view nor any child matched.
		return null;
	}
}
