/*
 * Prepares a DataPacket for sending. The constructor stores the packet's computed length in it,
 * and getBufferData serializes it with IOUtil.objectToByteBuffer on each call. A packet given
 * through setDp keeps whatever length it had.
 */
package com.valvalio.data.trans;

import com.valvalio.youxin.tools.IOUtil;

import java.nio.ByteBuffer;

public class SendDataPacket {

	private DataPacket dp = null;

	public SendDataPacket() {

	}

	public SendDataPacket(DataPacket dp) {
		dp.setLength(dp.countMsgLen());
		this.dp = dp;

	}

	public ByteBuffer getBufferData() {

		return IOUtil.objectToByteBuffer(dp);

	}

	public DataPacket getDp() {
		return dp;
	}

	public void setDp(DataPacket dp) {
		this.dp = dp;
	}
}
