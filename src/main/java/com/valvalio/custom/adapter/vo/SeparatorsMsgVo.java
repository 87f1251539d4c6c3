/*
 * Holds the text view of a time separator row in a message list.
 */
package com.valvalio.custom.adapter.vo;

import android.widget.TextView;

public class SeparatorsMsgVo implements MsgVo {
	/**
	 * 时间分割线
	 */
	public TextView textView;
}
