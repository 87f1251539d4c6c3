/*
 * Loads a properties stream, closes it and returns one key's value. A load error is printed, and
 * the lookup still runs on whatever was read. The stream is consumed, so each call needs a new
 * one.
 */
package com.valvalio.youxin.tools;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件中的属性
 */
public class PropertyHelper {
	/** 读取失败时返回null */
	public static String getProperty(String key, InputStream in) {
		Properties p = new Properties();
		try {
			p.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p.getProperty(key);
	}
}
