/*
 * Prepares a FilePacket for sending. The constructor stores the packet's computed length in it,
 * and getBufferData serializes it with IOUtil.filePacketToByteBuffer on each call. A packet given
 * through setFp keeps its existing length.
 */
package com.valvalio.data.trans;

import com.valvalio.youxin.tools.IOUtil;

import java.nio.ByteBuffer;

public class SendFilePacket {

	private FilePacket fp = null;

	public SendFilePacket() {

	}

	public SendFilePacket(FilePacket fp) {
		fp.setLength(fp.countMsgLen());
		this.fp = fp;

	}

	public ByteBuffer getBufferData() {

		return IOUtil.filePacketToByteBuffer(fp);
	}

	public FilePacket getFp() {
		return fp;
	}

	public void setFp(FilePacket fp) {
		this.fp = fp;
	}
}
