/*
 * Reformats a compact fourteen-digit timestamp string for display, falling back to the input
 * unchanged.
 */
package com.valvalio.jsvote.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间格式转换
 */
public class DateFormatUtil {

	/**
	 * yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm，无法解析时原样返回
	 */
	public static String getTime(String time) {
		try {
			// New formatters on each call, since SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat(
					"yyyyMMddHHmmss").parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
