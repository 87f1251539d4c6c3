/*
 * Keeps one process-wide wrapper around a private SharedPreferences file that holds login state
 * and settings. getInstance binds it to the application context. Every put and clear writes
 * synchronously with commit, so the value is on disk when the call returns.
 */
package com.valvalio.youxin.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态和设置的存储（SharedPreferences）
 */
public class DataHelper {
	private static DataHelper instance;
	private Context context;
	private SharedPreferences sp;

	private DataHelper(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("youxin_data", Context.MODE_PRIVATE);
	}

	public static synchronized DataHelper getInstance(Context c) {
		Context app = c.getApplicationContext();
		// The check compares against the application context, not the caller's context, so the
		// instance is rebuilt only when the application context itself differs.
		if (instance == null || instance.context != app) {
			instance = new DataHelper(app);
		}
		return instance;
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/** 注销时清空 */
	public void clear() {
		sp.edit().clear().commit();
	}
}
