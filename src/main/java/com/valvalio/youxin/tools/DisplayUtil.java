/*
 * Caches screen metrics in static fields on the first initDisplayInfo call. Until then the getters
 * throw a RuntimeException, because -1 marks a value as unset. isPad computes the diagonal in
 * inches from pixel sizes and per-axis dpi, then caches its answer.
 */
package com.valvalio.youxin.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 帮助类<br>
 * 获取屏幕的显示信息<br>
 * 密度相关<br>
 * 判断设备类型(目前还是粗略判断)
 */
public class DisplayUtil {

	private static int widthPx = -1;
	private static int heightPx = -1;
	private static float density = -1;
	private static float dpi = -1;
	private static float xdpi = -1;
	private static float ydpi = -1;
	
	/**
	 * Three states: -1 not yet computed, 1 pad, 0 not pad.
	 */
	private static int isPad = -1;
	
	public static int getDisplayWidth(){
		if(-1 == widthPx){
			throw new RuntimeException("please call method initDisplayInfo first!");
		}
		return widthPx;
	}
	
	public static int getDisplayHeight(){
		if(-1 == heightPx){
			throw new RuntimeException("please call method initDisplayInfo first!");
		}
		return heightPx;
	}
	
	public static float getDensity(){
		if(-1 == density){
			throw new RuntimeException("please call method initDisplayInfo first!");
		}
		return density;
	}
	
	public static float getDpi(){
		if(-1 == dpi){
			throw new RuntimeException("please call method initDisplayInfo first!");
		}
		return dpi;
	}
	
	public static void initDisplayInfo(Activity at){
		// Only the first call reads metrics, so later calls, for example after a rotation, keep
		// the first width and height.
		if(-1 == dpi){
			DisplayMetrics dm = new DisplayMetrics();
			at.getWindowManager().getDefaultDisplay().getMetrics(dm);
			dpi = dm.densityDpi;
			density = dm.density;
			widthPx = dm.widthPixels;
			heightPx = dm.heightPixels;
			xdpi = dm.xdpi;
			ydpi = dm.ydpi;
		}
	}
	
	/**
	 * isPad<br>
	 * FIXME 目前判断粗略依据寸<br>
	 * 这里大于等于6寸认为是pad
	 */
	public static boolean isPad(){
		if(isPad != -1){
			return isPad==1;
		}
		// For example, 1080×1920 px at 480 dpi on both axes gives √(2.25²+4²) ≈ 4.59 inches, which
		// is not a pad.
		double x = Math.pow(widthPx/xdpi, 2);
		double y = Math.pow(heightPx/ydpi, 2);
		double screenInches = Math.sqrt(x+y);
		if(screenInches >= 6){
			isPad = 1;
			return true;
		}else{
			isPad = 0;
			return false;
		}
	}
	
}
