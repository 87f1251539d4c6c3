/*
 * Dialog whose buttons are built at run time from a list of labels, each click reporting its
 * zero-based index to the abstract OnBtnClick. setBtns replaces the children of the content
 * container, and show slides that container up while fading in the background. A view outside the
 * content dismisses the dialog when allowed, and the dialog tracks its own showing flag, set in
 * show and cleared in dismiss. Titles are ignored, and cancel goes through dismiss.
 */
package com.valvalio.youxin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.List;

public abstract class DialogMuiltButton extends Dialog {
	private View mOutside;
	private boolean mCanCanelOutSide = true;
	private boolean mIsShowing;
	
	protected abstract void OnBtnClick(int index);

	public DialogMuiltButton(Context context) {
		super(context, R.style.Dialog_No_Title);
		initView();
	}

	/**
	 * A null list leaves the container untouched, and an empty one just clears it. The last button
	 * gets red text and the cancel background. Dividers 1 px high go between buttons, inset 20 dp
	 * on each side, except the one right before the last button, which spans the full width. With
	 * three labels the result is button 0, inset line, button 1, full line, button 2.
	 */
	public void setBtns(List<String> btns){
		if(btns != null){
			ViewGroup content = (ViewGroup) findViewById(R.id.custom_dialog_container);
			content.removeAllViews();
			int t = btns.size();
			for(int i = 0;i<t;i++){
				String s = btns.get(i);
				Button b = new Button(getContext());
				b.setText(s);
				b.setTextSize(18);
				ColorStateList csl = getContext().getResources().getColorStateList(i== t -1 ? R.color.dialog_text_red_selector:R.color.dialog_text_nor_selector);
	            b.setTextColor(csl);
	            b.setBackgroundResource(i==(t-1)?R.drawable.custom_dialog_btn_can_selector:R.drawable.custom_dialog_btn_nor_selector);
	            b.setGravity(Gravity.CENTER);
	            content.addView(b,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getContext(), 50)));
	            if(i != t - 1){
	            	View line = new View(getContext());
	            	line.setBackgroundColor(Color.parseColor("#e1e1e1"));
	            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
	            	if(i != t - 2){
	            		int px = CommonUtil.dip2px(getContext(), 20);
	            		lp.leftMargin = px;
	            		lp.rightMargin = px;
	            	}
	            	content.addView(line,lp);
	            }
	            // Copied to a final local so each listener reports its own position.
	            final int index = i;
	            b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnBtnClick(index);
					}
				});
			}
		}
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		// Kept in step with the framework flag; clickOutSide checks it, true by default.
		mCanCanelOutSide = cancel;
	}

	private void initView() {
		setContentView(R.layout.custom_dialog_muilt);
		mOutside = findViewById(R.id.custom_dialog_outside);
		mOutside.setOnClickListener(mClickLis);
	}

	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public void setTitle(int titleId) {
	}

	private View.OnClickListener mClickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_dialog_outside:
				clickOutSide();
				break;
			}
		}
	};
	
	private void clickOutSide(){
		if(mCanCanelOutSide){
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mIsShowing = false;
	}

	@Override
	public void cancel() {
		// Bypasses Dialog.cancel, so no cancel listener runs; every cancel ends in dismiss and
		// clears mIsShowing.
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		AlphaAnimation ap = new AlphaAnimation(0, 1);
		ap.setDuration(1000);
		// The fade is held back 400 ms, the duration of the content slide below, so the background
		// brightens after the buttons arrive.
		ap.setStartOffset(400);
		ap.setInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		View bg = findViewById(R.id.bg);
		bg.startAnimation(ap);
		View content = findViewById(R.id.custom_dialog_container);
		content.setVisibility(View.VISIBLE);
		// Slides the container from one of its own heights below its place up to its final
		// position.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(400);
		ta.setInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		content.startAnimation(ta);
		mIsShowing = true;
	}

	@Override
	public boolean isShowing() {
		// Returns the flag kept by show and dismiss, not the window's state.
		return mIsShowing;
	}
}
