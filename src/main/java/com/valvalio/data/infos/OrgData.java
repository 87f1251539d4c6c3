/*
 * Holds one level of the organization tree as a list of OrgInfo entries under a parent id, plus
 * the current user's own record. It only stores and returns these values.
 */
package com.valvalio.data.infos;

import java.io.Serializable;
import java.util.List;

/**
 * 封装一级结构树所需要的部门对象
 * 
 */
public class OrgData implements Serializable {

	private static final long serialVersionUID = -8837838106023504705L;

	private List<OrgInfo> orgList;
	private String pid;
	private UserInfo self;

	public List<OrgInfo> getOrgList() {
		return orgList;
	}

	public void setOrgList(List<OrgInfo> orgList) {
		this.orgList = orgList;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSelf(UserInfo self) {
		this.self = self;
	}

	public UserInfo getSelf() {
		return self;
	}
	
}
