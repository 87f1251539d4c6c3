/*
 * Shows the images whose ids it receives in a full-screen pager and lets the user toggle selection
 * of the image on screen. onCreate reads the extras, resolves each id to a file path with one
 * media store query per id, clamps the start index, then builds the pager and title bar. Page
 * changes refresh the counter and the selection icon through update, and the right title button
 * calls select. finish is overridden so every call to it returns RESULT_OK with the current
 * selection under DATA_RES.
 */
package com.valvalio.youxin.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class ShowPhotoDetailActivity extends BaseActivity{

	public static final String INDEX_REQ="i";
	public static final String FROM_PAGE="f";
	public static final String DATA_REQ="q";
	public static final String DATA_RES="r";
	public static final String BOOLEN_MULTI_SELECT="b";

	public static final String INT_MAX_NUM="m";// 最大数量
	/**
	 * Static, so each launch overwrites it; defaults to 9 when the extra is absent.
	 */
	private static int MAX_SELECT_NUM = 9;

	private int mIndex;
	/**
	 * File paths for the ids that matched a media row, in id order; an id with no row is skipped.
	 * Pager positions index both this list and mIds.
	 */
	private ArrayList<String> mData;
	private ArrayList<String> mSelects;
	private ArrayList<String> mIds;
	private boolean mMultiSel = false;

	private ViewPager mPager;
	private ContentResolver mResolver;

	private ImageView mRightIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String fromPage=getIntent().getStringExtra(ShowPhotoDetailActivity.FROM_PAGE);
		mIndex=getIntent().getIntExtra(INDEX_REQ, 0);
		mSelects=getIntent().getStringArrayListExtra(ShowPhotoDetailActivity.DATA_RES);
		mMultiSel=getIntent().getBooleanExtra(BOOLEN_MULTI_SELECT, false);
		mIds=getIntent().getStringArrayListExtra(ShowPhotoDetailActivity.DATA_REQ);
		MAX_SELECT_NUM=getIntent().getIntExtra(INT_MAX_NUM, 9);
		queryPhotos(mIds);
		// Moves an index past the end onto the last page, e.g. index 5 with 3 paths becomes 2.
		mIndex=(mIndex+1)>mData.size()?mData.size()-1:mIndex;
		initView(fromPage);
	}

	private void initView(String fromPage) {
		setContentView(R.layout.photo_detail_layout);

		View mLeftContainer=findViewById(R.id.custom_title_bar_normal_left_container);
		mLeftContainer.setVisibility(View.VISIBLE);
		mLeftContainer.setOnClickListener(mOnClickLis);
		TextView left=(TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		left.setText(fromPage);

		final TextView centerText=(TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		centerText.setText((mIndex+1)+" / "+(mData==null?0:mData.size()));

		mRightIcon=(ImageView)findViewById(R.id.custom_title_bar_normal_right_icon);
		View mRightContainer=findViewById(R.id.custom_title_bar_normal_right_container);
		mRightContainer.setVisibility(View.VISIBLE);
		mRightContainer.setOnClickListener(mOnClickLis);

		mPager=(ViewPager)findViewById(R.id.content_pager);
		// Keeps up to three pages on each side of the current one attached.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new ContentAdapter());
		// The page listener is attached after this call, so the initial page does not trigger
		// onPageSelected; the explicit update below covers it.
		mPager.setCurrentItem(mIndex);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndex=position;
				centerText.setText((mIndex+1)+" / "+(mData==null?0:mData.size()));
				update(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		update(mIndex);
	}

	private void update(int index){
		// Shows df_s when the page's id is selected and df_us otherwise.
		String id=mIds==null?null:mIds.get(index);
		mRightIcon.setImageResource(mSelects!=null&&mSelects.contains(id)?R.drawable.df_s:R.drawable.df_us);
	}

	/**
	 * Toggles the current page's id. In multi mode an add at the cap is ignored; in single mode
	 * the new id replaces the old one. The icon is set here directly rather than through update.
	 */
	private void select(){
		if(mData==null)return;

		mSelects=mSelects==null?new ArrayList<String>():mSelects;
		int index=mPager.getCurrentItem();
		String id=mIds.get(index);
		if(mSelects.contains(id)){
			mSelects.remove(id);
			mRightIcon.setImageResource(R.drawable.df_us);
		}else{
			if(mMultiSel){
				if(mSelects.size()>=MAX_SELECT_NUM){//reach max, ignore
					return;
				}
			}else{
				mSelects.clear();
			}
			mSelects.add(id);
			mRightIcon.setImageResource(R.drawable.df_s);
		}
	}

	private void queryPhotos(ArrayList<String> ids) {
		// Reuses the resolver across calls.
		mResolver=mResolver==null?getContentResolver():mResolver;
		mData=new ArrayList<String>();

		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		for(String id:ids){
			Cursor cursor = mResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					proj, MediaStore.Images.Media._ID+"=?", new String[]{ id }, null);
			if(cursor!=null&&cursor.moveToFirst()){
				String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				mData.add(path);
			}
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	private class ContentAdapter extends PagerAdapter{

		/**
		 * No memory or disk caching and no EXIF handling, so each page loads its image afresh when
		 * instantiated.
		 */
		DisplayImageOptions mImageOption=new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.considerExifParams(false)
		.displayer(new BitmapDisplayer() {

			@Override
			public void display(Bitmap bitmap, ImageAware imageAware,
					LoadedFrom loadedFrom) {
				imageAware.setImageBitmap(bitmap);
			}
		}).build();

		@Override
		public int getCount() {
			return mData==null?0:mData.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ImageView itself, so identity comparison is enough.
			return arg0==arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int position) {
			ImageView v=new ImageView(ShowPhotoDetailActivity.this);
			v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
			String path=mData.get(position);
			arg0.addView(v);
			ImageLoader.getInstance().displayImage("file://"+path,v,mImageOption);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page and clears its drawable so the view no longer holds the bitmap.
			container.removeView((View)object);
			((ImageView)object).setImageDrawable(null);
		}
	}

	private View.OnClickListener mOnClickLis=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				ShowPhotoDetailActivity.this.finish();
				break;
			case R.id.custom_title_bar_normal_right_container:
				select();
				break;
			}

		}
	};

	@Override
	public void finish() {
		// Always reports RESULT_OK, even when leaving through the back button; the list may be
		// null if nothing was ever selected.
		Intent intent=new Intent();
		intent.putStringArrayListExtra(ShowPhotoDetailActivity.DATA_RES, mSelects);
		setResult(RESULT_OK,intent);
		super.finish();
	}
}
