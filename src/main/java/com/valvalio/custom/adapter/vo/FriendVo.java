/*
 * Holds the views of one contact row so they are looked up once and then reused.
 */
package com.valvalio.custom.adapter.vo;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 联系人临时存储容器
 */
public class FriendVo {
	public TextView name;
	public TextView  sex;
	public ImageView  face;
	public TextView phone;
	public LinearLayout add;
}
