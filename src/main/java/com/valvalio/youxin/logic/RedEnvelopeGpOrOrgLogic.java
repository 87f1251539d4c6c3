/*
 * Holds, in static fields shared by every caller, the red envelope being composed: text, count,
 * amount, minimum, and the groups and organisations chosen as targets, keyed by id. Screens fill
 * these fields, call validate for a message, then call confirm, which builds one
 * CreateRedEnvelopeLogic request from the current state; reset restores the defaults. clear
 * empties only one of the two selections.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.OrgInfo;
import com.valvalio.youxin.activity.DataApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedEnvelopeGpOrOrgLogic {
	/**
	 * Keying by id means that adding the same group or organisation twice keeps one entry, the
	 * later one.
	 */
	private static HashMap<String, Group> mAddingGroup = new HashMap<String, Group>();
	private static HashMap<String, OrgInfo> mAddingOrg = new HashMap<String, OrgInfo>();
	/**
	 * These values stay strings because confirm passes them to create unchanged; min starts at
	 * "1".
	 */
	public static String CONTENT = "";
	public static String number = "";
	public static String money = "";
	public static String min = "1";

	public static boolean isEmptyForAdding() {
		return mAddingGroup == null ? true : mAddingGroup.isEmpty();
	}

	/**
	 * The list follows HashMap key order, not the order in which groups were added.
	 */
	public static List<Group> getAddingList() {
		List<Group> res = null;
		if (mAddingGroup == null) {
			res = null;
		} else {
			res = new ArrayList<Group>();
			Object[] k = mAddingGroup.keySet().toArray();
			for (Object o : k) {
				res.add(mAddingGroup.get(o));
			}
		}
		return res;
	}

	public static void addGroup(Group group) {
		mAddingGroup.put(group.getId(), group);
	}

	public static void addOrg(OrgInfo org) {
		mAddingOrg.put(org.getDeptId(), org);
	}

	public static boolean isContainGroup(Group group) {
		return mAddingGroup.containsKey(group.getId());
	}

	public static boolean isContainOrg(OrgInfo org) {
		return mAddingOrg.containsKey(org.getDeptId());
	}

	/**
	 * Returns null when the envelope is valid, otherwise the first message that applies: amount,
	 * count, a count larger than the amount, then an empty selection.
	 */
	public static String validate() {
		String s = null;
		if ("".equals(money) || money == null) {
			s = "请输入红包金额";
		} else if ("".equals(number) || number == null) {
			s = "请输入红包数量";
		} else {
			int m = Integer.parseInt(money);
			int n = Integer.parseInt(number);
			if (n == 0) {
				s = "请输入红包数量";
			} else if (m == 0) {
				s = "请输入红包金额";
			} else if (n > m) {
				s = "金额不能小于红包数量";
			} else if (mAddingGroup != null && mAddingGroup.size() == 0
					&& mAddingOrg != null && mAddingOrg.size() == 0) {
				s = "请选择组织或群组";
			}
		}

		return s;
	}

	/**
	 * Groups take precedence: if any group is selected, the selected organisations are ignored and
	 * type "G" is sent; otherwise the organisation ids go with type "D". Callback ids are always 1
	 * for success and -1 for failure.
	 */
	public static void confirm(AbsCallback callBack) {
		if (mAddingGroup.size() != 0) {
			String userIds = "";
			for (String key : mAddingGroup.keySet()) {
				userIds = userIds + key + "|";
			}
			// Ids are joined with "|" and the trailing bar is cut, so keys a and b give "a|b".
			if (userIds.length() > 0) {
				userIds = userIds.substring(0, userIds.length() - 1);
			}
			String selfId = DataApplication.self.getId();
			CreateRedEnvelopeLogic createLogic = new CreateRedEnvelopeLogic();
			createLogic.create(selfId, "G", userIds, CONTENT, number, money,
					min, callBack, 1, -1);
			return;
		} else {
			String userIds = "";
			for (String key : mAddingOrg.keySet()) {
				userIds = userIds + key + "|";
			}
			if (userIds.length() > 0) {
				userIds = userIds.substring(0, userIds.length() - 1);
			}
			String selfId = DataApplication.self.getId();
			CreateRedEnvelopeLogic createLogic = new CreateRedEnvelopeLogic();
			createLogic.create(selfId, "D", userIds, CONTENT, number, money,
					min, callBack, 1, -1);
		}
	}

	public static void remove(Group group) {
		mAddingGroup.remove(group.getId());
	}

	public static void remove(OrgInfo org) {
		mAddingOrg.remove(org.getDeptId());
	}

	public static void reset() {
		CONTENT = "";
		number = "";
		money = "";
		min = "1";
		mAddingGroup.clear();
		mAddingOrg.clear();
	}

	/**
	 * Type 0 clears the groups; any other value clears the organisations.
	 */
	public static void clear(int type) {
		if (type == 0) {
			mAddingGroup.clear();
		} else {
			mAddingOrg.clear();
		}
	}
}
