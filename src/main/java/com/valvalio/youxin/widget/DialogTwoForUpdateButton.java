/*
 * Builds an abstract two-button dialog from its own layout, with a title and body text set through
 * the same setters as the other dialogs. The left and right button taps go to the two abstract
 * callbacks through one listener. No outside view is wired, so taps outside the box are not
 * handled in this class. show fades in only the background, with no offset and no slide, and a
 * visibility flag tracks show and dismiss for isShowing.
 */
package com.valvalio.youxin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.valvalio.youxin.R;

public abstract class DialogTwoForUpdateButton extends Dialog {

	private TextView mTitle;
	private TextView mContent;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	private boolean mIsShowing;
	
	/**
	 * Only the two button ids are routed; any other id does nothing.
	 */
	private View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_dialog_left_btn:
				OnLeftBtnClick();
				break;
			case R.id.custom_dialog_right_btn:
				OnRightBtnClick();
				break;
			default:
				break;
			}
		}
	};
	
	public DialogTwoForUpdateButton(Context context) {
		super(context, R.style.Dialog_No_Title);
		// Looks up the views and attaches the listener; the setters are usable only after this.
		initView();
	}

	public DialogTwoForUpdateButton(Context context, int title, int content) {
		super(context, R.style.Dialog_No_Title);
		initView();
		setTitle(title);
		setContent(content);
	}

	/**
	 * Fills title, content and both button labels from resources, in that order, after the views
	 * exist.
	 */
	public DialogTwoForUpdateButton(Context context, int title, int content, int Lbtn,
			int Rbtn) {
		super(context, R.style.Dialog_No_Title);
		initView();
		setTitle(title);
		setContent(content);
		setBtnsText(Lbtn, Rbtn);
	}

	public DialogTwoForUpdateButton(Context context, String title, String content) {
		super(context, R.style.Dialog_No_Title);
		initView();
		setTitle(title);
		setContent(content);
	}

	private void initView() {
		setContentView(R.layout.custom_dialog_two_for_update);
		mTitle = (TextView) findViewById(R.id.custom_dialog_title);
		mContent = (TextView) findViewById(R.id.custom_dialog_content);
		mLeftBtn = (TextView) findViewById(R.id.custom_dialog_left_btn);
		mRightBtn = (TextView) findViewById(R.id.custom_dialog_right_btn);
		mLeftBtn.setOnClickListener(mClickLis);
		mRightBtn.setOnClickListener(mClickLis);
	}

	/**
	 * Overloads Dialog.setTitle so the text lands in the layout's title view.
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

	public void setBtnsText(int leftId, int rightId) {
		mLeftBtn.setText(leftId);
		mRightBtn.setText(rightId);
	}
	
	public void setBtnsText(String leftText, String rightText) {
		mLeftBtn.setText(leftText);
		mRightBtn.setText(rightText);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mIsShowing = false;
	}
	
	@Override
	public void cancel() {
		// Dismisses first so the flag clears, then runs the platform cancel handling.
		dismiss();
		super.cancel();
	}

	@Override
	public void show() {
		super.show();
		// 添加背景出现的动画
		AlphaAnimation ap = new AlphaAnimation(0, 1f);
		// A 500 ms fade that starts at once, with no start offset as this dialog has no slide.
		ap.setDuration(500);
		ap.setInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		View bg = findViewById(R.id.bg);
		bg.startAnimation(ap);
		
		// Read by isShowing instead of the platform's own state.
		mIsShowing= true;
	}
	
	
	/**
	 * Only the tap is reported; the subclass decides whether to dismiss.
	 */
	protected abstract void OnLeftBtnClick() ;
	protected abstract void OnRightBtnClick() ;
	
	public boolean isShowing() {
		return mIsShowing;
	}
}
