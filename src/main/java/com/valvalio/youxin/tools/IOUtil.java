/*
 * Converts between ByteBuffers and DataPacket or FilePacket objects in a fixed binary layout: a
 * 4-byte length that counts the bytes after itself, then header fields, then an optional GBK text
 * or raw byte tail. Decoders always start at position 0, whatever the buffer's position was.
 * Encoders allocate length + 4 bytes and leave the position after the last byte written. On
 * failure the encoders and byteToFilePacket return null, while byteToObject returns whatever
 * fields it had set.
 */
package com.valvalio.youxin.tools;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.FilePacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class IOUtil
{
	/**
	 * Counts bytes in the platform default charset, not characters, so the result can differ from
	 * v.length() for non-ASCII text.
	 */
	public static int countBytes(String v)
	{
		if (null != v && !"".equals(v)) return v.getBytes().length;
		return 0;
	}
	
	/**
	 * A negative n, or more bytes than remain, raises BufferUnderflowException, which the callers'
	 * catch blocks absorb.
	 */
	private static byte[] readBytes(ByteBuffer bb, int n)
	{
		if (n < 0 || n > bb.remaining()) throw new BufferUnderflowException();
		byte[] b = new byte[n];
		bb.get(b);
		return b;
	}
	
	public static DataPacket byteToObject(ByteBuffer bb)
	{
		DataPacket obj = null;
		try
		{
			obj = new DataPacket();
			((Buffer) bb).clear();
			obj.setLength(bb.getInt());
			obj.setCmdFlags(bb.get());
			obj.setCmdCode(bb.get());
			obj.setRandomNum(bb.getInt());
			obj.setPackIndex(bb.getInt());
			// Each ID takes a fixed 10 bytes and is cut at the first NUL. When there is no NUL,
			// indexOf returns -1, substring throws, and all 10 characters are kept.
			byte[] id = new byte[10];
			bb.get(id);
			String ids = new String(id);
			try{
				obj.setOriginId(ids.substring(0, ids.indexOf(0)));
			}catch(Exception ex){
				obj.setOriginId(ids);
				ex.printStackTrace();
			}
			bb.get(id);
			ids = new String(id);
			try{
				obj.setTargetId(ids.substring(0, ids.indexOf(0)));
			}catch(Exception ex){
				obj.setTargetId(ids);
				ex.printStackTrace();
			}
			obj.setAccType(bb.get());
			obj.setMsgTime(bb.getInt());
			// The header after the length field is 35 bytes (1+1+4+4+10+10+1+4), and this branch
			// adds 9 fixed bytes plus the typeface and name, which gives the 44 below. For
			// example, length 60 with a 4-byte typeface and a 6-byte name leaves 60 - (44+4+6) = 6
			// sub-field bytes.
			if(obj.getType() == (byte) 32 && obj.getFlow() != (byte)0x04){
				obj.setSubType(bb.get());
				byte font = bb.get();
				obj.setFont(font);
				obj.setSize(bb.get());
				obj.setColor(bb.getInt());
				byte font_lenght = bb.get();
				byte[] r = new byte[font_lenght];
				bb.get(r);
				String tf = new String(r, "GBK");
				obj.setTypeFace(tf);
				byte name_lenght = bb.get();
				byte[] user = new byte[name_lenght];
				bb.get(user);
				String name = new String(user, "GBK");
				obj.setName(name);
				if((obj.getLength() > name_lenght + 44 + font_lenght)){
					byte[] subField = readBytes(bb, obj.getLength()-(name_lenght + 44 + font_lenght));
					obj.setSubField(new String(subField,"GBK"));
				}
			}else{
				// Example: length 50 leaves 50 - 35 = 15 trailing bytes, decoded as GBK text; a
				// length of 35 or less means there is no sub-field.
				if((obj.getLength() > 35)){
					byte[] subField = readBytes(bb, obj.getLength()-35);
					obj.setSubField(new String(subField,"GBK"));
				}
			}	
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return obj;
	}
	
	public static ByteBuffer objectToByteBuffer(DataPacket obj)
	{
		ByteBuffer bb = null;
		try
		{
			// The extra 4 bytes hold the length field itself. getLength() must already count every
			// later field, or a put overflows and null is returned.
			bb = ByteBuffer.allocate(obj.getLength() + 4);
			((Buffer) bb).clear();
			bb.putInt(obj.getLength());
			bb.put(obj.getCmdFlags());
			bb.put(obj.getCmdCode());
			bb.putInt(obj.getRandomNum());
			bb.putInt(obj.getPackIndex());
			// Copies the ID into a zeroed 10-byte buffer and writes all 10 bytes, giving the NUL
			// padding that byteToObject strips. An ID longer than 10 bytes overflows, and the
			// method returns null.
			ByteBuffer bbid = ByteBuffer.allocate(10);
			bbid.put(obj.getOriginId().getBytes());
			((Buffer) bbid).clear();
			bb.put(bbid);
			ByteBuffer bbid1 = ByteBuffer.allocate(10);
			bbid1.put(obj.getTargetId().getBytes());
			((Buffer) bbid1).clear();
			bb.put(bbid1);
			bb.put(obj.getAccType());
			bb.putInt(obj.getMsgTime());
			
			if(obj.getType() == (byte) 32 && obj.getFlow() != (byte)0x04){
				bb.put(obj.getSubType());
				bb.put(obj.getFont());
				bb.put(obj.getSize());
				bb.putInt(obj.getColor());
				byte[] typeface = obj.getTypeFace().getBytes("GBK");
				// Lengths are written as one byte, matching the single-byte reads in byteToObject.
				byte typeface_length = (byte) typeface.length;
				bb.put(typeface_length);
				ByteBuffer typeFacebb = ByteBuffer.allocate(typeface_length);
				typeFacebb.put(typeface);
				((Buffer) typeFacebb).clear();
				bb.put(typeFacebb);
				byte[] name = obj.getName().getBytes("GBK");
				byte name_length = (byte)name.length;
				bb.put(name_length);
				ByteBuffer namebb = ByteBuffer.allocate(name_length);
				namebb.put(name);
				((Buffer) namebb).clear();
				bb.put(namebb); 
			}
			if(obj.getSubField() != null){
				bb.put(obj.getSubField().getBytes("GBK"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bb = null;
		}
		return bb;
	}
	
	/**
	 * Reads the length and one command byte, then exactly length - 1 body bytes; length 11, for
	 * example, gives a 10-byte body. initFlag runs after the command code is set and before
	 * getType() is checked.
	 */
	public static FilePacket byteToFilePacket(ByteBuffer bb)
	{
		FilePacket obj = null;
		try
		{
			obj = new FilePacket();
			((Buffer) bb).clear();
			obj.setLength(bb.getInt());
			obj.setCmdCode(bb.get());
			obj.initFlag();
			byte[] sub = readBytes(bb, obj.getLength() - 1);
			if(obj.getType() == (byte)96){
				obj.setSubFile(sub);
			}else{
				obj.setSubField(new String(sub, "GBK"));
			}
	        
		}
		catch (Exception e)
		{
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}
	
	public static ByteBuffer filePacketToByteBuffer(FilePacket obj)
	{
		ByteBuffer bb = null;
		try
		{
			bb = ByteBuffer.allocate(obj.getLength() + 4);
			((Buffer) bb).clear();
			bb.putInt(obj.getLength());
			bb.put(obj.getCmdCode());
			// Type 96 writes the raw file bytes, and any other type writes the GBK sub-field. A
			// null body leaves the rest of the buffer as zeros.
			if(obj.getType() == (byte)96){
				if(obj.getSubFile() != null){
					bb.put(obj.getSubFile());
				}
			}else{
				if(obj.getSubField() != null){
					bb.put(obj.getSubField().getBytes("GBK"));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bb = null;
		}
		return bb;
	}
	
}
