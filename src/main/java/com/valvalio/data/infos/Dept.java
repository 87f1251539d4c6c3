/*
 * Serializable department record with its parent id and members. pid refers to another
 * department's id, so departments form a tree. index is a String, so sorting on it compares text:
 * "10" sorts before "9". opttime can be set but has no getter in this class.
 */
package com.valvalio.data.infos;

import java.io.Serializable;
import java.util.List;

/**
 * 部门
 */
public class Dept implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/** 上级部门id */
	private String pid;
	private String name;
	/** 排序序号（DEPT_LIQ） */
	private String index;
	private String opttime;
	/** 部门成员 */
	private List<UserInfo> memberList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public void setOpttime(String opttime) {
		this.opttime = opttime;
	}
	public List<UserInfo> getMemberList() {
		return memberList;
	}
	public void setMemberList(List<UserInfo> memberList) {
		this.memberList = memberList;
	}
}
