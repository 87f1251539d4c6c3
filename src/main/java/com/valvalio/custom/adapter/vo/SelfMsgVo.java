/*
 * Caches the views of a sent chat message row. Unlike OtherMsgVo, it has a prompt icon and no
 * sender name.
 */
package com.valvalio.custom.adapter.vo;

import android.widget.ImageView;
import android.widget.TextView;

public class SelfMsgVo implements MsgVo {
	public TextView msgInfo;
	public TextView time;
	public ImageView horn;
	public ImageView headImg;
	public ImageView prompt;
	public ImageView fileIco;
	public TextView fileName;
	public TextView fileDownLoadTag;
	public TextView fileLen;
}
