/*
 * Shared steps for one-to-one chat tests. They open a chat from the contacts tab, find chat rows
 * by their visible text, and send messages as another user through PeerClient. They also simulate
 * a downward pull and wait for a message to reach the peer while keeping the app running.
 */
package com.valvalio.youxin.activity;

import java.io.IOException;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** 一对一聊天测试的共同步骤: 从主界面的好友页打开聊天, 读聊天列表的行 */
class Chats {

	/** 主界面 → 联系人页 → 点好友的行, 返回打开的聊天界面 */
	static RtxChatActivity open(final AppHost host, String friend) {
		// The main screen must appear within 20 seconds. Tab index 1 is the contacts page.
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.contacts_list_view)).getRefreshableView();
		final String name = friend;
		// Contact rows appear only after the list loads, so this waits up to 10 seconds for a row
		// showing the name.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return row(lv, name) != null;
			}
		}, 10000);
		View row = row(lv, name);
		// The position comes from the view itself, so any header rows of the pull-to-refresh list
		// are counted.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		return host.waitFor(RtxChatActivity.class, 5000);
	}

	/** 聊天列表 */
	static ListView list(RtxChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
	}

	/** 聊天列表中含 text 的最后一行 (屏幕上的视图), 没有则 null */
	static View row(RtxChatActivity chat, String text) {
		return row(list(chat), text);
	}

	static View row(ListView lv, String text) {
		// Scans from the last child to the first, so the lowest matching row wins. Only views
		// currently laid out are checked, not every adapter item.
		for (int i = lv.getChildCount() - 1; i >= 0; i--) {
			if (AppHost.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** 另一用户 (显示名 name) 像应用一样发来的一对一消息, 任意消息体与子类型 (0 文字/图片, 1 语音) */
	static DataPacket send(PeerClient peer, String name, String to, String body, int subType) throws IOException {
		// Builds the same frame as PeerClient.sendText, but the caller chooses the body, subtype
		// and display name. The frame is returned so tests can compare it with what the app shows.
		DataPacket dp = new DataPacket((byte) 0x28, (byte) 100, peer.id, to, body);
		dp.setName(name);
		dp.setAccType((byte) 0x11);
		dp.setSubType((byte) subType);
		dp.setRandomNum((int) (Math.random() * 100000));
		peer.send(dp);
		return dp;
	}

	/** 手指在列表上向下拉再松开 */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves to 300 and then 600, and lifts at 600, with events
		// 50 ms apart at x 100. That is a 590-pixel drag.
		int[] ys = { 10, 300, 600, 600 };
		int[] as = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < ys.length; k++) {
			MotionEvent e = MotionEvent.obtain(t, t + k * 50, as[k], 100, ys[k], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** 推进应用, 等另一用户收到下一条聊天消息 (最多 10 秒) */
	static DataPacket next(AppHost host, PeerClient peer) {
		DataPacket p = null;
		// Alternates one pump with a 100 ms wait for command 100 on the peer, so the app keeps
		// sending while the peer waits. Returns the first such frame, or null after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; p == null && System.currentTimeMillis() < end;) {
			host.pump();
			p = peer.next(100, 100);
		}
		return p;
	}
}
