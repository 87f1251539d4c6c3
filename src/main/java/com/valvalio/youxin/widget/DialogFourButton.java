/*
 * Dialog with four text buttons whose clicks go to four abstract callbacks that subclasses
 * implement, plus a view outside the content that dismisses the dialog when allowed. show slides
 * the content up and fades in the background. The dialog keeps its own showing flag, set in show
 * and cleared in dismiss, and isShowing reports it. Cancel paths are routed through dismiss, and
 * titles are ignored.
 */
package com.valvalio.youxin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valvalio.youxin.R;

/**
 * 带四个按钮的自定义对话框
 * 
 */
public abstract class DialogFourButton extends Dialog {
	private TextView mBtn1;
	private TextView mBtn2;
	private TextView mBtn3;
	private TextView mBtn4;
	private View mOutside;
	/**
	 * Mirrors the value last given to setCanceledOnTouchOutside, true by default; it is checked
	 * when the outside view is tapped.
	 */
	private boolean mCanCanelOutSide = true;
	private boolean mIsShowing;

	/**
	 * 点击对话框中按钮1
	 */
	protected abstract void OnBtn1Click();

	/**
	 * 点击对话框中按钮2
	 */
	protected abstract void OnBtn2Click();

	/**
	 * 点击对话框中按钮3
	 */
	protected abstract void OnBtn3Click();

	/**
	 * 点击对话框中按钮4
	 */
	protected abstract void OnBtn4Click();

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public DialogFourButton(Context context) {
		super(context, R.style.Dialog_No_Title);
		initView();
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		mCanCanelOutSide = cancel;
	}

	private void initView() {
		// Listeners are bound once here, and these layout ids must match the cases in mClickLis.
		setContentView(R.layout.custom_dialog_four);
		mBtn1 = (TextView) findViewById(R.id.custom_dialog_btn_1);
		mBtn2 = (TextView) findViewById(R.id.custom_dialog_btn_2);
		mBtn3 = (TextView) findViewById(R.id.custom_dialog_btn_3);
		mBtn4 = (TextView) findViewById(R.id.custom_dialog_btn_4);
		mOutside = findViewById(R.id.custom_dialog_outside);
		mOutside.setOnClickListener(mClickLis);
		mBtn1.setOnClickListener(mClickLis);
		mBtn2.setOnClickListener(mClickLis);
		mBtn3.setOnClickListener(mClickLis);
		mBtn4.setOnClickListener(mClickLis);
	}

	/**
	 * Both setTitle overloads do nothing, so a title set by callers never appears.
	 */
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
			case R.id.custom_dialog_btn_1:
				OnBtn1Click();
				break;
			case R.id.custom_dialog_btn_2:
				OnBtn2Click();
				break;
			case R.id.custom_dialog_btn_3:
				OnBtn3Click();
				break;
			case R.id.custom_dialog_btn_4:
				OnBtn4Click();
				break;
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

	/**
	 * 设置四个Button显示文本
	 * 
	 * @param btn1
	 *            按钮1文本
	 * @param btn2
	 *            按钮2文本
	 * @param btn3
	 *            按钮3文本
	 * @param btn4
	 *            按钮4文本
	 */
	public void setBtnsText(int btn1, int btn2, int btn3, int btn4) {
		// Takes string resource ids, which TextView.setText(int) resolves.
		mBtn1.setText(btn1);
		mBtn2.setText(btn2);
		mBtn3.setText(btn3);
		mBtn4.setText(btn4);
	}

	/**
	 * 设置四个Button显示文本
	 * 
	 * @param btn1
	 *            按钮1文本
	 * @param btn2
	 *            按钮2文本
	 * @param btn3
	 *            按钮3文本
	 * @param btn4
	 *            按钮4文本
	 */
	public void setBtnsText(String btn1, String btn2, String btn3, String btn4) {
		mBtn1.setText(btn1);
		mBtn2.setText(btn2);
		mBtn3.setText(btn3);
		mBtn4.setText(btn4);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mIsShowing = false;
	}

	@Override
	public void cancel() {
		// Skips Dialog.cancel, so a cancel listener is not notified; back-key and outside cancels
		// end in dismiss, which clears the flag.
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		AlphaAnimation ap = new AlphaAnimation(0, 1);
		ap.setDuration(1000);
		// The 1 s background fade waits 400 ms, the length of the content slide, so it begins as
		// the slide ends.
		ap.setStartOffset(400);
		ap.setInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		View bg = findViewById(R.id.bg);
		bg.startAnimation(ap);
		View content = findViewById(R.id.custom_dialog_container);
		content.setVisibility(View.VISIBLE);
		// Starts one content height below its place (a Y delta of 1 relative to itself) and moves
		// up to 0.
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
		// Reports the local flag rather than the window state: true from the end of show until
		// dismiss.
		return mIsShowing;
	}
}
