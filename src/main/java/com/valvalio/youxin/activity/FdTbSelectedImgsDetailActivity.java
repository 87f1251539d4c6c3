/*
 * Shows a swipeable full-screen gallery of images passed in as bitmaps and file paths, lets the
 * user toggle pages into a selection, and returns the chosen page positions. onCreate reads the
 * extras and clamps the start index. initView builds the title bar and the pager, whose
 * ContentAdapter maps each position onto the bitmap list first and then onto the path list. update
 * and select keep the right title icon in step with mSelects. Every call to finish, including the
 * one from the left title button, sends mSelects back under DATA_RES with RESULT_OK.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.youxin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;

public class FdTbSelectedImgsDetailActivity extends BaseActivity {
	public static final String FROM_PAGE = "f";
	public static final String DATA_REQ_BITMAP = "m";
	public static final String DATA_REQ_PATH = "q";
	public static final String DATA_RES = "r";
	public static final String INDEX_REQ = "i";

	private ViewPager mPager;
	private ArrayList<Bitmap> mBitmaps;
	private ArrayList<String> mPaths;
	/**
	 * Page positions the user has toggled on; stays null until the first toggle, so the result can
	 * carry null.
	 */
	private ArrayList<Integer> mSelects;
	private ImageView mRightIcon;
	/**
	 * Total number of pages: the bitmap count plus the path count, with a missing list counting as
	 * zero.
	 */
	private int mCount;
	private int mIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String fromPage = getIntent().getStringExtra(FROM_PAGE);
		mBitmaps = getIntent().getParcelableArrayListExtra(DATA_REQ_BITMAP);
		mPaths = getIntent().getStringArrayListExtra(DATA_REQ_PATH);
		mIndex = getIntent().getIntExtra(INDEX_REQ, 0);
		mCount = (mBitmaps == null ? 0 : mBitmaps.size())
				+ (mPaths == null ? 0 : mPaths.size());
		// Clamps an out-of-range start index to the last page, e.g. 3 images and index 5 gives 2;
		// an index inside the range is left as is.
		mIndex = mIndex + 1 > mCount ? (mCount - 1) : mIndex;
		initView(fromPage);
	}

	private void initView(String f) {
		setContentView(R.layout.photo_detail_layout);
		View left = findViewById(R.id.custom_title_bar_normal_left_container);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(mOnClickLis);
		TextView tv = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		tv.setText(f);
		final TextView centerText = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		// The title shows a one-based position, e.g. index 0 of 4 reads "1 / 4".
		centerText.setText((mIndex + 1) + " / " + mCount);
		mRightIcon = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
		View right = findViewById(R.id.custom_title_bar_normal_right_container);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(mOnClickLis);
		
		mPager = (ViewPager) findViewById(R.id.content_pager);
		// Keeps up to three pages alive on each side of the current one, so nearby images are not
		// rebuilt on every swipe.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new ContentAdapter());
		mPager.setCurrentItem(mIndex);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				mIndex = index;
				centerText.setText((mIndex + 1) + " / " + mCount);
				update(index);
			}
			
			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The listener is registered after setCurrentItem, so onPageSelected does not set the
		// starting page's icon and this call does it instead.
		update(mIndex);
	}
	
	private void update(int i){
		// Sets one drawable when the page index is in mSelects and the other otherwise; a null
		// mSelects counts as nothing selected.
		mRightIcon.setImageResource((null != mSelects && mSelects.contains(i))?R.drawable.df_us:R.drawable.df_s);
	}
	
	/**
	 * Toggles the page index in mSelects, creating the list on first use, and switches the icon to
	 * the same choice update would make.
	 */
	private void select(int i){
		if(null == mSelects){
			mSelects = new ArrayList<Integer>();
		}
		if(mSelects.contains(i)){
			// Boxing makes this call remove(Object), so the matching value is dropped rather than
			// the element at position i.
			mSelects.remove(Integer.valueOf(i));
			mRightIcon.setImageResource(R.drawable.df_s);
		}else{
			mSelects.add(i);
			mRightIcon.setImageResource(R.drawable.df_us);
		}
	}
	
	private View.OnClickListener mOnClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				finish();
				break;
			case R.id.custom_title_bar_normal_right_container:
				select(mPager.getCurrentItem());
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void finish() {
		Intent i = new Intent();
		// The positions index the combined list of bitmaps followed by paths, which is the order
		// the caller must use to map them back.
		i.putExtra(DATA_RES, mSelects);
		setResult(RESULT_OK, i);
		super.finish();
	}
	
	private class ContentAdapter extends PagerAdapter{
		
		/**
		 * Caches decoded images in memory only, applies EXIF orientation, and the displayer sets
		 * the bitmap straight onto the view with no transition.
		 */
		DisplayImageOptions mImageOption = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisc(false).considerExifParams(true)
        .displayer(new BitmapDisplayer() {

            @Override
            public void display(Bitmap bitmap, ImageAware imageAware,
                    LoadedFrom loadedFrom) {
                imageAware.setImageBitmap(bitmap);
            }
        })
        .build();
		
		// Bitmaps come first, followed by the file paths
		private Object getItem(int position){
			// For example, with 2 bitmaps and 3 paths, position 1 gives bitmaps[1], position 3
			// gives paths[1], and position 5 gives null.
			int bs = mBitmaps == null?0:mBitmaps.size();
			return mBitmaps != null&&bs > position?mBitmaps.get(position):
				(mPaths != null && mPaths.size() + bs > position)?mPaths.get(position - bs):null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(FdTbSelectedImgsDetailActivity.this);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(lp);
			Object data = getItem(position);
			if(data instanceof Bitmap){
				img.setImageBitmap((Bitmap)data);
			}else{
				// Anything that is not a Bitmap is treated as a local file path and prefixed with
				// the file scheme so the image loader reads it from disk.
				ImageLoader.getInstance().displayImage("file://" + ((String)data),
						img, mImageOption);
			}
			container.addView(img);
			// The view itself serves as the page key, which isViewFromObject compares by identity.
			return img;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clearing the drawable after removal drops the discarded page's reference to its
			// bitmap.
			container.removeView((View) object);
			((ImageView)object).setImageDrawable(null);
		}
	}
}
