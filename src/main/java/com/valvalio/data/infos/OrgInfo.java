/*
 * Wraps either a department or a user as one entry of the organization tree, and type decides
 * which side callers read. Both wrapped objects are created up front, so the delegating getters
 * and setters have objects to work on unless they are replaced with null. Entries sort by their
 * index string.
 */
package com.valvalio.data.infos;

import java.io.Serializable;

public class OrgInfo implements Cloneable, Serializable, Comparable<OrgInfo> {
	private static final long serialVersionUID = 1L;
	/**
	 * type 0:dept 1:user
	 */
	private int type = -1;
	
	/**
	 * Both objects exist from the start, so setDeptId or setUserName work on a fresh entry.
	 */
	private Dept dept=new Dept();
	private UserInfo user=new UserInfo();
	private String index="";

	/**
	 * type: dept0:user1 该字段在处理新老库不同步时用来获取比对到了哪个时间
	 */
	private String opttime = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDeptId() {
		return dept.getId();
	}

	public void setDeptId(String deptId) {
		dept.setId(deptId);
	}

	public String getOwnerDeptId(){
		// Type 0 returns the department's parent id. Any other type, including the unset -1,
		// returns the user's department id.
		return type == 0 ? dept.getPid() : user.getDeptId();
	}
	
	public String getOwnerDeptName(){
		return type == 0 ? "" : user.getDeptName();
	}
	
	public void setParentDeptId(String pid) {
		dept.setPid(pid);
	}
	
	public String getDeptName() {
		return dept.getName();
	}

	public void setDeptName(String deptName) {
		dept.setName(deptName);
	}

	public String getUserId() {
		return user.getId();
	}

	public void setUserId(String userId) {
		user.setId(userId);
	}

	public String getUserName() {
		return user.getName();
	}

	public void setUserName(String userName) {
		user.setName(userName);
	}

	public boolean getUserOnline() {
		return user.isOnline();
	}

	public void setUserOnline(boolean online) {
		user.setOnline(online);
	}

	public Dept getDeptInfo() {
		return dept;
	}

	public void setDeptInfo(Dept dept) {
		this.dept = dept;
	}

	public UserInfo getUserInfo() {
		return user;
	}

	public void setUserInfo(UserInfo user) {
		this.user = user;
	}

	public String getOpttime() {
		return opttime;
	}

	public void setOpttime(String opttime) {
		this.opttime = opttime;
	}
	
	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public int compareTo(OrgInfo another) {
		// Comparison is plain string order, so an index of 10 sorts before 9.
		return this.getIndex().compareTo(another.getIndex());
	}
	
}
