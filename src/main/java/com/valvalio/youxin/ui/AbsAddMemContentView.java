/*
 * Defines the lifecycle of a member-picking content pane. onCreate reads a Bundle and attaches the
 * pane to a parent, the selection callbacks refresh it, and onDestroy detaches it. The nested
 * listener reports the pane's clicks back out.
 */
package com.valvalio.youxin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;

public abstract class AbsAddMemContentView {
	public abstract void onResume();

	public abstract void onCreate(Bundle data, Activity activity,
			ViewGroup parent, OnContentClickListener listener);

	public abstract void onDestroy(Activity activity, ViewGroup parent);

	public abstract void onSelectedItem(UserInfo user);
	
	public abstract void onUnSelectedItem(UserInfo user);

	/**
	 * Implementations return true when they handled back themselves, and false to leave it to the
	 * caller.
	 */
	public abstract boolean onBackPress();

	public static interface OnContentClickListener {
		/**
		 * 处理点击左上角的事件
		 */
		void onLeftTopBarClick();

		/**
		 * 处理点击性质为group或者discussion的item
		 */
		void onClickGpOrDis(Group item);
		
		/**
		 * 更新select列表
		 */
		void onUpdateSelected();
	}

}
