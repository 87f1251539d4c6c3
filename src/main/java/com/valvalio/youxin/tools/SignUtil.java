/*
 * The signature hashes the secret, then each key and value in the TreeMap's ascending key order,
 * then the secret again, in upper case. For example, {b:2, a:1} with secret s hashes "sa1b2s".
 */
package com.valvalio.youxin.tools;

import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名
 */
public class SignUtil {
	/**
	 * secret + 按键排序的(key+value) + secret 的MD5（大写十六进制）
	 */
	public static String md5Signature(TreeMap<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append(e.getValue());
		}
		return new MD5().getMD5Name(sb.append(secret).toString()).toUpperCase();
	}
}
