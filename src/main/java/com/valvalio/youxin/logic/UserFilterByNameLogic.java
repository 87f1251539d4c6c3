/*
 * Filters the members currently held by a member-list adapter by name or by their stored sort key,
 * without changing the adapter.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.widget.MemListView;

import java.util.ArrayList;

/**
 * 成员列表根据输入的名字进行过滤
 */
public class UserFilterByNameLogic {

	private MemListView.MemListAdapter mAdapter;

	public UserFilterByNameLogic(MemListView.MemListAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * 获取名字或拼音符合条件的用户
	 * @param condition 用户输入的条件
	 * @return 条件为空时返回null
	 */
	public ArrayList<UserInfo> getSearchUser(String condition) {
		if (condition == null || condition.equals("")) {
			return null;
		}
		ArrayList<UserInfo> res = new ArrayList<UserInfo>();
		String con = condition.toLowerCase();
		int c = mAdapter.getCount();
		for (int i = 0; i < c; i++) {
			UserInfo u = (UserInfo) mAdapter.getItem(i);
			if (u == null)
				continue;
			String name = u.getName();
			String sk = u.getSortKey();
			// The name match is case-sensitive on the raw input, while the sort-key match
			// lowercases both sides; null items are skipped.
			if ((name != null && name.contains(condition))
					|| (sk != null && sk.toLowerCase().contains(con))) {
				res.add(u);
			}
		}
		return res;
	}
}
