/*
 * Serializable wrapper that pairs a UserInfo with a separate selfId string and an integer status.
 * The status starts at 0.
 */
package com.valvalio.data.infos;

import java.io.Serializable;

public class UserInfoData implements Serializable {

	private static final long serialVersionUID = 1463168474602570089L;

	private UserInfo userInfo;
	private String selfId;
	private int status = 0;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getSelfId() {
		return selfId;
	}

	public void setSelfId(String selfId) {
		this.selfId = selfId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
