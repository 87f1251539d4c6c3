/*
 * Byte protocol constants and one size limit shared by the transfer classes. Some names share a
 * value: MSG_PIC, MSG_TEXT, SYS and REQ are all 0x00, and NOTICE and BIT_U are both 0x08. A byte
 * read back alone therefore cannot tell those names apart.
 */
package com.valvalio.data.trans;

public class F {
    public static final int BITSTREAMLIMT = 1019;

    public static final byte MSG_PIC = (byte) 0x00;
    public static final byte MSG_VOICE = (byte) 0x01;
    public static final byte MSG_FILE = (byte) 0x03;
    public static final byte MSG_SIGN = (byte) 0x04;
    public static final byte MSG_TEXT = (byte) 0x00;
    /**
     * 0x80 is the high bit, which none of the other MSG_ values use.
     */
    public static final byte MSG_MUST = (byte) 0x80;

    public static final byte ACC_TYPE_U_U = (byte) 0x11;
    public static final byte ACC_TYPE_U_D = (byte) 0x13;
    public static final byte ACC_TYPE_U_G = (byte) 0x12;
    public static final byte ACC_TYPE_K_N = (byte) 0x56;
    public static final byte ACC_TYPE_N_K = (byte) 0x65;
    public static final byte ACC_TYPE_U_S = (byte) 0x10;

    public static final byte PACK_N = 0x00;
    public static final byte PACK_H = 0x01;
    public static final byte PACK_M = 0x02;
    public static final byte PACK_T = 0x03;

    public static final byte SYS = 0x00;
    public static final byte REQ = 0x00;
    public static final byte ACK = 0x04;
    public static final byte BROADCAST = 0x0c;
    public static final byte NOTICE = 0x08;
    public static final byte BIT_U = 0x08;
    public static final byte BIT_D = 0x48;
    public static final byte FILE = 0x60;
    public static final byte LBS = 0x40;

    /**
     * Values above 0x7f need the (byte) cast and become negative in Java; 0x80 is -128 and 0xc0 is
     * -64.
     */
    public static final byte SMS = (byte)0x80;
    public static final byte TEXT = 0x20;
    public static final byte VOICE = (byte)0xc0;
    public static final byte PIC = (byte)0xa0;
}
