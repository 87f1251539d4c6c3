/*
 * A singleton that shows messages in a FloatLayout, sliding each message in from above and back
 * out with 350 ms translate animations. init must supply a Context before any show call, because
 * getLayout and getTextView build views from that static Context. setTextViewRes can name a layout
 * to inflate for each message. Every show call builds a new TextView and passes it, a duration and
 * both animations to the one lazily created FloatLayout.
 */
package com.valvalio.youxin.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.youxin.widget.FloatLayout;

public class FloatToast {
	
	private FloatLayout mLayout;
	private TranslateAnimation mOut;
	private TranslateAnimation mIn;
	/**
	 * Static, so it lives for the whole process; the layout keeps whichever Context was set when
	 * it was first built.
	 */
	private static Context mContext;
	private int mTextViewResId;
	private static FloatToast mInstance = new FloatToast();
	
	private FloatToast(){
		// mOut moves from its place to one own-height up, out of view; mIn does the reverse.
		mOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1f);
		mIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		mOut.setDuration(350);
		mIn.setDuration(350);
	}
	
	public static void init(Context c){
		mContext = c;
	}
	
	public static void setTextViewRes(int resId){
		mInstance.mTextViewResId = resId;
	}
	
	/**
	 * The caller gives the delay; showLong uses 6000 and showShort and showMid use 2000, passed to
	 * FloatLayout.show the same way.
	 */
	public static void show(int msgId, int delay){
		TextView tv = mInstance.getTextView();
		tv.setText(msgId);
		mInstance.getLayout().show(tv, delay, mInstance.mIn, mInstance.mOut);
	}
	
	public static void showLong(int msgId){
		TextView tv = mInstance.getTextView();
		tv.setText(msgId);
		mInstance.getLayout().show(tv, 6000, mInstance.mIn, mInstance.mOut);
	}
	
	public static void showLong(String msg){
		TextView tv = mInstance.getTextView();
		tv.setText(msg);
		mInstance.getLayout().show(tv, 6000, mInstance.mIn, mInstance.mOut);
	}
	
	public static void showMid(String msg){
		TextView tv = mInstance.getTextView();
		tv.setText(msg);
		mInstance.getLayout().show(tv, 2000, mInstance.mIn, mInstance.mOut);
	}
	
	public static void showShort(int msgId){
		TextView tv = mInstance.getTextView();
		tv.setText(msgId);
		mInstance.getLayout().show(tv, 2000, mInstance.mIn, mInstance.mOut);
	}
	
	public static void showShort(String msg){
		TextView tv = mInstance.getTextView();
		tv.setText(msg);
		mInstance.getLayout().show(tv, 2000, mInstance.mIn, mInstance.mOut);
	}
	
	private FloatLayout getLayout(){
		if(mLayout == null){
			// Built once. Later init calls change only the Context used for new TextViews, not
			// this layout.
			mLayout = new FloatLayout(mContext, null);
			mLayout.setWindownLayoutParams(
					LayoutParams.FILL_PARENT, 
					LayoutParams.WRAP_CONTENT);
		}
		return mLayout;
	}
	
	private TextView getTextView(){
		TextView tv = null;
		// 0 is the field default and means no layout was set. An inflated layout's root must be a
		// TextView or the cast fails.
		if(mTextViewResId != 0){
			tv = (TextView) LayoutInflater.from(mContext).inflate(mTextViewResId, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
		}else{
			// The fallback view is centered white text on a fully transparent background.
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(Color.parseColor("#00000000"));
			tv.setPadding(5, 5, 5, 5);
			tv.setTextColor(Color.parseColor("#ffffff"));
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			tv.setLayoutParams(lp);
		}
		return tv;
	}
	
}
