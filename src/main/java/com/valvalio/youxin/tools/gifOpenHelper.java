/*
 * Reads a whole GIF stream into memory, closes it and drives GifDecoder frame by frame. Each
 * bitmap goes into a Vector, and getAllFrames returns that same Vector. Frames accumulate if read
 * is called more than once on one instance.
 */
package com.valvalio.youxin.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * 读取动画表情的GIF,解出全部帧
 */
public class gifOpenHelper {

	private Vector<GifFrame> frames = new Vector<GifFrame>();

	/**
	 * 读入并解码,返回帧数
	 */
	public int read(InputStream is) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
			is.close();
			GifDecoder decoder = new GifDecoder(bo.toByteArray());
			while (decoder.moreFrames()) {
				frames.add(new GifFrame(decoder.decodeImage()));
				decoder.nextFrame();
			}
			decoder.clear();
		} catch (Exception e) {
			// 出错时保留已解出的帧
			e.printStackTrace();
		}
		return frames.size();
	}

	public Vector<GifFrame> getAllFrames() {
		return frames;
	}

	public static class GifFrame {
		public Bitmap image;

		public GifFrame(Bitmap image) {
			this.image = image;
		}
	}
}
