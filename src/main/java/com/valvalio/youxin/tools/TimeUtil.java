/*
 * Formats timestamps in the device's default time zone. Each call creates a fresh
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.valvalio.youxin.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {
	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getTime() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/** 服务器时间（秒）转为 yyyy-MM-dd HH:mm:ss */
	public static String getTime(int seconds) {
		// The 1000L makes the product a long, so values beyond about 24 days of milliseconds do
		// not overflow int.
		return format("yyyy-MM-dd HH:mm:ss", seconds * 1000L);
	}

	/** 毫秒转为日期 yyyy-MM-dd */
	public static String getTimeShort(long ms) {
		return format("yyyy-MM-dd", ms);
	}

	/** 日期（yyyy-MM-dd开头）是否为今天 */
	public static boolean isToday(String date) {
		// Compares by prefix: a full yyyy-MM-dd HH:mm:ss string counts as today when its first ten
		// characters equal today's date.
		return date != null && date.startsWith(getTimeShort(System.currentTimeMillis()));
	}
}
