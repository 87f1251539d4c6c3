/*
 * Caches the views of a received chat message row, including the sender's name and file attachment
 * details.
 */
package com.valvalio.custom.adapter.vo;

import android.widget.ImageView;
import android.widget.TextView;

public class OtherMsgVo implements MsgVo {
	public TextView msgInfo;
	public TextView time;
	public ImageView horn;
	public ImageView headImg;
	public TextView sendName;
	public ImageView fileIco;
	public TextView fileName;
	public TextView fileDownLoadTag;
	public TextView fileLen;
}
