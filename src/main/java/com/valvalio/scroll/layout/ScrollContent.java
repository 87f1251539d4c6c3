/*
 * Base for the main screen's pages: inflates one layout once at construction and forwards view
 * lookups and activity starts to the owning activity.
 */
package com.valvalio.scroll.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 主界面各页内容的基类:按布局id生成视图,查找控件和启动界面都交给所属的activity
 */
public class ScrollContent {

	protected Activity activity;
	protected Context context;
	private View view;

	public ScrollContent(Activity activity, int resourceID) {
		this.activity = activity;
		this.context = activity;
		// With a null root the layout's own root layout params are dropped; the pager adapter
		// attaches the view later.
		view = LayoutInflater.from(activity).inflate(resourceID, null);
	}

	public View getView() {
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/** 页面显示时调用,子类按需刷新 */
	public void onResume() {
	}
}
