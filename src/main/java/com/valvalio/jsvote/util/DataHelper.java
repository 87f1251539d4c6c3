/*
 * Process-wide singleton over the "jsvote" preferences file; strings are read with a
 * caller-supplied default and written with commit, which blocks until stored.
 */
package com.valvalio.jsvote.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 投票模块的数据存储
 */
public class DataHelper {
	private static DataHelper instance;
	private SharedPreferences sp;

	private DataHelper(Context context) {
		sp = context.getSharedPreferences("jsvote", Context.MODE_PRIVATE);
	}

	public static synchronized DataHelper getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, so the first caller's activity is not retained.
			instance = new DataHelper(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
