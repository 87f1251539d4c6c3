/*
 * Keeps two static maps keyed by user id: the members already in a group or discussion, and the
 * users ticked for adding. A contact picker can test checkbox state against both. setInUsers loads
 * the existing members, addUser and remove edit the ticked set, and confirm sends the ticked ids
 * as one request. Because the maps are static, state carries over between screens until reset is
 * called.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.activity.DataApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加讨论组或组成员
 */
public class AddDisOrGpMemLogic {

	/**
	 * 记录添加的用户
	 */
	private static HashMap<String, UserInfo> mAddingMems = new HashMap<String, UserInfo>();

	/**
	 * 记录组或讨论组中的原有成员
	 */
	private static HashMap<String, UserInfo> mCurMems;

	/**
	 * 添加的集合是否为空
	 * @return 
	 */
	public static boolean isEmptyForAdding() {
		return mAddingMems == null ? true : mAddingMems.isEmpty();
	}

	/**
	 * 获取需要添加的用户
	 * @return 
	 */
	public static List<UserInfo> getAddingList() {
		List<UserInfo> res;
		if (mAddingMems == null) {
			res = null;
		}
		else {
			res = new ArrayList<UserInfo>();
			// The list follows the HashMap's key order, not the order in which users were ticked.
			Object[] k = mAddingMems.keySet().toArray();
			for (Object o : k) {
				res.add(mAddingMems.get(o));
			}
		}
		return res;
	}

	/**
	 * 点击了同事的复选框，判断用户是否在原有或者添加的集合里 
	 * @param u 
	 * @return 
	 */
	public static boolean isContain(UserInfo u) {
		// mCurMems stays null until setInUsers is first called, so before that only the ticked set
		// is checked. A null user throws.
		return (mCurMems != null && mCurMems.containsKey(u.getId()))
				|| (mAddingMems != null && mAddingMems.containsKey(u.getId()));
	}

	/**
	 * 点击了同事的复选框，判断用户是否在原有或者添加的集合里 
	 * @param id 
	 * @return 
	 */
	public static boolean isContain(String id) {
		return (mCurMems != null && mCurMems.containsKey(id))
				|| (mAddingMems != null && mAddingMems.containsKey(id));
	}

	/**
	 * 点击了同事的复选框，判断用户是否在原有集合里 
	 * @param u 
	 * @return 
	 */
	public static boolean isContainInCurrent(UserInfo u) {
		return mCurMems != null && mCurMems.containsKey(u.getId());
	}

	/**
	 * 点击了同事的复选框，判断用户是否在原有集合里 
	 * @param id 
	 * @return 
	 */
	public static boolean isContainInCurrent(String id) {
		return mCurMems != null && mCurMems.containsKey(id);
	}

	/**
	 * 点击了同事的复选框，判断用户是否在添加的集合里 
	 * @param u 
	 * @return 
	 */
	public static boolean isContainInAdding(UserInfo u) {
		return mAddingMems != null && mAddingMems.containsKey(u.getId());
	}

	/**
	 * 点击了同事的复选框，判断用户是否在添加的集合里 
	 * @param id 
	 * @return 
	 */
	public static boolean isContainInAdding(String id) {
		return mAddingMems != null && mAddingMems.containsKey(id);
	}

	/**
	 * 添加用户 
	 * @param u 
	 */
	public static void addUser(UserInfo u) {
		// Adding an id that is already present replaces the stored user, so the ticked set holds
		// at most one entry per id.
		mAddingMems.put(u.getId(), u);
	}

	/**
	 * 确定
	 * @param group 
	 * @param callBack 
	 */
	public static void confirm(Group group, AbsCallback callBack) {
		// Ticked ids a and b give "a|b", in hash iteration order. An empty set gives an empty
		// string, which is still passed on.
		String userIds = "";
		for (String key : mAddingMems.keySet())
			userIds += key + "|";
		if (userIds.length() > 0)
			userIds = userIds.substring(0, userIds.length() - 1);
		String selfId = DataApplication.self.getId();
		// Temporary groups go through the discussion-member request and others through the
		// group-member request, with identical arguments.
		if (group.isTemp()) {
			ModifyAddDiscussionMember addMember = new ModifyAddDiscussionMember();
			addMember.addContact(userIds, selfId, group.getId(), callBack, 1, -1);
		}
		else {
			ModifyAddGroupMember addMember = new ModifyAddGroupMember();
			addMember.addContact(userIds, selfId, group.getId(), callBack, 1, -1);
		}
	}

	/**
	 * 复选框取消 
	 * @param u 
	 */
	public static void remove(UserInfo u) {
		mAddingMems.remove(u.getId());
	}

	/**
	 * 复选框取消 
	 * @param id 
	 */
	public static void remove(String id) {
		mAddingMems.remove(id);
	}

	/**
	 * 原有成员保存 
	 * @param l 
	 */
	public static void setInUsers(ArrayList<UserInfo> l) {
		// Each call replaces the existing-member set. A null or empty list leaves it empty but
		// non-null.
		if (mCurMems == null)
			mCurMems = new HashMap<String, UserInfo>();
		mCurMems.clear();
		if (l != null && l.size() != 0) {
			for (UserInfo u : l) {
				mCurMems.put(u.getId(), u);
			}
		}
	}
	
	/**
	 * 重置
	 */
	public static void reset(){
		// After reset, mCurMems is empty rather than null.
		mAddingMems.clear();
		if(mCurMems != null)
			mCurMems.clear();
	}
}
