/*
 * Builds an abstract dialog with a title, body text and one button from a fixed layout whose views
 * initView looks up once and wires to a single click listener. A tap on the button calls the
 * subclass's OnBtnClick, and a tap on the outside view dismisses the dialog when outside
 * cancelling is allowed. show runs the entry animations and sets a visibility flag that dismiss
 * clears and isShowing returns.
 */
package com.valvalio.youxin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valvalio.youxin.R;

public abstract class DialogOneButton extends Dialog {
	/**
	 * Read by clickOutSide. It starts true, so a tap on the outside view dismisses until
	 * setCanceledOnTouchOutside(false) is called.
	 */
	private boolean mCanCanelOutSide = true;

	private TextView mTitle;
	private TextView mContent;
	private TextView mBtn;
	private View mOutside;
	/**
	 * Set at the end of show and cleared after dismiss; isShowing returns this flag instead of the
	 * platform's window state.
	 */
	private boolean mIsShowing;

	/**
	 * Serves both the outside view and the button, routing by view id; clicks from any other id do
	 * nothing.
	 */
	private View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_dialog_outside:
				clickOutSide();
				break;
			case R.id.custom_dialog_ok:
				OnBtnClick();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		// Kept in step with the platform flag so the layout's outside view obeys the same setting.
		mCanCanelOutSide = cancel;
	}

	public DialogOneButton(Context context) {
		super(context, R.style.Dialog_No_Title);
		// Must run before any setter, because the TextView fields stay null until it does.
		initView();
	}

	public DialogOneButton(Context context, int title, int content) {
		super(context, R.style.Dialog_No_Title);
		initView();
		setTitle(title);
		setContent(content);
	}

	public DialogOneButton(Context context, int title, int content, int btnRes) {
		super(context, R.style.Dialog_No_Title);
		initView();
		setTitle(title);
		setContent(content);
		setBtnsText(btnRes);
	}

	public DialogOneButton(Context context, String title, String content) {
		super(context, R.style.Dialog_No_Title);
		initView();
		setTitle(title);
		setContent(content);
	}

	private void initView() {
		setContentView(R.layout.custom_dialog_one);
		mTitle = (TextView) findViewById(R.id.custom_dialog_title);
		mContent = (TextView) findViewById(R.id.custom_dialog_content);
		mBtn = (TextView) findViewById(R.id.custom_dialog_ok);
		mOutside = findViewById(R.id.custom_dialog_outside);
		mOutside.setOnClickListener(mClickLis);
		mBtn.setOnClickListener(mClickLis);
	}

	private void clickOutSide() {
		if (mCanCanelOutSide) {
			this.dismiss();
		}
	}

	/**
	 * Overloads Dialog.setTitle, so the text goes into the layout's title view rather than the
	 * window title.
	 */
	public void setTitle(int reid) {
		mTitle.setText(reid);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setContent(CharSequence c) {
		mContent.setText(c);
	}

	public void setContent(int resid) {
		mContent.setText(resid);
	}

	public void setBtnsText(int idRes) {
		mBtn.setText(idRes);
	}
	
	public void setBtnsText(String text) {
		mBtn.setText(text);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mIsShowing = false;
	}
	
	@Override
	public void cancel() {
		// Goes through dismiss only, so the showing flag is cleared as for any other close.
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		// 添加背景出现的动画
		AlphaAnimation ap = new AlphaAnimation(0, 1f);
		// The background fades in over 500 ms after a 400 ms offset, so it starts once the 400 ms
		// slide of the box ends and finishes at 900 ms.
		ap.setDuration(500);
		ap.setStartOffset(400);
		ap.setInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		View bg = findViewById(R.id.bg);
		bg.startAnimation(ap);

		// 添加内容框出现的动画
		View content = findViewById(R.id.custom_dialog_container);
		content.setVisibility(View.VISIBLE);
		// Y runs from 1.0 to 0 of the container's own height, so a 300 px tall box starts 300 px
		// below its place and slides up.
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);

		ta.setDuration(400);
		ta.setInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		content.startAnimation(ta);
		
		mIsShowing= true;
	}
	
	/**
	 * Called on a button tap; nothing here closes the dialog, so the subclass must dismiss it if
	 * needed.
	 */
	protected abstract void OnBtnClick();
	
	public boolean isShowing() {
		return mIsShowing;
	}
}
