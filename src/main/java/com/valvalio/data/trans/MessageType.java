/*
 * Integer codes for a message's msgType; MessageSaver treats the group and discussion codes alike.
 */
package com.valvalio.data.trans;

public interface MessageType {

	/**
	 * 用户类型消息
	 */
	public static final int TYPE_USER = 1;
	/**
	 * 群组类型消息
	 */
	public static final int TYPE_GROUP = 2;

	/**
	 * 讨论组类型的消息
	 */
	public static final int TYPE_DISCUSSION = 3;

	/**
	 * 系统类型消息
	 */
	public static final int TYPE_SYS = 4;

}
