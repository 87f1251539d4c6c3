/*
 * Wraps a PopupWindow around a content view, usually a GridView. It adds helpers to set the
 * background and fade animation, bind a grid adapter, close on the MENU key, and toggle the window
 * open or shut near the bottom of the screen.
 */
package com.valvalio.youxin.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valvalio.youxin.R;

public class ModHeadWin extends PopupWindow {
	protected Context context;
	protected View gView;

	public ModHeadWin(View contentView, Context context) {
		this(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, context);
	}

	public ModHeadWin(View contentView, int w, int h, Context context) {
		super(contentView, w, h);
		this.context = context;
		gView = contentView;
	}

	/**
	 * Besides the background, this sets the fade animation and focus; a focusable popup receives
	 * key events, which the MENU listeners below rely on.
	 */
	public void setBackground(int rid) {
		setBackgroundDrawable(context.getResources().getDrawable(rid));
		setAnimationStyle(R.style.AnimationFade);
		setFocusable(true);
	}

	public void setGridView(BaseAdapter ba) {
		// Assumes the content view is a GridView; any other view type throws ClassCastException.
		GridView gridView = (GridView) gView;
		gridView.setAdapter(ba);
		gridView.setFocusableInTouchMode(true);
		gridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A MENU key-down closes the popup, and returning false lets the event go on to
				// other handlers.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_MENU)) {
					if (isShowing()) {
						dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Only the gView reference changes; the window's content view stays as it was given to the
	 * constructor.
	 */
	public void setEmotionView(GridView gv) {
		gView = gv;
		gView.setFocusableInTouchMode(true);
		gView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_MENU)) {
					if (isShowing()) {
						dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Acts as a toggle: a showing popup is dismissed, otherwise it opens bottom-centred, 20 pixels
	 * from the bottom edge.
	 */
	public void showWin(View view) {
		if (!isShowing()) {
			showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
		} else {
			dismiss();
		}
	}

	public void showWin(View view, int x, int y) {
		if (!isShowing()) {
			showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
		} else {
			dismiss();
		}
	}
}
