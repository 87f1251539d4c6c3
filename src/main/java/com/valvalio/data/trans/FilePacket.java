/*
 * Holds one packet of the file protocol: a command code, a type derived from that code, and either
 * a text sub-field or a raw byte chunk. Constructors set the code and then call initFlag to pick
 * the type; countMsgLen then measures whichever payload that type selects, using GBK byte length
 * for text.
 */
package com.valvalio.data.trans;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class FilePacket implements Serializable{
	private static final long serialVersionUID = 8614410787653917846L;
	public FilePacket() {
		
	}

    /*
     * 信息类型
     */
    private byte type;
    /*
     * 命令
     */
    private byte cmdCode = 0;
    /*
     * 子域信息
     */
    private String subField;
    /**
     * 子信息的有效长度
     */
    private int length;
    /**
     * 子文件
     */
    private byte[] subFile;

    public FilePacket(byte cmdCode) {
        this.cmdCode = cmdCode;
        initFlag();
    }

    public FilePacket(byte cmdCode, String subField) {
        this.cmdCode = cmdCode;
        initFlag();
        // A tab is appended here and in setSubField, so any sub-field stored through either path
        // ends with a tab.
        this.subField = subField + "\t";
    }


    public FilePacket(byte cmdCode, byte[] subFile) {
        this.cmdCode = cmdCode;
        initFlag();
        this.subFile = subFile;
    }

    /**
     * Type 96 measures subFile, any other type measures subField, and one is added; for example
     * sub-field "ab\t" gives 3 + 1 = 4.
     */
    public int countMsgLen() {
        if (getType() == 96) {
            return countBytes(subFile) + 1;
        } else {
            return countBytes(subField) + 1;
        }
    }

    /**
     * Null or empty strings yield 0, and an unsupported encoding yields 0 after printing the
     * trace.
     */
    public static int countBytes(String s) {
        int blength = 0;
        if (s != null && !"".equals(s)) {
            try {
                blength = s.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return blength;
    }

    public static int countBytes(byte[] bt) {
        int blength = 0;
        if (bt != null && bt.length > 0) {
            blength = bt.length;
        }
        return blength;
    }

    // 初始化类型标记
    public void initFlag() {
        // Codes 8 and 72 give type 96 and every other code gives type 0; setCmdCode does not call
        // this, so changing the code later leaves the type unchanged.
        switch (cmdCode) {
            case 8:// 有文件信息
            case 72:
                this.type = 96;
                break;
            default:
                this.type = 0;
                break;
        }
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public String getSubField() {
        return subField;
    }

    public void setSubField(String subField) {
        this.subField = subField + "\t";
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getSubFile() {
        return subFile;
    }

    public void setSubFile(byte[] subFile) {
        this.subFile = subFile;
    }

    @Override
    public String toString() {
        return "cmdCode = " + cmdCode + ", subField = " + subField + "----<>----" +
                "subFile = " + (subFile == null ? "null" : subFile.length);
    }
}
