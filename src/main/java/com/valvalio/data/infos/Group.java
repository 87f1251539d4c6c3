/*
 * Describes a chat group or discussion group: its members, its messages and its settings, on top
 * of the Bean fields. Constructors given only an id, or an id, name and notice, derive the
 * temporary flag and the Bean type from the id's first letter; the others leave these to the
 * caller. Member and message lists are returned as they are stored, and getGroupers sorts the
 * member list in place on each call.
 */
package com.valvalio.data.infos;

import com.valvalio.data.trans.MessageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 群组或讨论组
 */
public class Group extends Bean  implements Serializable,Cloneable{
	private static final long serialVersionUID = 1L;
	/**
	 * 成员信息
	 */
	private ArrayList<UserInfo> groupers;
	/**
	 * 消息集合
	 */
	protected ArrayList<MessageInfo> messageInfos;
	/**
	 * 群组所有者
	 */
	protected String role = "0";
	/**
	 * 群邀请背景
	 */
	private String info;
	/**
	 * 群公告
	 */
	private String notice = "欢迎加入讨论!";
	/**
	 * 是否为临时群
	 */
	private boolean isTemp = false;
	/**
	 * 群主
	 */
	private String adminId = "";
	/**
	 * 群主名字
	 */
	private String adminName = "";
	/**
	 * 群成员个数
	 */
	private String grouperNum = "0";
	
	/**
	 * The default constructor leaves id empty and type at 0, and only creates the two empty lists.
	 */
	public Group() {
		groupers = new ArrayList<UserInfo>();
		messageInfos = new ArrayList<MessageInfo>();
	}
	
	/**
	 * 构造函数
	 * @param id: groupId
	 */
	public Group(String id) {
		// An id starting with D, e.g. D1024, gives isTemp true and type 3; any other id, e.g.
		// G1024, gives type 2. A null id throws a NullPointerException here.
		this.id = id;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
		if(id.startsWith("D")){
			//若为以D开通的群，则视为临时群
			this.isTemp = true;
			this.type = 3;
		}else{
			this.isTemp = false;
			this.type = 2;
		}
	}
	
	/**
	 * 构造函数
	 * @param id: groupId
	 * @param name:groupName
	 * @param groupNotice:groupNotice
	 */
	public Group(String id,String name,String groupNotice){
		this.id = id;
		this.name = name;
		this.notice = groupNotice;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
		if(id.startsWith("D")){
			//若为以D开通的群，则视为临时群
			this.isTemp = true;
			this.type = 3;
		}else{
			this.isTemp = false;
			this.type = 2;
		}
	}
	
	/**
	 * 构造函数
	 * @param name:groupName
	 * @param notice:groupNotice
	 */
	public Group(String name,String notice){
		// No id is set, so id stays empty and type stays 0 from Bean.
		this.name = name;
		this.notice = notice;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
	}
	
	public Group(String id,String name,String groupNotice, String info, boolean isTemp){
		this.id = id;
		this.name = name;
		this.notice = groupNotice;
		this.info = info;
		// The temporary flag is taken as given and type is not derived, so type stays 0.
		this.isTemp = isTemp;
		messageInfos = new ArrayList<MessageInfo>();
		groupers = new ArrayList<UserInfo>();
	}

	/**
	 * Appends to the current list, which setMessageInfos may have replaced.
	 */
	public void addMessageInfo(MessageInfo messageInfo) {
		messageInfos.add(messageInfo);
	}

	public ArrayList<MessageInfo> getMessageInfos() {
		return messageInfos;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setMessageInfos(ArrayList<MessageInfo> messageInfos) {
		this.messageInfos = messageInfos;
	}

	public ArrayList<UserInfo> getGroupers() {
		// Sorting uses UserInfo's natural order and reorders the stored list itself, so anyone
		// holding the list sees the new order.
		Collections.sort(groupers);
		return groupers;
	}
	/**
	 * 清空群成员信息
	 */
	public void clear(){
		// Guards against a null list left by setGroupers(null).
		if(groupers!=null)
			groupers.clear();
	}
	/**
	 * 根据用户id获取群成员信息
	 * @param uid:用户id
	 * @return UserInfo
	 */
	public UserInfo getGrouperById(String uid){
		// A linear scan that returns the first member whose id matches, or null if none does.
		for(UserInfo io : groupers){
			if(io.getId().equals(uid)){
				return io;
			}
		}
		return null;
	}

	public void setGroupers(ArrayList<UserInfo> groupers) {
		this.groupers = groupers;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getGrouperNum() {
		return grouperNum;
	}

	/**
	 * The count is stored as text and is not updated from groupers.
	 */
	public void setGrouperNum(String grouperNum) {
		this.grouperNum = grouperNum;
	}
}
