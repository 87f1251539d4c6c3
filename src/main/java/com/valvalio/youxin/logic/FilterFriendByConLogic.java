/*
 * Filters the current user's friends, read from the database on each call, by a substring of the
 * name, the mobile number or the pinyin of the name.
 */
package com.valvalio.youxin.logic;

import android.app.Activity;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;

/**
 * 好友列表根据输入的条件（名字、号码、拼音）进行过滤
 */
public class FilterFriendByConLogic {

	private UserInfoDao mDao;

	public FilterFriendByConLogic(Activity activity) {
		mDao = UserInfoDao.getDBProxy(activity);
	}

	/**
	 * 获取符合条件的好友
	 * @param condition 用户输入的条件
	 * @return 条件为空时返回null
	 */
	public ArrayList<UserInfo> getSearchUser(String condition) {
		if (condition == null || condition.equals("")) {
			return null;
		}
		ArrayList<UserInfo> res = new ArrayList<UserInfo>();
		String con = condition.toLowerCase();
		// As a side effect, each friend's sortKey is overwritten with the name's pinyin. The name
		// and mobile are matched case-sensitively against the raw input, while the pinyin match
		// lowercases both sides, so the input "ZHANG" matches the pinyin "zhangsan".
		for (UserInfo u : mDao.findFriend(DataApplication.self.getId())) {
			String name = u.getName();
			String mobile = u.getMobile();
			String sk = name == null ? null : CommonUtil.toSpell(name);
			u.setSortKey(sk);
			if ((name != null && name.contains(condition))
					|| (mobile != null && mobile.contains(condition))
					|| (sk != null && sk.toLowerCase().contains(con))) {
				res.add(u);
			}
		}
		return res;
	}
}
