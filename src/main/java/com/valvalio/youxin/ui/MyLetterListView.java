/*
 * Draws a vertical index bar of "#" and A to Z, each letter centred in an equal slot, and reports
 * which letter the finger is over. fillTextXy computes the letter positions on a layout change, or
 * on the first draw if none exist yet. A touch maps y to a slot and calls the listener with the
 * index, the letter and a down, move or up code. The bar shows a highlight background and white
 * text until the finger lifts.
 */
package com.valvalio.youxin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;

public class MyLetterListView extends View {
	OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	public final static byte FINGER_ACTION_DOWN=-3;
	public final static byte FINGER_ACTION_MOVE=-2;
	public final static byte FINGER_ACTION_UP=-1;
	String[] keyword = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };
	/**
	 * Index of the last reported letter, or -1 when no finger is down.
	 */
	int choose = -1;
	Paint paint = new Paint();
    private static short PADDING_TOP_BOTTOM = 3;
	private int mTextSize;
	private int mColor = Color.parseColor("#777777");
	/**
	 * Holds each letter's x and baseline y in pixels; it stays null until first computed.
	 */
	private short[][] mTextXy=null;
	public MyLetterListView(Context context) {
		super(context);
		init();
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}



	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		paint.setColor(mColor);
		paint.setTypeface(Typeface.DEFAULT);
		mTextSize= getResources().getDimensionPixelSize(R.dimen.font_size_small);
		paint.setTextSize(mTextSize);
		paint.setAntiAlias(true);
	}
	
	private void fillTextXy(){
		final float padding=CommonUtil.dip2px(getContext(), PADDING_TOP_BOTTOM);
		final float mW = getWidth() ;
		final float mH = getHeight() ;
		// Slots split the height left after top and bottom padding; for example, a 563 px bar with
		// 3 px padding gives (563 - 6) / 27 = 20.6 px per letter.
		final float mSingleH = (mH-padding*2)/keyword.length;
		mTextXy = new short[keyword.length][2];
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		for(int i=0;i<keyword.length;i++){
            mTextXy[i][0] =(short) (mW/2);
            // The baseline is the slot top plus padding plus half the space the font leaves, minus
            // the negative fm.top; for example, slot 20, font height 14 and fm.top -11 give 0 + 3
            // + 3 + 11 = 17 for i = 0.
            mTextXy[i][1] =(short) (i * mSingleH+ padding+ ((mSingleH - Math.ceil(fm.bottom - fm.top)) / 2)
			- fm.top);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			fillTextXy();
		}
	}

	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        if(mTextXy==null){
        	fillTextXy();
        }

        final int len=keyword.length;
		for (int i=0;i<len;i++) {
			canvas.drawText(keyword[i], mTextXy[i][0],mTextXy[i][1], paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldChoose = choose;
		OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		if(null!=listener){
			// The slot index uses the raw height and ignores padding: y 100 on a 540 px bar gives
			// 100 / 540 * 27 = 5, the letter E. An index outside 0..26 is not reported.
			int c = (int) (y / getHeight() * keyword.length);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Keeps the parent from intercepting the rest of the gesture until the finger
				// lifts.
				getParent().requestDisallowInterceptTouchEvent(true);
				paint.setColor(Color.WHITE);
				setBackgroundResource(R.drawable.sharp_letter_bg);
				// Reports only when the finger reaches a new letter.
				if (oldChoose != c && listener != null) {
					if (c >= 0 && c < keyword.length) {
						listener.onTouchingLetterChanged(c,keyword[c],FINGER_ACTION_DOWN);
						choose = c;
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (oldChoose != c && listener != null) {
					if (c >= 0 && c < keyword.length) {
						listener.onTouchingLetterChanged(c,keyword[c],FINGER_ACTION_MOVE);
						choose = c;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(false);
				setBackgroundColor(Color.parseColor("#00454545"));
				paint.setColor(mColor);
				choose = -1;
				// Lifting always resets the highlight and reports index -1 with a null letter.
				listener.onTouchingLetterChanged(-1, null,FINGER_ACTION_UP);
				invalidate();
				break;
			}
		}
		// Every touch is consumed, even when no listener is set.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(int index,String s, int action);
	}
}
