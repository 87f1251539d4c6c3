/*
 * Sorts UserInfo objects so that online users come first. Since false sorts before true, comparing
 * user2 to user1 reverses the Boolean order.
 */
package com.valvalio.data.infos;

import java.util.Comparator;

public class UserInfoSort implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		UserInfo user1 = (UserInfo) lhs;
		UserInfo user2 = (UserInfo) rhs;
		return ((Boolean) user2.isOnline()).compareTo(user1.isOnline());
	}

}
