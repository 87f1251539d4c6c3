/*
 * Holds one bitmap that HeadGridAdapter shows as a grid cell.
 */
package com.valvalio.data.infos;

import android.graphics.Bitmap;

/**
 * 头像选择菜单项
 */
public class MenuInfo {
	private Bitmap bitmap;

	public MenuInfo(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
}
