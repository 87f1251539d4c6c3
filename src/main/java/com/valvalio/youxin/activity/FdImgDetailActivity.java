/*
 * Shows a message's images in a swipeable pager, one full-screen image per page. Each image is
 * loaded through Universal Image Loader from a URL built from the host constant, port 7000 and
 * that image's md5 value. The intent supplies the back-button label, the message and the starting
 * page, and a page counter follows the pager. Save and share rebuild the same URL for the current
 * page and read the image loader's disc-cache file for it, so both act only on images already
 * downloaded. A comment returned under REQ_COMMENT is sent through SendFdTbCommentLogic and, on
 * success, added to the front of the message's comments.
 */
package com.valvalio.youxin.activity;

import com.valvalio.data.trans.ProtocolConst;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.SendFdTbCommentLogic;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;
import java.util.ArrayList;

public class FdImgDetailActivity extends BaseActivity {

	public static final String FROM_PAGE = "f";
	public static final String DATA_REQ = "q";
	public static final String DATA_INDEX = "c";
	private static final int REQ_COMMENT = 1;
	private ViewPager mPager;
	private ShareMessage mData;
	private TextView mContent;
	private TextView mPageNo;
	private View mSaveBtn;
	private View mShareBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String from = getIntent().getStringExtra(FROM_PAGE);
		// initView reads the message's time, content and image URLs, so the intent is expected to
		// carry it under DATA_REQ.
		mData = getIntent().getParcelableExtra(DATA_REQ);
		// Falls back to the first page when the extra is absent.
		int index = getIntent().getIntExtra(DATA_INDEX, 0);
		initView(from, index);
	}

	private void initView(String from, int index) {
		setContentView(R.layout.fd_img_detail_layout);
		View leftBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(mOnClickLis);
		TextView titleView = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		titleView.setText(from);
		TextView name = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		name.setText(mData.getSTime());
		mPager = (ViewPager) findViewById(R.id.content_pager);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// reloaded on every swipe.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnClickListener(mOnClickLis);
		mPager.setAdapter(new ContentAdapter());
		// Runs after setAdapter so the starting index refers to the adapter's pages.
		mPager.setCurrentItem(index);
		mContent = (TextView) findViewById(R.id.content);
		mContent.setText(mData.getContent());
		mPageNo = (TextView) findViewById(R.id.txt_page_no);

		mSaveBtn = findViewById(R.id.view_btn_save);
		mShareBtn = findViewById(R.id.view_btn_share);

		mShareBtn.setOnClickListener(mOnClickLis);
		mSaveBtn.setOnClickListener(mOnClickLis);

		// The counter is 1-based: index 0 in a message with 5 images shows "1/5".
		mPageNo.setText(new StringBuilder().append(index + 1).append("/")
				.append(mData == null ? 0 : mData.getImgCount()).toString());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPageNo.setText(new StringBuilder().append(position + 1).append("/")
						.append(mData == null ? 0 : mData.getImgCount()).toString());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Shared by the back button, save, share and the pager; any other id falls through and does
	 * nothing.
	 */
	private View.OnClickListener mOnClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				finish();
				break;
			case R.id.view_btn_share:
				shareImg();
				break;
			case R.id.view_btn_save:
				saveImg();
				break;
			default:
				break;
			}
		}

	};

	private void saveImg() {
		final int cur_index = mPager.getCurrentItem();
		String img_url = mData.getImgUrl(cur_index);
		// Must match the URL built in instantiateItem exactly, because the disc cache is keyed by
		// that string; any other form finds no cached file.
		String uri = "http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + img_url;
		File oldFile = ImageLoader.getInstance().getDiscCache().get(uri);
		// If the current image has not been downloaded yet, saving does nothing.
		if (oldFile.exists()) {
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "YOUXIN_MEDIA");
			if (!appDir.exists()) {
				appDir.mkdir();
			}
			// The copy keeps the cache file's name inside YOUXIN_MEDIA.
			File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "YOUXIN_MEDIA" + File.separator + oldFile.getName());
			// The toast appears only when FileUtils reports a successful copy.
			if (FileUtils.copyFile(oldFile, newFile)) {
				FloatToast.showShort("图片已保存至sd卡/YOUXIN_MEDIA下");
			}
		}


	}

	private void shareImg() {
		final int cur_index = mPager.getCurrentItem();
		String img_url = mData.getImgUrl(cur_index);
		String uri = "http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + img_url;
		File oldFile = ImageLoader.getInstance().getDiscCache().get(uri);
		// Sharing also returns without feedback when the current image is not cached yet.
		if (!oldFile.exists()) {
			return;
		}

		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(oldFile.getAbsolutePath());
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FdTbSendImgActivity.class);
		// Passes the tribe label under "f" and a one-element list holding the cached file's path
		// under "b".
		intent.putExtra("f", getString(R.string.label_fd_tribe));
		intent.putExtra("b", imgs);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_COMMENT:
			// FdTbCommentActivity attaches data only when it submits non-empty text, so a null
			// here means the user backed out.
			if (data != null) {
				String input = data.getStringExtra(FdTbCommentActivity.DATA_RES_STRING);
				new SendFdTbCommentLogic().send(DataApplication.self.getId(), DataApplication.self.getName(), mData, input, new AbsCallback() {
					@Override
					protected void onResult(int what, Object obj) {
						// what == 1 means the comment was sent and obj is the new ShareComment;
						// any other value shows a failure toast.
						if (what == 1) {
							mData.addComentFirst((ShareComment) obj);
						} else {
							FloatToast.showShort(R.string.label_fd_tb_send_fd);
						}
					}
				}, 1, -1);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContent.clearAnimation();
	}
	private class ContentAdapter extends PagerAdapter {

		/**
		 * Disc caching is what lets save and share find the file; the custom displayer sets the
		 * bitmap directly instead of animating it.
		 */
		DisplayImageOptions mImageOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						imageAware.setImageBitmap(bitmap);
					}
				}).build();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(FdImgDetailActivity.this);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(params);
			String path = mData.getImgUrl(position);
			// Same URL form as saveImg and shareImg, so the file cached here is the one they read.
			String uri = "http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + path;
			ImageLoader.getInstance().displayImage(uri, img, mImageOption);
			container.addView(img);
			// Tapping an image closes the screen.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			return img;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.getImgCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView returned by instantiateItem, so identity
			// comparison matches them.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clearing the drawable drops the removed view's reference to its bitmap.
			container.removeView((View) object);
			((ImageView) object).setImageDrawable(null);
		}
	}
}
