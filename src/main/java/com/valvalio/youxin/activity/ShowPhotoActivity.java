/*
 * Lets the user pick one or several images from the device's external media store and returns
 * their ids and file paths to the caller. onCreate reads the launch extras and builds the title
 * bar, grid and buttons. It then loads every image row into the grid adapter as id/path maps. Taps
 * on the grid toggle ids in mSelects, and the adapter reads that list to show a tick overlay on
 * each cell. The detail button hands the selection and all ids to ShowPhotoDetailActivity and
 * takes the edited selection back in onActivityResult; the OK button maps the selected ids to
 * paths and finishes with RESULT_OK.
 */
package com.valvalio.youxin.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.youxin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowPhotoActivity extends BaseActivity{

	public static final String FROM_PAGE="f";
	public static final String TEXT_RIGHT_BTN="r";
	public static final String BOOLEN_MULTI_SELECT="b";
	public static final String LIST_STRING_RESULT_ID="d";
	public static final String LIST_STRING_RESULT_PATH="z";// 返回路径参数
	
	/**
	 * Shares the key "d" with LIST_STRING_RESULT_ID, so an id list returned by this screen can be
	 * passed straight back in as the preselection.
	 */
	public static final String DATA_REQ_IMG_IDS="d";
	public static final String INT_MAX_NUM="m";

	private final static int INTENT_REQ_DETAIL=1000;
	

	private String mRightBtnText;
	private boolean mMultiSel = false;
	private ArrayList<String> mSelects;
	/**
	 * Static, so each launch overwrites it for every instance; it falls back to 9 when the caller
	 * sends no INT_MAX_NUM.
	 */
	private static int MAX_SELECT_NUM = 9;
	/**
	 * Ids of all images in query order, built in the same loop as the adapter rows, so a grid
	 * position is also an index into this list.
	 */
	private ArrayList<String> mIds;

	private GridAdapter mAdapter;
	private GridView mContentView;
	private Button mLeftBtn;
	private Button mRightBtn;

	private ContentResolver mResolver;

	/**
	 * Grid position of the last tap, whether it selected or deselected; used as the detail
	 * screen's starting page and 0 before any tap.
	 */
	private int mLastAddIndex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String fromPage=getIntent().getStringExtra(ShowPhotoActivity.FROM_PAGE);
		mRightBtnText = getIntent().getStringExtra(TEXT_RIGHT_BTN);
		mMultiSel=getIntent().getBooleanExtra(BOOLEN_MULTI_SELECT, false);
		// Stays null when the caller sends no preselection; every reader below checks for null or
		// creates the list lazily.
		mSelects=getIntent().getStringArrayListExtra(DATA_REQ_IMG_IDS);
		MAX_SELECT_NUM=getIntent().getIntExtra(INT_MAX_NUM, 9);
		// initViews must run first because queryPhotos writes its rows into the adapter that
		// initViews creates.
		initViews(fromPage);		
		queryPhotos();
	}

	private void initViews(String fromPage) {
		setContentView(R.layout.show_photo_layout);

		View mLeftContainer=findViewById(R.id.custom_title_bar_normal_left_container);
		mLeftContainer.setVisibility(View.VISIBLE);
		TextView tv=(TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		tv.setText(fromPage);
		mLeftContainer.setOnClickListener(mOnClickLis);

		((TextView)findViewById(R.id.custom_title_bar_normal_center_text)).setText(R.string.label_phone_photos);

		mContentView=(GridView)findViewById(R.id.content);
		mLeftBtn=(Button)findViewById(R.id.detail_btn);
		mLeftBtn.setOnClickListener(mOnClickLis);
		mRightBtn=(Button)findViewById(R.id.ok_btn);
		mRightBtn.setText(mRightBtnText+"("+(mSelects==null?"0":mSelects.size())+")");
		mRightBtn.setOnClickListener(mOnClickLis);

		mAdapter=new GridAdapter();
		mContentView.setAdapter(mAdapter);
		mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Created on first tap so selection works even when no preselection was passed in.
				mSelects=mSelects==null?new ArrayList<String>():mSelects;
				HashMap<String,String> map=mAdapter.getItem(position);
				if(mMultiSel){
					// Multi-select toggles the tapped id; at the cap a tap on an unselected image
					// is ignored, e.g. with a maximum of 3 and 3 chosen, a fourth tap leaves the
					// list unchanged.
					if (mSelects.contains(map.get("id"))) {
						mSelects.remove(map.get("id"));
					} else if (mSelects.size() < MAX_SELECT_NUM) {
						mSelects.add(map.get("id"));
					}
					// Rebuilds the visible cells so each tick overlay is redrawn from mSelects.
					mAdapter.notifyDataSetInvalidated();
					mRightBtn.setText(mRightBtnText+"("+mSelects.size()+")");
				}else{
					// Single mode replaces the selection with the tapped id; the button count is
					// not refreshed in this branch.
					mSelects.clear();
					mSelects.add(map.get("id"));
					mAdapter.notifyDataSetInvalidated();
				}
				mLastAddIndex=position;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INTENT_REQ_DETAIL:
			// The detail screen returns its whole selection, so this replaces the local list
			// rather than merging; a null list shows as a count of 0.
			mSelects=data.getStringArrayListExtra(ShowPhotoDetailActivity.DATA_RES);
			mAdapter.notifyDataSetInvalidated();
			mRightBtn.setText(mRightBtnText+"("+(mSelects==null?"0":mSelects.size())+")");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for a null or empty id list; otherwise walks the grid rows, so paths come out
	 * in grid order rather than selection order, e.g. selected ["7","3"] with rows 3 then 7 gives
	 * [path3, path7], and ids not in the grid are dropped.
	 */
	private ArrayList<String> fillRealPaths(ArrayList<String> ids){
		ArrayList<String> list=(ids==null||ids.size()==0)?null:new ArrayList<String>();
		if(list==null)return null;

		for(HashMap<String,String> m:mAdapter.mData){
			if(ids.contains(m.get("id"))){
				list.add(m.get("p"));
			}
		}
		return list;
	}

	private void queryPhotos() {
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
		mIds = new ArrayList<String>();

		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		mResolver=getContentResolver();
		// No selection or sort order is given, so rows appear in whatever order the provider
		// returns them.
		Cursor cursor = mResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, null, null, null);
		// An empty cursor fails moveToFirst, leaving the grid and mIds empty.
		if(cursor!=null&&cursor.moveToFirst()){
			int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			do {
				int id = cursor.getInt(imageIdColumn);
				String path=cursor.getString(data);

				HashMap<String,String> map=new HashMap<String, String>();
				// Ids are kept as decimal strings, so matching against mSelects is plain string
				// equality.
				map.put("id", id+"");
				map.put("p", path);

				mIds.add(id+"");
				list.add(map);
			} while (cursor.moveToNext());
		}
		if(cursor!=null)cursor.close();
		mAdapter.mData=list;
		mAdapter.notifyDataSetChanged();
	}

	private class GridAdapter extends BaseAdapter{

		ArrayList<HashMap<String,String>> mData;
		/**
		 * Memory cache on, disk cache off, EXIF orientation applied, and a placeholder drawable
		 * shown while loading; the custom displayer sets the bitmap directly with no animation.
		 */
		DisplayImageOptions mImageOption=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.considerExifParams(true)
		.showImageOnLoading(R.drawable.btn_pic_s_sel)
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
		public HashMap<String, String> getItem(int position) {
			return mData==null?null:mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h=null;
			// Inflates a cell only when no recycled view is offered and caches its two ImageViews
			// in the view tag for reuse.
			if(convertView==null){
				h=new Holder();
				convertView=LayoutInflater.from(ShowPhotoActivity.this).inflate(R.layout.item_photo_layout, null);
				h.img=(ImageView)convertView.findViewById(R.id.liaotian_item_img);
				h.tag=(ImageView)convertView.findViewById(R.id.liantian_item_tag);
				convertView.setTag(h);
			}else{
				h=(Holder)convertView.getTag();
			}
			HashMap<String,String> item=getItem(position);
			ImageLoader.getInstance().displayImage("file://"+item.get("p"),h.img,mImageOption);
			// The tick is shown only for ids present in mSelects, which is why selection changes
			// invalidate the grid.
			h.tag.setVisibility(mSelects!=null&&mSelects.contains(item.get("id"))?View.VISIBLE:View.GONE);
			return convertView;
		}

		private class Holder{
			ImageView img;
			ImageView tag;
		}
	}

	private View.OnClickListener mOnClickLis=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				ShowPhotoActivity.this.finish();
				break;
			case R.id.detail_btn:
				// The detail screen opens only when the grid has images; otherwise the click does
				// nothing.
				if(mAdapter.mData!=null&&mAdapter.mData.size()!=0){//no data,return
					Intent intent=new Intent();
					intent.putStringArrayListExtra(ShowPhotoDetailActivity.DATA_RES, mSelects);
					intent.putStringArrayListExtra(ShowPhotoDetailActivity.DATA_REQ, mIds);
					intent.putExtra(ShowPhotoDetailActivity.FROM_PAGE, getString(R.string.label_phone_photos));
					intent.setClass(getApplicationContext(), ShowPhotoDetailActivity.class);
					// The last tapped grid position doubles as an index into mIds, since both
					// lists come from the same query loop.
					intent.putExtra(ShowPhotoDetailActivity.INDEX_REQ, mLastAddIndex);
					intent.putExtra(ShowPhotoDetailActivity.BOOLEN_MULTI_SELECT, mMultiSel);
					intent.putExtra(ShowPhotoDetailActivity.INT_MAX_NUM, MAX_SELECT_NUM);
					startActivityForResult(intent, INTENT_REQ_DETAIL);
				}
				break;
			case R.id.ok_btn:
				Intent intent=new Intent();
				// Both extras are null when nothing is selected, because fillRealPaths returns
				// null for an empty or null list.
				ArrayList<String> paths=fillRealPaths(mSelects);
				intent.putStringArrayListExtra(LIST_STRING_RESULT_PATH, paths);
				intent.putStringArrayListExtra(LIST_STRING_RESULT_ID, mSelects);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

		}
	};

}
