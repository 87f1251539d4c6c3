/*
 * Wraps an incoming packet. The constructor turns the received ByteBuffer into a DataPacket with
 * IOUtil.byteToObject and keeps it for getDp; setDp replaces it.
 */
package com.valvalio.data.trans;

import com.valvalio.youxin.tools.IOUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class RecvDataPacket implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private DataPacket dp;

	public RecvDataPacket(ByteBuffer bb) {

		dp = IOUtil.byteToObject(bb);

	}

	public DataPacket getDp() {
		return dp;
	}

	public void setDp(DataPacket dp) {
		this.dp = dp;
	}
}
