/*
 * Caches the views of one history message row, and can be used wherever a MsgVo is expected.
 */
package com.valvalio.custom.adapter.vo;

import android.widget.ImageView;
import android.widget.TextView;

public class HistoryMsgVo implements MsgVo {
	public TextView txtMsgInfo;
	public TextView sendTime;
	public TextView sender;
	public ImageView horn;
}
