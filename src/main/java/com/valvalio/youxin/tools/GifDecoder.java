/*
 * Decodes a GIF held fully in memory, one frame at a time, onto a single ARGB canvas the size of
 * the logical screen. The constructor reads the header and global color table and then seeks to
 * the first image descriptor. Callers then loop moreFrames, decodeImage and nextFrame, and finally
 * call clear. seek reads disposal and transparency from graphic control extensions. decodeImage
 * applies the previous frame's disposal, LZW-decodes the pixels and paints the non-transparent
 * ones. nextFrame skips the data of a frame that was not decoded. Reads past the end give 0
 * instead of throwing.
 */
package com.valvalio.youxin.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * GIF逐帧解码(LZW),供GifFrame和gifOpenHelper使用
 */
public class GifDecoder {

	private byte[] data;
	private int pos;
	private int width, height;
	/** 全局颜色表 */
	private int[] gct;
	/** 画布,各帧依次叠加在上面 */
	private int[] image;
	/** 当前帧的图像描述符位置,-1表示没有更多帧 */
	private int frame = -1;
	private boolean decoded;
	/**
	 * transIndex -1 means there is no transparent color. dispose is the current frame's disposal
	 * method and lastDispose the previous frame's; decodeImage reads both.
	 */
	private int transIndex = -1, dispose, lastDispose;
	/**
	 * Left, top, right and bottom of the last drawn frame, with right and bottom exclusive. It is
	 * null after a skipped frame, so no disposal is applied.
	 */
	private int[] lastRect;
	/**
	 * Copy of the canvas taken before drawing a frame with disposal 3; it is restored before the
	 * next frame.
	 */
	private int[] saved;

