/*
 * Composes and sends a share post of one of three kinds (text, images, or a URL), chosen from the
 * intent extras read in onCreate. mType then drives three things: the layout built in initView,
 * the rule in updateRightText for showing the confirm label, and which send logic runs in send. In
 * image mode a grid backed by MyAdapter lists bitmaps first, then file paths, then an add tile.
 * The picker and detail screens edit those lists through onActivityResult. The confirm label's
 * visibility is also the gate that send checks before doing anything.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.SendFdTbIMgLogic;
import com.valvalio.youxin.logic.SendFdTbTextLogic;
import com.valvalio.youxin.logic.SendFdTbUrlLogic;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享消息页面<br/>
 * 如何使用:<br/>
 * <pre class="prettyprint">
 *      // 分享图片
 *      Intent i = new Intent(getApplicationContext(), ShareMessageActivity.class);
 *      ArrayList<Bitmap> mBitmaps = * ;
 *      i.putExtra(BITMAP_ARRAY_LIST_FOR_IMGS_DATA, mBitmaps);
 *      ArrayList<String> mImgsPath = * ;
 *      i.putExtra(STRING_ARRAY_LIST_FOR_IMGS_PATHS, mImgsPath);
 *      i.putExtra(STRING_FOR_TEXT_CONTENT, mContent);
 *      startActivity(i);
 *      // 分享文字
 *      Intent i = new Intent(getApplicationContext(), ShareMessageActivity.class);
 *      i.putExtra(STRING_FOR_TEXT_CONTENT, mContent);
 *      startActivity(i);
 *      // 分享Url
 *      Intent i = new Intent(getApplicationContext(),
 *              ShareMessageActivity.class);
 *      i.putExtra(STRING_FOR_URL, mUrl);
 *      i.putExtra(BITMAP_FOR_URL_IMG_DATA, mUrlBitmap);
 *      i.putExtra(STRING_FOR_URL_IMG_DES, mUrlDes);
 *      i.putExtra(STRING_FOR_TEXT_CONTENT, mContent);
 *      startActivity(i);
 * </pre>
 * </p>
 */
public class ShareMessageActivity extends BaseActivity {
	
	/**
	 * 字符串，分享的url
	 * */
	public final static String STRING_FOR_URL = "STRING_FOR_URL"; 
	
	/**
	 * 字符串，分享的url的描述，可选。
	 * */
	public final static String STRING_FOR_URL_IMG_DES = "STRING_FOR_URL_IMG_DES"; 
	
	/**
	 * Bitmap，分享的url的关联图片
	 * */
	public final static String BITMAP_FOR_URL_IMG_DATA = "BITMAP_FOR_URL_IMG_DATA"; 
	
	/**
	 * ArrayList<Bitmap>, 分享或要关联的图片列表，可选
	 * */
	public final static String BITMAP_ARRAY_LIST_FOR_IMGS_DATA = "BITMAP_ARRAY_LIST_FOR_IMGS_DATA"; 
	
	/**
	 * ArrayList<String>, 要分享的图片对应的文件路径，可选，和BITMAP_ARRAY_LIST_FOR_IMGS_DATA对应，但是优先级比BITMAP_ARRAY_LIST_FOR_IMGS_DATA低
	 * */
	public final static String STRING_ARRAY_LIST_FOR_IMGS_PATHS = "STRING_ARRAY_LIST_FOR_IMGS_PATHS"; 
	
	/**
	 * String, 要分享的文字内容或与分享的内容关联的文字内容，可选
	 * */
	public final static String STRING_FOR_TEXT_CONTENT = "STRING_FOR_TEXT_CONTENT"; 
	
	/**
	 * Request code for the photo picker opened by addImg; its result replaces mImgPaths and
	 * mImgIds.
	 */
	private static final int REQ_CODE_ADD_IMG = 10001;
	
	/**
	 * Request code for the detail screen opened by showImgDetail; its result lists combined-grid
	 * positions to remove.
	 */
	private static final int REQ_CODE_VIEW_IMG_DETAIL =  10002;
	
	// 分享的url
	private String mUrl;
	
	// 分享的url的描述
	private String mUrlDes;
	
	// 分享的url的关联图片
	private Bitmap mUrlBitmap; 
	
	// 分享或要关联的图片列表
	private ArrayList<Bitmap> mBitmaps;
	
	// 要分享的图片对应的文件路径
	private ArrayList<String> mImgPaths;
	
	// 分享的文字内容或与分享的内容关联的文字内容
	private String mContent; 
	
	// 0 文字 1 图片 2 Url
	private int mType = 0; 
	
	private EditText mEt;
	
	private GridView mListView; 

	private MyAdapter mAdapter;
	
