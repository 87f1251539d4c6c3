/*
 * Process-wide singleton over the "choose_app" preferences file, storing string values by key.
 */
package com.valvalio.jsvote.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录各类型选择的打开应用
 */
public class ChooseAppDataHelper {
	private static ChooseAppDataHelper instance;
	private SharedPreferences sp;

	private ChooseAppDataHelper(Context context) {
		sp = context.getSharedPreferences("choose_app", Context.MODE_PRIVATE);
	}

	public static synchronized ChooseAppDataHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context so the singleton does not hold on to an activity.
			instance = new ChooseAppDataHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void putString(String key, String value) {
		// commit blocks until the value is written.
		sp.edit().putString(key, value).commit();
	}
}
