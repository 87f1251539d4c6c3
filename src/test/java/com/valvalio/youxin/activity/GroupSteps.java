/*
 * Shared steps for group tests. contacts() switches the main screen to the contacts tab and reads
 * its private Contacts object by reflection. open() uses that object to find and click a group or
 * discussion by name. next() waits for a frame on a peer while pumping the app, and chatItems()
 * reads the messages behind a chat list.
 */
package com.valvalio.youxin.activity;

import java.lang.reflect.Field;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.valvalio.data.infos.Group;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.scroll.content.Contacts;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

/** 群组测试的共用步骤: 主界面联系人页, 点开群或讨论组 */
class GroupSteps {

	static Contacts contacts(RtxActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		try {
			Field f = RtxActivity.class.getDeclaredField("content_contacts");
			f.setAccessible(true);
			return (Contacts) f.get(main);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 在联系人的群组 (或讨论组) 页中点名称为 name 的一项 */
	static void open(AppHost host, RtxActivity main, final String name, boolean disc) {
		Contacts c = contacts(main);
		main.findViewById(disc ? R.id.tab_discussion : R.id.tab_group).performClick();
		// disc chooses the discussion sub-tab and its list; otherwise the group sub-tab and list
		// are used.
		final ListView lv = ((PullToRefreshListView) (disc ? c.getDiscussion() : c.getGroup()).getView()
				.findViewById(R.id.pullrefershlistview)).getRefreshableView();
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return pos(lv.getAdapter(), name) > 0;
			}
		}, 10000);
		// p is an adapter index of a Group whose name matches exactly. -1 means no such item
		// appeared within 10 seconds.
		int p = pos(lv.getAdapter(), name);
		if (p < 0) {
			throw new AssertionError(name + " not in the list");
		}
		// No row view is passed; the listener gets only position p.
		lv.performItemClick(null, p, 0);
	}

	/** 等对方收到某命令的帧, 其间推进应用的主线程 */
	static DataPacket next(AppHost host, final PeerClient p, final int cmd, long ms) {
		// The one-element array lets the anonymous Cond keep the frame it found. Once a frame is
		// found it is not polled again, so a later frame cannot replace it. Each check polls for
		// 20 ms, and the method returns null on timeout.
		final DataPacket[] r = new DataPacket[1];
		host.until(new AppHost.Cond() {
			public boolean ok() {
				if (r[0] == null) {
					r[0] = p.next(cmd, 20);
				}
				return r[0] != null;
			}
		}, ms);
		return r[0];
	}

	/** 聊天列表中的消息 */
	static java.util.List<com.valvalio.data.trans.MessageInfo> chatItems(PullToRefreshListView pl) {
		// The chat list's adapter is a HeaderViewListAdapter wrapping a ChatBaseAdapter; any other
		// adapter makes a cast throw ClassCastException.
		return ((com.valvalio.custom.adapter.ChatBaseAdapter) ((android.widget.HeaderViewListAdapter) pl.getRefreshableView()
				.getAdapter()).getWrappedAdapter()).getList();
	}

	private static int pos(ListAdapter a, String name) {
		// The first matching Group wins. Items of other types are skipped.
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof Group && name.equals(((Group) o).getName())) {
				return i;
			}
		}
		return -1;
	}
}