	/**
	 * Ids returned by the picker under "d" and handed back to it on the next addImg; kept
	 * index-aligned with mImgPaths where both exist.
	 */
	private ArrayList<String> mImgIds;
	
	/**
	 * Confirm label in the title bar; send returns early while it is INVISIBLE, so updateRightText
	 * decides whether sending is possible.
	 */
	private TextView mRightText; 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mUrl = intent.getStringExtra(STRING_FOR_URL);
		// Image extras are checked after the URL, so if both a URL and an image list are passed
		// the mode ends up as 1 (images), not 2.
		if (!TextUtils.isEmpty(mUrl)) {
			mType = 2;
		}
		mBitmaps = intent.getParcelableArrayListExtra(BITMAP_ARRAY_LIST_FOR_IMGS_DATA);
		mImgPaths = intent.getStringArrayListExtra(STRING_ARRAY_LIST_FOR_IMGS_PATHS);
		// Either list being non-null selects image mode, even if it is empty;
		// getParcelableArrayListExtra and getStringArrayListExtra return null when the extra is
		// absent.
		if (mBitmaps != null || mImgPaths != null) {
			mType = 1;
		}
		mContent = intent.getStringExtra(STRING_FOR_TEXT_CONTENT);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.fd_tb_share_layout);
		View leftContainer = findViewById(R.id.custom_title_bar_normal_left_container);
		leftContainer.setVisibility(View.VISIBLE); 
		TextView leftText = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		leftText.setText(R.string.cancel);
		leftContainer.setOnClickListener(mOnClikLis);
		TextView mTxtTitle = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		mTxtTitle.setText(R.string.label_fd_tb_share);
		View rightContainer = findViewById(R.id.custom_title_bar_normal_right_container);
		rightContainer.setVisibility(View.VISIBLE);
		rightContainer.setOnClickListener(mOnClikLis);
		ImageView right = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
		right.setVisibility(View.GONE);
		
		mRightText = (TextView) findViewById(R.id.custom_title_bar_normal_right_text);
		mRightText.setText(R.string.label_confirm);
		mRightText.setVisibility(View.VISIBLE);
		
		mEt = (EditText) findViewById(R.id.et_content);
		// The watcher is added before setText below, so filling in the initial content already
		// calls updateRightText.
		mEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateRightText();
			}
		});
		// Triggers afterTextChanged before the mode-specific views exist: mAdapter and mUrlBitmap
		// are still null at this point.
		mEt.setText(mContent);		
		// The content container is only needed for image and URL modes; text mode shows the edit
		// box alone.
		if (mType != 0) {
			View v = findViewById(R.id.content);
			v.setVisibility(View.VISIBLE);
		}
		switch (mType) {
			case 0: // 文字
				// Text-only mode has nothing else on screen, so the edit box is given a fixed
				// height of dp_93.
				ViewGroup.LayoutParams params = mEt.getLayoutParams();
				params.height = (int) getResources().getDimension(R.dimen.dp_93);
				mEt.setLayoutParams(params);
				break;			
			case 1: // 图片
				initImgShare();				
				break;			
			case 2: // url
				initUrlShare();
				break;			
		}
		// Re-evaluates the confirm label once initImgShare or initUrlShare has set up the adapter
		// or URL bitmap, correcting the early call made during setText.
		updateRightText();
	}
	
	/**
	 * Sets the confirm label's visibility from the current text and the mode's data. It is re-run
	 * on every text change and after each activity result.
	 */
	private void updateRightText() {
		String content = mEt.getText().toString();
		switch (mType) {
			case 0: // 文字
				mRightText.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
				break;			
			case 1: // 图片
				// the adapter does not exist yet while the initial text is being set
				if (TextUtils.isEmpty(content) && (mAdapter == null || mAdapter.getCount() <= 1)) {
					mRightText.setVisibility(View.INVISIBLE);
				} else {
					mRightText.setVisibility(View.VISIBLE);
				}
				break;			
			case 2: // url
				// URL mode ignores the typed text: it needs both the URL and its bitmap, and
				// without the bitmap sending is never possible.
				if (TextUtils.isEmpty(mUrl) || mUrlBitmap == null) {
					mRightText.setVisibility(View.INVISIBLE);
				} else {
					mRightText.setVisibility(View.VISIBLE);
				}
				break;			
		}
	}
	
	private View.OnClickListener mOnClikLis = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container: 
				finish();
				break;			
			case R.id.custom_title_bar_normal_right_container: // 确定 
				send();
				break;
			}
		}
	};
	
	/**
	 * Order of checks: the visibility gate first, then login (redirecting to LoginActivity and
	 * leaving this screen open), then the mode-specific request.
	 */
	private void send() {
		if (View.INVISIBLE == mRightText.getVisibility()) {
			return;
		}
		
		if (DataApplication.self == null || !DataApplication.self.isLogin()) {
			Intent it = new Intent(this, LoginActivity.class);
			it.putExtra("s", true);
			startActivity(it);
			return;
		}
		final String content = mEt.getText().toString();
		AbsCallback callback = new AbsCallback() {
			@Override
			protected void onResult(int groupid, Object obj) {
				// The toast picks the success string only when groupid is 1; any other value shows
				// the failure string.
				FloatToast.showShort(groupid == 1 ? R.string.label_fd_tb_send_sc : R.string.label_fd_tb_send_fd);
			}
		};
		
		switch (mType) {
		case 0: // 文字
			// Empty text returns without the sending toast or finish; the break falls through to
			// the toast and finish after the switch.
			if (!TextUtils.isEmpty(content)) {
				new SendFdTbTextLogic().send(DataApplication.self.getId(), DataApplication.self.getName(), content, callback, 1, -1);
				break;
			}			
			return;
		case 1: // 图片
			// Each in-memory bitmap is written to a PNG under the photo directory, because the
			// send logic takes file paths.
			ArrayList<String> imgs = new ArrayList<String>();
			if (mBitmaps != null) {
				for (Bitmap bitmap : mBitmaps) {
					// The suffix is the list's current size, so bitmaps saved within the same
					// millisecond still get distinct names, such as T_0.png and T_1.png.
					String imgPath = FileUtils.SDCardRoot + File.separator + ProtocolConst.PHOTO_PATH
                            + File.separator + System.currentTimeMillis() + "_" + imgs.size() + ".png";
					FileUtils.saveBitmapToPng(bitmap, imgPath, 90);
					imgs.add(imgPath);
				}
			}
			if (mImgPaths != null) {
				imgs.addAll(mImgPaths);
			}
			if (TextUtils.isEmpty(content) && imgs.size() == 0) {
				return;
			}
			
			// Paths are sent in grid order: saved bitmaps first, then the paths from the intent or
			// the picker.
			String[] paths = new String[imgs.size()];
			imgs.toArray(paths);
			new SendFdTbIMgLogic(DataApplication.self.getId(), DataApplication.self.getName(), mEt.getText().toString(), paths, callback, 1, -1).execute("");
			break;
		case 2: // url
			if (!TextUtils.isEmpty(mUrl) && mUrlBitmap != null) {
				// The URL's bitmap is saved to a PNG file because SendFdTbUrlLogic is given a
				// path, not a Bitmap.
				String imagePath = FileUtils.SDCardRoot + File.separator + ProtocolConst.PHOTO_PATH
						+ File.separator + System.currentTimeMillis() + ".png";
				FileUtils.saveBitmapToPng(mUrlBitmap, imagePath, 90);				
				new SendFdTbUrlLogic(DataApplication.self.getId(), DataApplication.self.getName(), mEt.getText().toString(), mUrlDes, imagePath, mUrl, callback, 1, -1).execute("");
				break;
			} 
			return;
		}
		
		// Reached only through a break, that is, after a request has been started; the outcome is
		// reported later by the callback's toast.
		FloatToast.showShort(R.string.label_fd_tb_sending);		
		finish();
	}

	/**
	 * 初始化图片分享
	 */
	private void initImgShare() {
		// Only image mode sets up the grid and mAdapter, so other modes never touch them.
		mListView = (GridView) findViewById(R.id.result_list);
		mListView.setVisibility(View.VISIBLE);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last position is always the add tile (see getCount), so tapping it opens the
				// picker and any other position opens the detail view.
				if (position == mAdapter.getCount() - 1) {
					addImg();
				} else {
					showImgDetail(position);
				}
			}
		});
	}

	private void showImgDetail(int position) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), FdTbSelectedImgsDetailActivity.class);
		i.putExtra("f", getString(R.string.label_fd_tb_send_img));
		// The position is an index into the combined list with bitmaps first and paths after,
		// matching MyAdapter's ordering.
		i.putExtra("i", position);
		i.putExtra("q", mImgPaths);
		i.putExtra("m", mBitmaps);
		startActivityForResult(i, REQ_CODE_VIEW_IMG_DETAIL);
	}
	
	/**
	 * 初始化URL分享
	 */
	private void initUrlShare() {
		findViewById(R.id.url_container).setVisibility(View.VISIBLE); 
		ImageView img = (ImageView) findViewById(R.id.url_img);
		// The bitmap is read here rather than in onCreate, so the URL mode's send gate depends on
		// initUrlShare having run.
		mUrlBitmap = getIntent().getParcelableExtra(BITMAP_FOR_URL_IMG_DATA);
		if (mUrlBitmap != null) {
			img.setImageBitmap(mUrlBitmap);
		}
		TextView desText = (TextView) findViewById(R.id.url_des);
		mUrlDes = getIntent().getStringExtra(STRING_FOR_URL_IMG_DES);
		desText.setText(mUrlDes);
	}
	
	private void addImg() {
		Intent i = new Intent();
		i.putExtra("f", getString(R.string.label_fd_tribe));
		i.putExtra("b", true);
		i.putExtra("r", getString(R.string.chat_send));
		i.putExtra("d", mImgIds);
		// Passes 9 minus the bitmap count, for example 6 when three bitmaps were shared in; paths
		// are not subtracted because the picker's result replaces mImgPaths wholesale.
		i.putExtra("m", 9 - (mBitmaps == null ? 0 : mBitmaps.size()));
		i.setClass(getApplicationContext(), ShowPhotoActivity.class);
		startActivityForResult(i, REQ_CODE_ADD_IMG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CODE_ADD_IMG:
				if (data == null) {
					return;
				}
				// Replaces the path and id lists entirely, including any paths originally passed
				// in by the intent.
				mImgPaths = data.getStringArrayListExtra("z");
				mImgIds = data.getStringArrayListExtra("d");
			    mAdapter.notifyDataSetChanged();
			    updateRightText();
			    break;
			case REQ_CODE_VIEW_IMG_DETAIL:
				if (data == null) {
					return;
				}
				// "r" holds combined-grid positions to delete. Both loops run from high to low
				// indices, so each removal does not shift the indices still to be checked.
				ArrayList<Integer> selected = data.getIntegerArrayListExtra("r");
				if (selected != null) {
					int bitMapsSize = 0;
					if (mBitmaps != null) {
						bitMapsSize = mBitmaps.size();				
						for (int i = bitMapsSize - 1; i >= 0; i--) {
							if (selected.contains(i)) {
								mBitmaps.remove(i);	
							}
						}
					}
					if (mImgPaths != null) {
						int size = mImgPaths.size();
						// Path positions are offset by the bitmap count taken before any bitmap
						// removal. For example, with 2 bitmaps, 3 paths and selected {1,3}, bitmap
						// 1 is removed and i=3 removes path index 1.
						for (int i = size + bitMapsSize - 1; i >= bitMapsSize; i--) {
							if (selected.contains(i)) {
								mImgPaths.remove(i - bitMapsSize);
								// paths passed in by the intent have no ids
								if (mImgIds != null && i - bitMapsSize < mImgIds.size()) {
									mImgIds.remove(i - bitMapsSize);
								}
							}
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				updateRightText();
				break;
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		
		/**
		 * Caches decoded images in memory and on disk, shows placeholders while loading and on
		 * failure, and honours EXIF orientation. The custom displayer sets the bitmap directly,
		 * with no animation.
		 */
		private DisplayImageOptions mImageOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.btn_pic_s_sel)
				.showImageOnFail(R.drawable.sys2)
				.considerExifParams(true)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware,
							LoadedFrom loadedFrom) {
						imageAware.setImageBitmap(bitmap);
					}
				})
				.build();
		
		@Override
		public int getCount() {
			// The +1 is the trailing add tile, so an empty grid still has one cell.
			return (mBitmaps == null ? 0 : mBitmaps.size()) + (mImgPaths == null ? 0 : mImgPaths.size()) + 1;
		}

		@Override
		public Object getItem(int position) {
			// Maps a combined position to a Bitmap, a path String, or null for the add tile. With
			// 2 bitmaps and 3 paths: position 1 gives bitmap 1, position 3 gives path 1, and
			// position 5 gives null.
			int mBitmapsSize = mBitmaps == null ? 0 : mBitmaps.size();
			
			return (mBitmaps != null && mBitmapsSize > position) ? mBitmaps.get(position) 
			: ((mImgPaths != null && mImgPaths.size() + mBitmapsSize > position) ? mImgPaths.get(position - mBitmapsSize)
			: null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			// Recycled cells are reused as ImageViews; new ones are square and stretched to fill
			// the cell.
			if (convertView == null) {
				img = new SquareImageView(ShareMessageActivity.this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				img = (ImageView) convertView;
			}
			if (position == getCount() - 1) { // 添图片
				img.setImageResource(R.drawable.add_img);
			} else { // 显示图片
				Object data = getItem(position);
				if (data instanceof Bitmap) {
					img.setImageBitmap((Bitmap) data);
				} else {
					ImageLoader.getInstance().displayImage("file://" + getItem(position), img, mImageOption);
				}				
			}
			return img;
		}
		
	}
}
