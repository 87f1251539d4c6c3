/*
 * Opens a group card as lisi and adds one member from each of four sources: friends, the
 * organisation tree, another group's members, and a network search. It then confirms and checks
 * that the admin member list holds all four names. Every selection goes through pick, which waits
 * for a visible list with the given id to contain a row with the text, then clicks that row.
 * visibleList does the lookup depth-first, skipping hidden subtrees. After each source, one back
 * press per level drilled into returns to the source menu before the next source is chosen.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J32 添加群成员: 从好友, 组织, 其他群的成员和网络搜索中选人, 确认后服务器把他们加入群 */
@RunWith(RobolectricTestRunner.class)
public class J32AddMembersTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void addFromEverySource() throws Exception {
		host = new AppHost("lisi", "123456");
		host.launch();
		RtxActivity main = host.waitFor(RtxActivity.class, 20000);
		GroupSteps.open(host, main, "兴趣小组", false);
		host.waitFor(RtxGroupActivity.class, 5000).findViewById(R.id.ivTitleBtnRightText).performClick();
		host.waitFor(RtxGroupCardActivity.class, 5000).findViewById(R.id.custom_title_bar_normal_right_container)
				.performClick();
		AddDisOrGpMemberActivity add = host.waitFor(AddDisOrGpMemberActivity.class, 5000);
		// Every source's list is shown inside content_view, so pick searches there and not the
		// whole window.
		ViewGroup panels = (ViewGroup) add.findViewById(R.id.content_view);
		// 我的好友
		add.findViewById(R.id.add_mem_from_friend).performClick();
		pick(panels, R.id.list_view, "张三");
		// Friends needed one pick, so one back press; the organisation tree below takes three
		// picks and three backs, and the group source two of each.
		add.onBackPressed();
		// 组织: 总公司 > 市场部 > 赵六
		add.findViewById(R.id.add_mem_from_ogz).performClick();
		pick(panels, R.id.pullrefershlistview, "总公司");
		pick(panels, R.id.pullrefershlistview, "市场部");
		pick(panels, R.id.pullrefershlistview, "赵六");
		add.onBackPressed();
		add.onBackPressed();
		add.onBackPressed();
		// 群组: 项目群的成员王五
		add.findViewById(R.id.add_mem_from_gp).performClick();
		pick(panels, R.id.pullrefershlistview, "项目群");
		pick(panels, R.id.list_view, "王五");
		add.onBackPressed();
		add.onBackPressed();
		// 网络搜索
		add.findViewById(R.id.search_text).performClick();
		// The search bar is added outside content_view, so the decor view is searched instead.
		final View root = add.getWindow().getDecorView();
		// The result is not asserted; the next line fails on its own if the button never appeared.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				return root.findViewById(R.id.search_btn) != null;
			}
		}, 5000);
		((EditText) ((View) root.findViewById(R.id.search_btn).getParent()).findViewById(R.id.search_text)).setText("team");
		root.findViewById(R.id.search_btn).performClick();
		pick((ViewGroup) root, R.id.result_list_view, "团队账号");
		add.findViewById(R.id.confirm).performClick();
		assertTrue(host.toasted("添加成员成功", 10000));
		// 群名片的成员列表中有了新成员
		host.waitFor(RtxGroupCardActivity.class, 5000).findViewById(R.id.a_troop_label_gp_mems_layout).performClick();
		final View mems = host.waitFor(RtxGrouperListForAdminActivity.class, 5000).findViewById(R.id.chat_list);
		// All four names must show at once, so a member missing from any single source fails the
		// test.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				String t = AppHost.texts(mems);
				return t.contains("张三") && t.contains("王五") && t.contains("赵六") && t.contains("团队账号");
			}
		}, 10000));
	}

	/** 在 parent 中 id 为 listId 的可见列表里点文字含 text 的一项 */
	private void pick(final ViewGroup parent, final int listId, final String text) {
		// The anonymous Cond can only capture final locals, so these one-element arrays carry the
		// found position and list back out.
		final int[] pos = { -1 };
		final ListView[] lv = new ListView[1];
		// The result is ignored here; failure is reported below, where pos still holds -1.
		host.until(new AppHost.Cond() {
			public boolean ok() {
				lv[0] = visibleList(parent, listId);
				if (lv[0] == null) {
					return false;
				}
				for (int i = 0; i < lv[0].getAdapter().getCount(); i++) {
					// getView builds a fresh row for every position, so rows not on screen are
					// matched by their text too.
					if (AppHost.texts(lv[0].getAdapter().getView(i, null, lv[0])).contains(text)) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 10000);
		if (pos[0] < 0) {
			// The message shows the list's whole text, or null when no visible list with that id
			// was found.
			throw new AssertionError(text + " not in " + (lv[0] == null ? null : AppHost.texts(lv[0])));
		}
		lv[0].performItemClick(null, pos[0], 0);
		host.pump();
	}

	/**
	 * Any view that is not VISIBLE ends the search of its subtree, so a hidden panel's list with
	 * the same id is never returned.
	 */
	private static ListView visibleList(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id && v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are visited from last to first, so when two visible lists share the id, the
			// later sibling wins.
			for (int k = g.getChildCount() - 1; k >= 0; k--) {
				ListView r = visibleList(g.getChildAt(k), id);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
