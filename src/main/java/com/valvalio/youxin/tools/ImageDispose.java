/*
 * readBitMap decodes a file at a power-of-two sample size so that neither side exceeds the limits.
 * zoomImage rescales a bitmap to an exact size.
 */
package com.valvalio.youxin.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class ImageDispose {
	/** 按最大宽高缩小采样读取图片 */
	public static Bitmap readBitMap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// The first pass reads only the bounds. scale doubles until both sides fit: 3000×2000 with
		// a 1024 limit passes 1500×1000 and stops at 750×500, so scale is 4.
		while (opts.outWidth / scale > maxWidth || opts.outHeight / scale > maxHeight) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 缩放到指定宽高 */
	public static Bitmap zoomImage(Bitmap bm, int newWidth, int newHeight, Matrix matrix) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		// The scale is added to whatever the caller's matrix already holds.
		matrix.postScale((float) newWidth / w, (float) newHeight / h);
		return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
	}
}
