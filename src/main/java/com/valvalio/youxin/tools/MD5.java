/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits.
 */
package com.valvalio.youxin.tools;

import java.security.MessageDigest;

/**
 * MD5摘要，用于生成文件名
 */
public class MD5 {
	/** 返回字符串的32位小写十六进制MD5 */
	public String getMD5Name(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// OR-ing with 0x100 forces three hex digits, so substring(1) keeps the leading
				// zero: byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
