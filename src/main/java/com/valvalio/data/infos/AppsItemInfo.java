/*
 * Mutable record of an app's icon, label, package name and class name, filled through setters;
 * each field stays null until its setter runs, and the setters just store the value.
 */
package com.valvalio.data.infos;

import android.graphics.drawable.Drawable;

/**
 * 可分享的应用：图标、名称、包名、Activity类名
 */
public class AppsItemInfo {
	private Drawable icon;
	private String label;
	private String packageName;
	private String name;

	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
