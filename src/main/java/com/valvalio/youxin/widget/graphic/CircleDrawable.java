package com.valvalio.youxin.widget.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把位图裁成圆形显示(圆头像)
 */
public class CircleDrawable extends Drawable {

	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF mRect = new RectF();
	private final Bitmap mBitmap;
	private final BitmapShader mShader;

	public CircleDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setShader(mShader);
	}

	@Override
	protected void onBoundsChange(Rect b) {
		super.onBoundsChange(b);
		mRect.set(b);
		// 按比例铺满边界,居中
		float s = Math.max(b.width() / (float) mBitmap.getWidth(), b.height() / (float) mBitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(s, s);
		m.postTranslate(b.left + (b.width() - mBitmap.getWidth() * s) / 2,
				b.top + (b.height() - mBitmap.getHeight() * s) / 2);
		mShader.setLocalMatrix(m);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(mRect.centerX(), mRect.centerY(), Math.min(mRect.width(), mRect.height()) / 2, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
