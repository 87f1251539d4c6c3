/*
 * Holds one chat message with its sender, receiver, time and flags, and keeps a parsed form of its
 * text in coreInfos. The full constructor and each setMsg call run MsgParseLogic.parse over msg,
 * so the list follows the text. Identity for equals and hashCode rests on msgType, randomNum,
 * sendId and time, while compareTo orders messages by their parsed time. MessageSaver builds
 * instances for outgoing text and queues them for the database.
 */
package com.valvalio.data.trans;

import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.youxin.logic.MsgParseLogic;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageInfo implements Serializable,Cloneable, Comparable<MessageInfo> {

	private static final long serialVersionUID = 1L;
	protected String sendId;
	protected String receiveID;
	protected String msg = "";
	protected String time;
	protected String sendName;
	protected String receiveName;
	/**
	 * MessageSaver.saveMSM sets this to "1" on the messages it builds.
	 */
	protected String msgBodyType = "0";// 用于消息内容的类型
	
	protected int msgType = MessageType.TYPE_USER;// 消息类型，用户消息，群消息
	protected int msgId;
	protected String uin;
	private byte subType = (byte) 0;
	protected String selfUin;
	/**
	 * One of the four fields equals and hashCode compare, so two messages with the same sender,
	 * time and type differ only through it.
	 */
	protected int randomNum;
	protected int sysType;
	protected boolean isread;
	protected boolean issend;
	protected int sendHeadid;
	protected int viewType;

	/**
	 * Stays 0 until a download is marked; the setters below set it to 1 while downloading and 2
	 * when complete, and the checks test those values.
	 */
	protected int fileDonwloadStatus=0;// 文件下载的状态
	
	protected boolean selfInfo;
	protected String sysUid = "";
	protected String sysGid = "";
	
	public MessageInfo() {

	}

	/**
	 * Marks the message as read and parses msg into coreInfos before returning, so getCoreInfo
	 * needs no later parse.
	 */
	public MessageInfo(String sendId, String sendName, String receiveID,
			String receiveName, String msg, String time, String selfUin,
			boolean issend, byte subType) {
		super();
		this.sendId = sendId;
		this.sendName = sendName;
		this.receiveID = receiveID;
		this.receiveName = receiveName;
		this.msg = msg;
		this.time = time;
		this.selfUin = selfUin;
		this.isread = true;
		this.issend = issend;
		this.subType = subType;
		fillCoreInfos();
	}

	public String getSysUid() {
		return sysUid;
	}

	public void setSysUid(String sysUid) {
		this.sysUid = sysUid;
	}

	public String getSysGid() {
		return sysGid;
	}

	public void setSysGid(String sysGid) {
		this.sysGid = sysGid;
	}

	public boolean isSelfInfo() {
		return selfInfo;
	}

	public void setSelfInfo(boolean selfInfo) {
		this.selfInfo = selfInfo;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getReceiveID() {
		return receiveID;
	}

	public void setReceiveID(String receiveID) {
		this.receiveID = receiveID;
	}

	public String getMsg() {
		return msg;
	}
	/**
	 * Reparses on each call, so the parsed items match the text set here.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		fillCoreInfos();
	}

	/**
	 * String.replace swaps every literal occurrence of a with b, then goes through setMsg so the
	 * parsed content is rebuilt.
	 */
	public void replace(String a, String b){
		this.setMsg(this.msg.replace(a, b));
	}
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public String getSelfUin() {
		return selfUin;
	}

	public void setSelfUin(String selfUin) {
		this.selfUin = selfUin;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public byte getSubType() {
		return subType;
	}

	public void setSubType(byte subType) {
		this.subType = subType;
	}

	/**
	 * Parses both times with the pattern yyyy-MM-dd HH:mm:ss and compares the resulting Dates. If
	 * either time is null or empty the result is 0; if either fails to parse, its stack trace is
	 * printed and the result is also 0, so such messages sort as equal to any other. For example,
	 * 10:05:00 against 10:04:59 on the same day gives a positive value.
	 */
	@Override
	public int compareTo(MessageInfo mInfo) {
		int value = 0;
		if (this.getTime() != null && !"".equals(this.getTime())
				&& mInfo.getTime() != null && !"".equals(mInfo.getTime())) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date td = null, fd = null;
			try {
				td = sdf.parse(this.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				fd = sdf.parse(mInfo.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (td != null && fd != null) {
				value = td.compareTo(fd);
			}
		}
		return value;
	}

	public int getSendHeadid() {
		return sendHeadid;
	}

	public void setSendHeadid(int sendHeadid) {
		this.sendHeadid = sendHeadid;
	}

	public boolean isIssend() {
		return issend;
	}

	public void setIssend(boolean issend) {
		this.issend = issend;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public int getRandomNum() {
		return randomNum;
	}

	public void setRandomNum(int randomNum) {
		this.randomNum = randomNum;
	}

	/**
	 * Hashes the same four fields equals compares, with a null sendId or time counting as 0, so
	 * equal messages share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + msgType;
		result = prime * result + randomNum;
		result = prime * result + ((sendId == null) ? 0 : sendId.hashCode());
		result = prime * result + ((time != null) ? time.hashCode() : 0);
		return result;
	}

	/**
	 * Requires the exact same runtime class, then matches msgType, randomNum, sendId and time,
	 * where two nulls count as equal; text, names and flags are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MessageInfo other = (MessageInfo) obj;
		if (msgType != other.msgType)
			return false;
		if (randomNum != other.randomNum)
			return false;
		if (sendId == null) {
			if (other.sendId != null){
				return false;
			}
		} else if (!sendId.equals(other.sendId)){
			return false;
		}
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time)){
			return false;
		}
		return true;
	}

	/**
	 * Shallow copy, except that the clone gets its own coreInfos list, so setMsg on one object
	 * leaves the other's parsed content alone.
	 */
	@Override
	public MessageInfo clone() throws CloneNotSupportedException {
		MessageInfo copy = (MessageInfo) super.clone();
		if (coreInfos != null) {
			copy.coreInfos = new ArrayList<MsgCoreInfo>(coreInfos);
		}
		return copy;
	}

	public String getMsgBodyType() {
		return msgBodyType;
	}

	public void setMsgBodyType(String msgBodyType) {
		this.msgBodyType = msgBodyType;
	}

	public int getSysType() {
		return sysType;
	}

	public void setSysType(int sysType) {
		this.sysType = sysType;
	}
	public int getViewType(){
		return viewType;
	}
	public void setViewType(int type){
		viewType = type;
	}

	/**
	 * 图片和语音的状态一样
	 * */
	public boolean isVoiceOrPicDownloading(){
		return this.fileDonwloadStatus==1;
	}
	/**
	 * 图片和语音的状态一样
	 * */
	public boolean isVoiceOrPicDownloaded(){
		return this.fileDonwloadStatus==2;
	}
	/**
	 * 图片和语音的状态一样
	 * */
	public void setVoiceOrPicDownloading(){
		fileDonwloadStatus = 1;
	}
	/**
	 * 图片和语音的状态一样
	 * */
	public void setVoiceOrPicDownloadComplete(){
		fileDonwloadStatus=2;
	}
	
	@Override
	public String toString() {
		return "sendId:"+this.sendId + "time:"+this.time + "msg:" + this.msg;
	}

	/**
	 * Parsed items of msg; null until fillCoreInfos first runs from the full constructor, setMsg
	 * or getCoreInfo.
	 */
	protected ArrayList<MsgCoreInfo> coreInfos;

	/**
	 * Keeps the existing list and clears it first, so a reparse starts from an empty list instead
	 * of keeping items from the previous text.
	 */
	private void fillCoreInfos() {

		if (coreInfos == null) {
			coreInfos = new ArrayList<MsgCoreInfo>();
		}

		coreInfos.clear();
		MsgParseLogic.parse(this.msg, coreInfos);

	}

	/**
	 * Parses on first use for objects built with the no-argument constructor whose text was never
	 * set through setMsg; the live list is returned, not a copy.
	 */
	public ArrayList<MsgCoreInfo> getCoreInfo() {
		if(this.coreInfos==null){
			fillCoreInfos();
		}
		return coreInfos;
	}

}
