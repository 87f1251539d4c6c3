/*
 * Reads four bytes as a big-endian unsigned 32-bit value.
 */
package com.valvalio.youxin.tools;

/**
 * 字节转换（大端）
 */
public class ByteConvert {
	/** 前4个字节转为无符号32位整数 */
	public static long bytesToUint(byte[] b) {
		// The top byte is widened to long before shifting, so the bytes 0xFF,0,0,0 give 4278190080
		// rather than a negative int.
		return ((long) (b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}
