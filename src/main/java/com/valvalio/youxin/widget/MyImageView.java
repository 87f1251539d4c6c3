/*
 * Adds nothing to ImageView. Only the single-argument constructor exists, so it is created in code
 * rather than inflated from a layout.
 */
package com.valvalio.youxin.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 聊天气泡中显示图片和表情的ImageView,由PraseMsgViewLogic缓存复用
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}
}
