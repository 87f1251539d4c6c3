/*
 * Runs a background thread that drains a queue of MessageInfo and UserInfo objects into
 * DatabaseManager. Each MessageInfo is passed to insertHistory and then to insertNear2 with a
 * count taken from DataApplication.near_list. Each UserInfo goes to updateNearUserInfo under the
 * signed-in user's id. Producers call saveMSM or addPacket from any thread, and each add notifies
 * the waiting worker.
 */
package com.valvalio.data.trans;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DatabaseManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息队列，等待刷新到数据库中 
 */
public class MessageSaver extends Thread {
	protected Queue<Object> dbMsgQueue;
	public MessageSaver () {
		dbMsgQueue = new ConcurrentLinkedQueue<Object>();
	}
	/**
	 * Builds a message from selfInfo to info, stamped with the current time, marked as sent and
	 * self-authored, with a fresh random number so equals can tell it apart from other messages
	 * sent in the same second.
	 */
	public void saveMSM(final UserInfo selfInfo, UserInfo info, String msg) {

		final MessageInfo messageInfo = new MessageInfo(selfInfo.getId(),
				selfInfo.getName(), info.getId(), info.getName(), msg,
				RtxBaseActivity.getTime(), selfInfo.getId(), true,
				(byte) 0);
		messageInfo.setSelfInfo(true);// 个人消息
		messageInfo.setUin(info.getId());
		messageInfo.setSendHeadid(selfInfo.getHeadID());
		messageInfo.setMsgBodyType("1");
		messageInfo.setRandomNum(CommonUtil.createRandom());
		
		addPacket(messageInfo);
	}
	public void addPacket(MessageInfo sdp){
		dbMsgQueue.add(sdp);
		wakeUp();
	}

	public void addPacket(UserInfo userInfo){
		dbMsgQueue.add(userInfo);
		wakeUp();
	}
	
	/**
	 * Synchronized because notify needs the monitor. run checks the queue under the same monitor,
	 * so a packet added just after that check still wakes it.
	 */
	protected synchronized void wakeUp() {
		notify();
	}
	
	/**
	 * Peeks rather than polls, so the item stays at the head while it is written. It is removed
	 * afterwards whether or not the database calls threw, because those exceptions are caught
	 * inside.
	 */
	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					if (dbMsgQueue.size() <= 0) {
						this.wait();
					}
				}

				Object object = dbMsgQueue.peek();
				if (object != null){
					if(object instanceof MessageInfo){
						MessageInfo info = (MessageInfo) object;
						try {
							//群组sendid为发送者的id,而receiveid为群
							//个人sendid为发送者id,而receiveid为对方id
							
							DatabaseManager.getInstance().insertHistory(info);
							int num = 0;
								// Group and discussion messages look up their near_list entry by
								// receiveID, which holds the group. A received personal message
								// uses sendId. A personal message sent by this user keeps num at
								// 0. A match needs both the same type and the same id, and its
								// receiveMsgNo is passed to insertNear2.
								if (info.getMsgType()==MessageType.TYPE_GROUP ||info.getMsgType()==MessageType.TYPE_DISCUSSION) {//群组消息
									String tmpStr = info.receiveID;
									int i = 0;
									for (Bean tmpBean : DataApplication.near_list) {
										System.out.println(tmpBean.id);

											
											if (info.getMsgType() == tmpBean
													.getType()
													&& tmpStr.equals(tmpBean.id)) {
												num = tmpBean.receiveMsgNo;
												
												break;
											}
										i++;
									}
								} else if (!info.sendId.equals(info.selfUin)) {//个人消息时,sendid为个人不为群
									String tmpStr = info.sendId;
									int i = 0;
									
									for (Bean tmpBean : DataApplication.near_list) {
										System.out.println(tmpBean.id);
											
											if (info.getMsgType() == tmpBean
													.getType()
													&& tmpStr.equals(tmpBean.id)) {
												num = tmpBean.receiveMsgNo;
												
												break;
											}
										i++;
									}
								}
								info.getMsgType();
							DatabaseManager.getInstance().insertNear2(info,
									num);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(object instanceof UserInfo){
						try {
							DatabaseManager.getInstance().updateNearUserInfo(DataApplication.self.getId(), (UserInfo) object);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dbMsgQueue.poll();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
