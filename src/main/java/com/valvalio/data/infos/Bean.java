/*
 * Holds the shared fields of a contact or conversation entry, including unread and urgent message
 * counters, and is the parent of Group. Fields are public and can also be reached through getters
 * and setters. Strings start as empty text and counters start at zero, so a fresh instance never
 * returns null from its string getters.
 */
package com.valvalio.data.infos;

import java.io.Serializable;

/**
 *联系人抽象父类
 */
public class Bean  implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * id（现为用户当前字符串所对应的索引）
	 */
	public String id = "";
	/**
	 * 头像
	 */
	protected int headID;
	/**
	 * 联系人名字
	 */
	public String name = "";
	/**
	 * 最后通信时间
	 */
	public String time = "";
	/**
	 * 最后聊天记录
	 */
	public String last_msg = "";
	/**
	 * 消息子类型（0：普通，1：短信助手，2：工作通知，3：系统消息）只针对单人BEAN
	 */
	public byte msgSubType = 0;
	/**
	 * 接收消息数
	 */
	public int receiveMsgNo = 0;
	/**
	 * 
	 *     0-其它;1-个人(单人)；
	 *2-群组(群聊)；
	 *3-临时群(讨论组)；
	 *4-（本部）
	 *5-（部门）
	 */
	public int type = 0;
	/**
	 * 紧急消息数
	 */
	public int urgencyMsgNo = 0;
	
	public int getUrgencyMsgNo() {
		return urgencyMsgNo;
	}
	public void setUrgencyMsgNo(int urgencyMsgNo) {
		this.urgencyMsgNo = urgencyMsgNo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getHeadID() {
		return headID;
	}
	public void setHeadID(int headID) {
		this.headID = headID;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Adds one to the unread count. setReceiveMsgNo(0) sets it back to zero.
	 */
	public void receiveMsgNoPP(){
		receiveMsgNo++;
	}
	public int getReceiveMsgNo() {
		return receiveMsgNo;
	}
	public void setReceiveMsgNo(int receiveMsgNo) {
		this.receiveMsgNo = receiveMsgNo;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getLast_msg() {
		return last_msg;
	}
	public void setLast_msg(String last_msg) {
		this.last_msg = last_msg;
	}
	public byte getMsgSubType() {
		return msgSubType;
	}
	public void setMsgSubType(byte msgSubType) {
		this.msgSubType = msgSubType;
	}
}
