/*
 * Drawing pad that draws finger strokes into an off-screen bitmap and paints that bitmap on each
 * draw. The first bitmap is created at the view's first non-zero size; after clear() drawing
 * continues on a second blank bitmap of the same size, and the first one is left untouched.
 */
package com.valvalio.scroll.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 涂鸦画板:手指划线画在new1Bitmap上,clear()之后改画在空白的new2Bitmap上
 */
public class HandWrite extends View {

	public int color = Color.BLACK;
	public float strokeWidth = 3f;
	public boolean isClear = false;
	public Bitmap new1Bitmap;
	public Bitmap new2Bitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	public HandWrite(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Created only once, so a later size change keeps the original bitmap size.
		if (new1Bitmap == null && w > 0 && h > 0) {
			new1Bitmap = blank(w, h);
		}
	}

	/** 清空画板 */
	public void clear() {
		if (new1Bitmap != null) {
			new2Bitmap = blank(new1Bitmap.getWidth(), new1Bitmap.getHeight());
			isClear = true;
			invalidate();
		}
	}

	private Bitmap current() {
		return isClear ? new2Bitmap : new1Bitmap;
	}

	private static Bitmap blank(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (current() != null) {
			canvas.drawBitmap(current(), 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_MOVE && current() != null) {
			paint.setColor(color);
			paint.setStrokeWidth(strokeWidth);
			// Each segment runs from the previous event point to this one; lastX and lastY are
			// updated on every event, so a stroke starts at the touch-down point, and colour and
			// width are read again for each segment.
			new Canvas(current()).drawLine(lastX, lastY, x, y, paint);
			invalidate();
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
