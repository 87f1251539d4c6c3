package com.valvalio.youxin.widget.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 把位图裁成圆角矩形显示(聊天图片)
 */
public class CircleRectDrawable extends CircleDrawable {

	private int mRadius;

	public CircleRectDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	/** 圆角半径,像素 */
	public void setRadius(int radius) {
		mRadius = radius;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
	}
}
