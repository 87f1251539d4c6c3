/*
 * Holds a single static message slot. Setting it replaces any earlier message, setting null clears
 * it, and HasForwardMessage reports whether a message is waiting.
 */
package com.valvalio.data.infos;

import com.valvalio.data.trans.MessageInfo;

/**
 * 转发消息到聊天界面的工具类
 * 
 */
public class ForwardMessageTool
{
	private static MessageInfo msg = null;
	
	public static void SetForwardMessage(MessageInfo content)
	{
		msg = content;
	}
	
	public static MessageInfo GetForwardMessage()
	{
		return msg;
	}
	
	public static boolean HasForwardMessage()
	{
		return msg != null;
	}
	

	
}
