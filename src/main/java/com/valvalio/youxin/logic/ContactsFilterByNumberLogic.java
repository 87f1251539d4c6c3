/*
 * Filters the users in a contacts list adapter by typed text, matching name, mobile number or sort
 * key. When a digits-only query matches nobody, it falls back to a made-up contact.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.ContactsListView;

import java.util.ArrayList;

/**
 * 同事列表根据输入的条件进行过滤 
 */
public class ContactsFilterByNumberLogic {

	/**
	 * adapter
	 */
	private ContactsListView.ContactsListAdapter mAdapter;

	/**
	 * 构造
	 * @param adapter
	 */
	public ContactsFilterByNumberLogic(ContactsListView.ContactsListAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * 获取符合条件的用户 
	 * @param condition 用户输入的条件
	 * @return 
	 */
	public ArrayList<UserInfo> getSearchUser(String condition) {
		// A null or empty condition returns null, not an empty list.
		ArrayList<UserInfo> res = null;
		if (condition == null || condition.equals("")) {
			return res;
		}
		int c = mAdapter.getCount();
		res = new ArrayList<UserInfo>();
		for (int i = 0; i < c; i++) {
			UserInfo u = (UserInfo) mAdapter.getItem(i);
			if (u == null)
				continue;
			String name = u.getName();
			String sk = u.getSortKey();
			// Checks stop at the first hit, so each user is added once. Name and mobile compare
			// case-sensitively, the sort key case-insensitively.
			if (name != null && name.contains(condition)) {
				res.add(u);
			}
			else {
				String mobile = u.getMobile();
				if (mobile != null && mobile.contains(condition)) {
					res.add(u);
				}
				else {
					if (sk != null && sk.toLowerCase().contains(condition.toLowerCase())) {
						res.add(u);
					}
				}
			}
		}
		// If "13800" matches nobody, the result is one user whose id, name and mobile are all
		// "13800". If "abc" matches nobody, an empty list is returned.
		if (res.size() == 0 && condition.matches("\\d+")) {
			/**
			 * 结果为空，则新构造一个userinfo，便可以按号码打电话了
			 */
			UserInfo info = new UserInfo();
			info.setId(condition);
			info.setName(condition);
			info.setMobile(condition);
			info.setSortKey(CommonUtil.toSpell(condition));
			res.add(info);
		}
		return res;
	}
}
