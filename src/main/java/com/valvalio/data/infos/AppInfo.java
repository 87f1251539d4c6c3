/*
 * Immutable label and icon pair; AppListAdapter uses icon as a drawable resource id.
 */
package com.valvalio.data.infos;

/**
 * 应用列表项：名称和图标
 */
public class AppInfo {
	private String label;
	private int icon;

	public AppInfo(String label, int icon) {
		this.label = label;
		this.icon = icon;
	}
	public String getLabel() {
		return label;
	}
	public int getIcon() {
		return icon;
	}
}
