/*
 * Byte codes for a client's operating system: desktop codes use 0 to 3, the PHONE_ codes 16 to 19
 * and the PAD_ codes 32 to 35.
 */
package com.valvalio.data.trans;

public class Os {
	// 操作系统类型 
	public static final byte OA = 0; // 【普通的】
	/**
	 * OA_Y and PC_W share the value 1, so a byte of 1 matches both.
	 */
	public static final byte OA_Y = 1; // 【普通的】
	public static final byte PC_W = 1; // 【普通的】PC-wind
	public static final byte PC_L = 2; // 【普通的】PC-Linux
	public static final byte MAC_OS = 3; // 【普通的】MAC-OS


	public static final byte PHONE_A = 16;
	public static final byte PHONE_IOS = 17;
	public static final byte PHONE_WIN = 18;
	public static final byte PHONE_OTHER = 19;

	public static final byte PAD_A = 32;
	public static final byte PAD_IOS = 33;
	public static final byte PAD_W = 34;
	public static final byte PAD_O = 35;

}
