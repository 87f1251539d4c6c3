/*
 * Exposes the static face resource-id and face-name arrays through getters that return the arrays
 * themselves.
 */
package com.valvalio.youxin.tools;

/**
 * 用来提供表情的数据<br>
 * 表情静态资源的索引<br>
 * 表情对应的关键字
 *
 */
public class FaceData {

	private static Integer[] faceIds;

	private static String[] faceNames;

	public static Integer[] getFaceIds() {
		return faceIds;
	}

	public static String[] getFaceNames() {
		return faceNames;
	}
}
