/*
 * Draws a recording level meter as up to eight rounded bars stacked from the bottom. start()
 * begins a Runnable that reposts itself every mOffset milliseconds, builds the bar rectangles once
 * the view has a size and invalidates. onDraw() then reads the recorder's amplitude and draws that
 * many bars.
 */
package com.valvalio.youxin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valvalio.youxin.media.Recorder;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音波动实现
 */
public class RcdSoundView extends View {

	/**
	 * Number of bars, and the cap applied to the amplitude in getNext().
	 */
	private static final int mMaxCount = 8;

	/**
	 * 时间间隔
	 */
	private int mOffset = 200;

	/**
	 * 矩形间x横轴间距
	 */
	private float mXOffset = 2;
	/**
	 * 矩形间y纵轴间距
	 */
	private float mYOffset = 4;
	/**
	 * 圆角半径
	 */
	private float mR = 2;

	/**
	 * 存储矩形集合
	 */
	private List<RectF> mRectFs = new ArrayList<RectF>();

	/**
	 * 开关
	 */
	private boolean mIsStarted;
	
	private Recorder mRec;
	/**
	 * 定时刷新任务
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// stop() only clears this flag, so the tick already posted runs once more, does
			// nothing and ends the loop.
			if (mIsStarted) {

				prepare();
				RcdSoundView.this.invalidate();
				RcdSoundView.this.postDelayed(this, mOffset);
			}
		}
	};

	/**
	 * Paint
	 */
	private Paint mPaint = new Paint();

	public RcdSoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#e67e22"));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 进行dip2px变换
		mYOffset = CommonUtil.dip2px(getContext(), mYOffset);
		mXOffset = CommonUtil.dip2px(getContext(), mXOffset);

	}
	
	public void setRecorder(Recorder rec) {
		mRec = rec;
	}
	
	private int getNext() {
		int count = 0;
		if (mRec != null) {
			count = mRec.getMaxAmplitude();
		}
		if (count > mMaxCount) {
			count = mMaxCount;
		}
		return count;
	}

	/**
	 * 准备绘制的数据
	 */
	private void prepare() {

		// Rects are built once; after eight exist they keep the size measured then. On a zero size
		// it returns with the list empty and retries on the next tick.
		if (mRectFs == null || mRectFs.size() != mMaxCount) {

			mRectFs.clear();
			int width = getWidth();
			int height = getHeight();
			// Example: height 100 px and mYOffset 4 px give (100 - 7*4)/8 = 9, so bar 0 spans
			// 91..100, bar 1 spans 78..87, each bar 13 px higher.
			float singleHeight = (getHeight() - (mMaxCount - 1) * mYOffset)
					/ mMaxCount;
			mR = singleHeight / 2;
			if (width == 0 || height == 0) {
				return;
			}
			for (int i = 0; i < mMaxCount; i++) {
				float left = 0;
				if (i == 0 || 7 == i) {
					left = mXOffset;
				} else {
					left = 0;
				}
				float bottom = height - (i * singleHeight + (i * mYOffset));
				float right = 0;
				if (i == 0 || 7 == i) {
					right = width - mXOffset;
				} else {
					right = width;
				}
				float top = bottom - singleHeight;
				RectF rect = new RectF(left, top, right, bottom);
				mRectFs.add(rect);
			}
		}
	}

	public void start() {
		if (!mIsStarted) {
			mIsStarted = true;
			mRunnable.run();
		}
	}

	public void stop() {
		if (mIsStarted) {
			mIsStarted = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mRectFs != null && mRectFs.size() == mMaxCount) {

			int count = getNext();

			for (int i = 0; i < mMaxCount; i++) {
				// Draws bars 0 through count from the bottom, so an amplitude of 0 or no recorder
				// still shows one bar, and 8 or more shows all eight.
				if (i <= count) {
					canvas.drawRoundRect(mRectFs.get(i), mR, mR, mPaint);
				} else {
					break;
				}
			}

		}

	}
}