	public GifDecoder(byte[] data) {
		this.data = data;
		pos = 6; // GIF87a / GIF89a
		width = readShort();
		height = readShort();
		int packed = read();
		pos += 2; // 背景色索引,像素宽高比
		if ((packed & 0x80) != 0) {
			// Bit 7 flags a global table. The low three bits give its size as 2 << n entries, e.g.
			// n = 7 gives 256 colors.
			gct = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
		seek();
	}

	public boolean moreFrames() {
		return frame >= 0;
	}

	public Bitmap decodeImage() {
		// frame points just past the image separator, at the frame's left-position field.
		pos = frame;
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		// 处理上一帧的处置方式
		if (lastRect != null) {
			// Disposal 2 clears the previous frame's rectangle to transparent 0, clipped to the
			// canvas. Disposal 3 restores the canvas copied before that frame was drawn.
			if (lastDispose == 2) {
				for (int y = lastRect[1]; y < lastRect[3] && y < height; y++) {
					for (int x = lastRect[0]; x < lastRect[2] && x < width; x++) {
						image[y * width + x] = 0;
					}
				}
			} else if (lastDispose == 3 && saved != null) {
				System.arraycopy(saved, 0, image, 0, image.length);
			}
		}
		if (dispose == 3) {
			// The copy is taken before this frame is drawn, so the next call can restore the
			// canvas to its earlier state.
			saved = image.clone();
		}
		// Java evaluates arguments left to right, so read takes the LZW minimum code size byte
		// before readBlocks gathers the data sub-blocks. The output holds width × height indexes.
		byte[] pix = lzw(read(), readBlocks(), iw * ih);
		boolean interlace = (packed & 0x40) != 0;
		int pass = 0, line = 0;
		// Interlaced rows arrive in four passes: rows 0, 8…, then 4, 12…, then 2, 6…, then 1, 3….
		// The while skips passes that start at or past ih. For ih = 3, pass 1 (start 4) is skipped
		// and the order is 0, 2, 1.
		int[] start = { 0, 4, 2, 1 }, step = { 8, 8, 4, 2 };
		for (int r = 0; r < ih; r++) {
			int row = r;
			if (interlace) {
				while (line >= ih) {
					line = start[++pass];
				}
				row = line;
				line += step[pass];
			}
			int y = iy + row;
			// Rows and columns outside the canvas are dropped. The pixel index still advances by
			// the frame width, so later rows stay aligned.
			if (y >= height) {
				continue;
			}
			for (int c = 0; c < iw && ix + c < width; c++) {
				int idx = pix[r * iw + c] & 0xff;
				// A transparent index leaves the canvas pixel as it was, so the earlier image
				// shows through.
				if (idx != transIndex) {
					image[y * width + ix + c] = act[idx];
				}
			}
		}
		lastRect = new int[] { ix, iy, ix + iw, iy + ih };
		decoded = true;
		// Each call builds a new Bitmap from the canvas, so bitmaps already returned do not change
		// when later frames are drawn.
		return Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
	}

	public void nextFrame() {
		if (!decoded) {
			// 未解码的帧直接跳过
			pos = frame + 8;
			int packed = read();
			if ((packed & 0x80) != 0) {
				pos += 3 * (2 << (packed & 7));
			}
			pos++;
			readBlocks();
			lastRect = null;
		}
		// The current disposal moves to lastDispose. Transparency and disposal reset, so a frame
		// without a graphic control extension gets the defaults.
		lastDispose = dispose;
		transIndex = -1;
		dispose = 0;
		seek();
	}

	public void clear() {
		// After this call moreFrames is false. Do not call decodeImage or nextFrame again, because
		// the arrays are gone.
		data = null;
		image = null;
		saved = null;
		gct = null;
		frame = -1;
	}

	/** 跳过扩展块,停在下一个图像描述符之后 */
	private void seek() {
		decoded = false;
		frame = -1;
		while (pos < data.length) {
			int b = read();
			// 0x2C is the image separator, and frame records the position just after it. 0x21
			// starts an extension; only the graphic control label 0xF9 is parsed. Its packed byte
			// holds disposal in bits 2–4 and the transparency flag in bit 0. readBlocks then
			// consumes the rest, including the terminator.
			if (b == 0x2C) {
				frame = pos;
				return;
			} else if (b == 0x21) {
				if (read() == 0xF9) {
					read(); // 块大小
					int packed = read();
					dispose = (packed >> 2) & 7;
					pos += 2; // 延时
					int t = read();
					transIndex = (packed & 1) != 0 ? t : -1;
				}
				readBlocks();
			} else {
				// Any other byte, including the trailer, leaves frame at -1, so moreFrames becomes
				// false.
				return; // 0x3B结束或数据错误
			}
		}
	}

	/**
	 * Table-driven LZW. Codes below clear are literal color indexes, clear resets the table and
	 * code width, and clear + 1 ends the data. Each new code adds old's string plus the first byte
	 * of the current string. Strings are unwound backwards through prefix into stack and copied
	 * out in reverse. If the data runs out early, the remaining pixels stay 0.
	 */
	private byte[] lzw(int minSize, byte[] blk, int npix) {
		byte[] out = new byte[npix];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// Example: minSize 8 gives clear 256, end code 257, first free code 258, a starting width
		// of 9 bits and mask 0x1FF.
		int clear = 1 << minSize, size = minSize + 1, mask = (1 << size) - 1;
		int avail = clear + 2, old = -1, first = 0;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int datum = 0, bits = 0, bi = 0, n = 0;
		while (n < npix) {
			while (bits < size) {
				if (bi >= blk.length) {
					return out;
				}
				// Bits are packed least significant first, so each new byte goes above the bits
				// already held.
				datum |= (blk[bi++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & mask;
			datum >>= size;
			bits -= size;
			if (code == clear) {
				size = minSize + 1;
				mask = (1 << size) - 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			if (old == -1) {
				out[n++] = suffix[code];
				old = first = code;
				continue;
			}
			int in = code, top = 0;
			// A code not yet in the table stands for old's string plus its own first byte. So
			// first is pushed, and old's string is unwound.
			if (code >= avail) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				avail++;
				// The width grows when avail reaches the next power of two. At avail 512 with mask
				// 0x1FF, the width goes from 9 to 10 bits and mask becomes 511 + 512 = 0x3FF.
				// Widths stop at 12 bits because avail stays below 4096.
				if ((avail & mask) == 0 && avail < 4096) {
					size++;
					mask += avail;
				}
			}
			old = in;
			// Output is capped at npix, so extra codes cannot write past the frame.
			while (top > 0 && n < npix) {
				out[n++] = stack[--top];
			}
		}
		return out;
	}

	/** 读出连续的数据子块 */
	private byte[] readBlocks() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int len;
		// A zero length byte ends the sub-block chain. A block cut short by the end of data copies
		// only the bytes that are present.
		while (pos < data.length && (len = read()) > 0) {
			bo.write(data, pos, Math.min(len, data.length - pos));
			pos += len;
		}
		return bo.toByteArray();
	}

	private int[] readColorTable(int n) {
		int[] t = new int[n];
		for (int i = 0; i < n; i++) {
			// Red, green and blue are read in that order, because operands are evaluated left to
			// right, and packed into an opaque ARGB int.
			t[i] = 0xff000000 | read() << 16 | read() << 8 | read();
		}
		return t;
	}

	private int read() {
		// Past the end this returns 0, so truncated data gives zeros instead of an exception.
		return pos < data.length ? data[pos++] & 0xff : 0;
	}

	private int readShort() {
		// Little-endian: the low byte comes first.
		return read() | read() << 8;
	}
}
