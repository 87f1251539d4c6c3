/*
 * Holds one protocol message: header values, a sub-field that usually ends in a tab and, for
 * type-32 packets, font attributes. initFlag splits the flag byte into pack, flow and type, and it
 * runs in the argument constructors and in setCmdFlags. Type then selects the longer formula in
 * countMsgLen and the longer toString format. setSubField and the five-argument constructor read
 * cmdCode, so the code must be set before the sub-field. Packets sort by packIndex.
 */
package com.valvalio.data.trans;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class DataPacket implements Serializable, Cloneable, Comparable<DataPacket> {
    private static final long serialVersionUID = 1L;
    /**
     * 报文总长度
     */
    private int length = 0;     
    /**
     * Bits 0-1 of this byte become pack, bits 2-4 become flow and bits 5-7 become type, as derived
     * by initFlag.
     */
    private byte cmdFlags = 0;     
    private byte cmdCode = 0; 
    
    // 构造函数初始化的时候，不能直接赋值，一律采用方法赋值
    private byte type;  // 消息类型
    private byte flow;  // 数据流类
    private byte pack;  // 数据包类
	/**
     * 随机数
     */
    private int randomNum = 0;
    /**
     * 报文序号
     */
    private int packIndex = 0;   
    /**
     * 发送ID。
     */
    private String originId = "0";
    /**
     * 接收ID。
     */
    private String targetId = "00001";
    private byte accType=16;
    /**
     * 子标记域
     */
    private String subField = null;
    
    private int msgTime = 0;
    
    /**
     * countMsgLen counts these and toString prints them only when type is 32.
     */
    private byte font = 0x00;
    private byte size = 0x09;
    private String typeFace = "宋体";
    private int color = 0;
    private String name = "";
    
    byte[] pic;
    
    private byte subType = 0x00;
    
    /**
     * This constructor skips initFlag, so pack, flow and type stay 0 until setCmdFlags or their
     * setters run.
     */
    public DataPacket() {
    }

    public byte getAccType() {
		return accType;
	}

	public void setAccType(byte accType) {
		this.accType = accType;
	}

    public String toString() {
        // Type 32 adds subtype and font fields to the text; every other type prints the header and
        // sub-field only.
        if(getType()==32)
        	return "[LEN]" + length + "[FLAG]"+ cmdFlags + "[TYPE]" + getType() + "[FLOW]" + getFlow() + "[CODE]" + cmdCode
                + "[NUM]" + randomNum + "[IDX]" + packIndex + "[OID]" + originId + "[TID]" + targetId + "[TIME]" + msgTime
                +"[SUBTYPE]" + subType + "[font]" + font+ "[size]" + size+ "[typeFace]" + typeFace+ "[color]" + color+
                "[name]" + name
                + "[SUB]" + subField;
        else
        	return "[LEN]" + length + "[FLAG]"+ cmdFlags + "[TYPE]" + getType() + "[FLOW]" + getFlow() + "[CODE]" + cmdCode
                + "[NUM]" + randomNum + "[IDX]" + packIndex + "[OID]" + originId + "[TID]" + targetId + "[TIME]" + msgTime
                + "[SUB]" + subField;
    }
    /**
     * 构造函数
     * @param cmdFlags 标记域
     * @param cmdCode 命令号
     * @param originId 请求ID
     * @param targetId 返回ID
     */
    public DataPacket( byte cmdFlags, byte cmdCode, String originId, String targetId) {
        this.cmdFlags = cmdFlags;
        initFlag();
        this.cmdCode = cmdCode;
        this.originId = originId;
        this.targetId = targetId;
    }

    public DataPacket(byte cmdFlags, byte cmdCode, String originId, String targetId, String subField) {
        this(cmdFlags, cmdCode, originId, targetId);
        // cmdCode is already set by the delegated constructor, so the 100 check sees the real
        // code.
        if(cmdCode==100){
			this.subField=subField;
		}else{
			this.subField = subField+ "\t";
		}
    }

    /**
     * Each switch copies one masked slice of cmdFlags into its field. Pack covers all four values.
     * Flow values 16, 20, 24 and 28 and type value -32 fall to default and keep the previous field
     * value, which is 0 on a fresh packet. The type mask is cast to byte so that 0x80, 0xa0 and
     * 0xc0 match -128, -96 and -64.
     */
    private void initFlag() {
        // 设置包类型
        switch (cmdFlags & 3) {
        case 0:
            pack = 0;
            break;
        case 1:
            pack = 1;
            break;
        case 2:
            pack = 2;
            break;
        case 3:
            pack = 3;
            break;
        default:
            break;
        }
        // 设置流类型
        switch (cmdFlags & 0x1c) {
        case 0:
            flow = 0;
            break;
        case 4:
            flow = 4;
            break;
        case 8:
            flow = 8;
            break;
        case 12:
            flow = 12;
            break;
        default:
            break;
        }
        // 设置消息类型
        switch ((byte) (cmdFlags & 0xe0)) {
        case -128:
            type = -128;
            break;
        case -96:
            type = -96;
            break;
        case -64:
            type = -64;
            break;
        case 0:
            type = 0;
            break;
        case 32:
            type = 32;
            break;
        case 64:
            type = 64;
            break;
        case 96:
            type = 96;
            break;
        default:
            break;
        }
    }

    public int countMsgLen() {
    	int len =0;
        // For type 32 the length is 44 plus the GBK byte lengths of name, typeFace and sub-field.
        // With an empty name, the default face of 4 GBK bytes and the sub-field hi plus a tab,
        // that is 44+0+4+3 = 51; other types give 35+3 = 38. The name and face lengths are cast to
        // byte, and both stay 0 if the encoding is unsupported.
        if(getType()==32){
			byte nameLen=0;
			byte typeFaceLen=0;
	        try {
	        	byte[] nameByte = name.getBytes("GBK");
	        	nameLen = (byte) nameByte.length;
	        	byte[] typeFaceByte = typeFace.getBytes("GBK");
	        	typeFaceLen = (byte) typeFaceByte.length;
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
        	len=44+nameLen+typeFaceLen+countBytes(subField);
		}else{
			len=35+countBytes(subField);
		}
        return len;
    }

    public static int countBytes(String s) {
        int t = 0;
        byte[] temp = null;
        // Null and empty count as zero. Otherwise the GBK byte length is used: ASCII counts one
        // byte and common Chinese characters two.
        if (s == null || "".equals(s))
            return 0;
        try {
            temp = s.getBytes("GBK");
            t = temp.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return t;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte getCmdFlags() {
        return cmdFlags;
    }

    public void setCmdFlags(byte cmdFlags) {
        // Re-deriving keeps pack, flow and type in step with the new flags. setType, setFlow and
        // setPack change only their own field and leave cmdFlags as it is.
        this.cmdFlags = cmdFlags;
        initFlag();
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public int getRandomNum() {
        return randomNum;
    }

    public void setRandomNum(int randomNum) {
        this.randomNum = randomNum;
    }

    public int getPackIndex() {
        return packIndex;
    }

    public void setPackIndex(int packIndex) {
        this.packIndex = packIndex;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSubField() {
        return subField;
    }
    public void setSubField(String subField) {
    	// The tab decision uses the current cmdCode, so setCmdCode must come first. Each call
    	// replaces the field, so repeated calls do not stack tabs.
    	if(cmdCode==100){
    		this.subField=subField;
    	}else{
    		this.subField = subField+"\t";
    	}
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getFlow() {
        return flow;
    }

    public void setFlow(byte flow) {
        this.flow = flow;
    }

    public byte getPack() {
        return pack;
    }

    public void setPack(byte pack) {
        this.pack = pack;
    }
    
    public int getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(int msgTime) {
        this.msgTime = msgTime;
    }

	public byte getFont() {
		return font;
	}

	public void setFont(byte font) {
		this.font = font;
	}

	public byte getSize() {
		return size;
	}

	public void setSize(byte size) {
		this.size = size;
	}

	public String getTypeFace() {
		return typeFace;
	}

	public void setTypeFace(String typeFace) {
		this.typeFace = typeFace;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public byte[] getPic() {
		return pic;
	}

	public void setPic(byte[] pic) {
		this.pic = pic;
	}

	public byte getSubType() {
		return subType;
	}

	public void setSubType(byte subType) {
		this.subType = subType;
	}

	/**
     * 消息包排序，按照index从小到大排序
     */
    public int compareTo(DataPacket arg0) {
        // Ascending by packIndex: index 3 against 5 gives -2, so 3 sorts first, and equal indices
        // compare as 0.
        return packIndex - arg0.getPackIndex();
    }
}
