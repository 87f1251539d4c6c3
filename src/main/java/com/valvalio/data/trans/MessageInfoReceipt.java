/*
 * Immutable receipt for one message: sender id, receiver id and the message's random number, all
 * set once in the constructor.
 */
package com.valvalio.data.trans;

/**
 * 消息回执：发送者、接收者和消息随机数
 */
public class MessageInfoReceipt {
	private String originId;
	private String targetId;
	private int randomNum;

	public MessageInfoReceipt(String originId, String targetId, int randomNum) {
		this.originId = originId;
		this.targetId = targetId;
		this.randomNum = randomNum;
	}

	public String getOriginId() {
		return originId;
	}

	public String getTargetId() {
		return targetId;
	}

	public int getRandomNum() {
		return randomNum;
	}
}
