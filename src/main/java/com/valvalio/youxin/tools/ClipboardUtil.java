/*
 * Puts the given text on the system clipboard as a plain-text clip with no label, replacing the
 * current clip.
 */
package com.valvalio.youxin.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制文本到剪贴板
 */
public class ClipboardUtil {
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
