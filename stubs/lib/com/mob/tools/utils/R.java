// Stand-in for MobTools' utils.R, not the real library: only the cache path.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {
	/** 应用的缓存目录，以分隔符结尾 */
	public static String getCachePath(Context context, String category) {
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}
}
