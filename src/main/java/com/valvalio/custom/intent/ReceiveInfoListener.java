/*
 * Callback for an incoming message and for a message receipt, each answering with a boolean.
 */
package com.valvalio.custom.intent;

import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.MessageInfoReceipt;

public interface ReceiveInfoListener {
	boolean receive(MessageInfo msg);
	boolean receiveReceipt(MessageInfoReceipt rec);
}
