/*
 * Holds one level of the department tree: the departments under a parent id, a sign value and the
 * current user's own record. It is a serializable holder with no logic.
 */
package com.valvalio.data.infos;

import java.io.Serializable;
import java.util.List;

/**
 * 封装一级结构树所需要的部门对象
 * 
 */
public class DeptData implements Serializable{

	private static final long serialVersionUID = -8837838106023504705L;
	/** 部门信息集合 */
	private List<Dept> deptList;
	/** 父节点id */
	private String pid;
	private int sign;
	private UserInfo self;

	public List<Dept> getDeptList() {
		return deptList;
	}

	public void setDeptList(List<Dept> deptList) {
		this.deptList = deptList;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public UserInfo getSelf() {
		return self;
	}

	public void setSelf(UserInfo self) {
		this.self = self;
	}

}
