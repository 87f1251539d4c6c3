/*
 * Contact record used for the signed-in user as well as for other contacts. Besides profile fields
 * it carries presence flags, a status string, a group role and per-user limits. Instances sort by
 * sortKey, and the field defaults keep status, role and sortKey non-null from construction.
 */
package com.valvalio.data.infos;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人（用户）信息
 */
public class UserInfo extends Bean implements Comparable<UserInfo> {
	private static final long serialVersionUID = 1L;
	/** 登录名 */
	private String loginName;
	/** 密码 */
	private String pwd;
	/** 心情（签名） */
	private String mood;
	private String sex;
	/** 手机 */
	private String mobile;
	/** 办公电话 */
	private String telphone;
	private String email;
	private String birthday;
	/**
	 * A single department id and name, kept next to deptList, which can hold several.
	 */
	private String deptId;
	private String deptName;
	/** 所属多个部门 */
	private List<DeptInfo> deptList;
	/** 是否在线 */
	private boolean online;
	/** 是否已登录 */
	private boolean login;
	/** 状态标志位：A PC在线，B 手机在线，Z 注销... 不能为null */
	private String status = "";
	/** 群角色：2 创建者，1 管理员，0 成员 */
	private String role = "0";
	/** 拼音排序字段 */
	private String sortKey = "";
	/** 权限：可建群数、短信、定位、传文件大小 */
	private int lmtPerNumGp, lmtPerSms, lmtPerLbs, lmtPerSzTransfile;

	/**
	 * Sets the type field inherited from Bean to 1 for every UserInfo.
	 */
	public UserInfo() {
		type = 1;
	}

	/** 按sort_key排序 */
	@Override
	public int compareTo(UserInfo another) {
		// Comparison is String.compareTo on the sort keys, by UTF-16 code units: "Li" comes before
		// "li", and "" before any other key. A sortKey set to null on either side makes this throw
		// NullPointerException.
		return getSortKey().compareTo(another.getSortKey());
	}

	/**
	 * Serializable id and name pair; one entry of deptList for a user in several departments.
	 */
	public static class DeptInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String deptId;
		private String deptName;

		public String getDeptId() {
			return deptId;
		}
		public void setDeptId(String deptId) {
			this.deptId = deptId;
		}
		public String getDeptName() {
			return deptName;
		}
		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}
	}

	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getMood() {
		return mood;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getDeptId() {
		return deptId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public List<DeptInfo> getDeptList() {
		return deptList;
	}
	public void setDeptList(List<DeptInfo> deptList) {
		this.deptList = deptList;
	}
	/**
	 * online and login are separate flags: ConnectionWorker waits for online and clears login when
	 * a login attempt is refused.
	 */
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public boolean isLogin() {
		return login;
	}
	public void setLogin(boolean login) {
		this.login = login;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Stores the value as given with no null check, so callers must keep status non-null.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getSortKey() {
		return sortKey;
	}
	/**
	 * Stored as given; compareTo relies on this never being null.
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	/**
	 * The four limit getters return 0 until the matching setter is called.
	 */
	public int getLmtPerNumGp() {
		return lmtPerNumGp;
	}
	public void setLmtPerNumGp(int lmtPerNumGp) {
		this.lmtPerNumGp = lmtPerNumGp;
	}
	public int getLmtPerSms() {
		return lmtPerSms;
	}
	public void setLmtPerSms(int lmtPerSms) {
		this.lmtPerSms = lmtPerSms;
	}
	public int getLmtPerLbs() {
		return lmtPerLbs;
	}
	public void setLmtPerLbs(int lmtPerLbs) {
		this.lmtPerLbs = lmtPerLbs;
	}
	public int getLmtPerSzTransfile() {
		return lmtPerSzTransfile;
	}
	public void setLmtPerSzTransfile(int lmtPerSzTransfile) {
		this.lmtPerSzTransfile = lmtPerSzTransfile;
	}
}
