/*
 * Backs a list that shows a user's header (background image, face and name) above a timeline of
 * ShareMessage rows, each drawn as a text, image-grid or link layout chosen by the message's
 * numeric type string. Position 0 is always the one cached header view, and messages fill the
 * later positions. getCommonView inflates each message row, stores a holder as the row's plain tag
 * and points child views back at the row, so click handlers can reach the message that getView
 * stores on the row. The header keeps its child views as a View[] tag that setBackImg, setUser and
 * getBackImgSize read once getHeadView has built it; until then those methods only store values
 * for getHeadView to apply. Clicks go to the Listener given to the constructor.
 */
package com.valvalio.custom.adapter;

import com.valvalio.data.trans.ProtocolConst;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.data.infos.ShareMessage;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.TimeUtil;
import com.valvalio.youxin.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.List;

public class FdTbUserDetailAdapter extends BaseAdapter {

	private Activity mContent;

	/**
	 * One listener is shared by the header images, every row root and the link descriptions. The
	 * row root holds its message directly, while a description reaches its message through its row
	 * via getSmFromView.
	 */
	private View.OnClickListener mClickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLis != null) {
				switch (v.getId()) {
				case R.id.layout_item_root:
					mLis.onClickItemContent(v, (ShareMessage)v.getTag(R.id.fd_tribe_msg_tag));
					break;
				case R.id.img_title:
					mLis.onClickTopBg(v);
					break;
				case R.id.url_des:
					mLis.onClickItemUrl(v, getSmFromView(v));
					break;
				}
			}
		}
	};

	private Listener mLis;
	private List<ShareMessage> mData;
	private UserInfo mUser;
	/**
	 * Kept so that a header built later by getHeadView can apply the background.
	 */
	private String mBackBgPath;
	private View mHeadView;
	/**
	 * Top margin for the first row's left line: the dp_16 dimension plus one pixel, so 16dp at
	 * density 2.0 gives 33.
	 */
	private int mLinePaddding;

	/**
	 * Child views hold their row as their plain tag, and getView stores the message on that row
	 * under fd_tribe_msg_tag.
	 */
	private ShareMessage getSmFromView(View v) {
		return (ShareMessage)((View)v.getTag()).getTag(R.id.fd_tribe_msg_tag);
	}
	
	public void setData(List<ShareMessage> data) {
		// Keeps the caller's list, so later addData and delMsg calls change that same list.
		mData = data;
		notifyDataSetInvalidated();
	}

	public void delMsg(ShareMessage sm) {
		if (sm != null && mData != null) {
			if (mData.remove(sm)) {
				notifyDataSetChanged();
			}
		}
	}

	public void addData(ShareMessage sm, int position) {
		if (sm != null) {
			if (mData == null) {
				mData = new ArrayList<ShareMessage>();
			}
			// position indexes mData, not the adapter, so 0 inserts just below the header; an
			// index outside 0..size throws.
			mData.add(position, sm);
			notifyDataSetInvalidated();
		}
	}

	public void addData(List<ShareMessage> data) {
		if (data != null) {
			if (mData == null) {
				mData = new ArrayList<ShareMessage>();
			}
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	public void setBackImg(Drawable drawable, String path) {
		// Before the header exists only the path is kept, so a header built later loads from the
		// path and not from this drawable.
		mBackBgPath = path;
		if (mHeadView != null) {
			View[] views = (View[]) mHeadView.getTag();
			ImageView imageView = (ImageView) views[0];
			imageView.setImageDrawable(drawable);
		}
	}

	public void setBackImg(String path) {
		mBackBgPath = path;
		if (mHeadView != null) {
			View[] views = (View[]) mHeadView.getTag();
			ImageView imageView = (ImageView) views[0];
			imageView.setImageURI(Uri.parse(path));
		}
	}
	
	/**
	 * Returns null until the header exists, and width and height can both be 0 before layout.
	 */
	public int[] getBackImgSize() {
		int[] size = null;
		if (mHeadView != null) {
			View[] views = (View[]) mHeadView.getTag();
			ImageView imageView = (ImageView) views[0];
			size = new int[] {
					imageView.getWidth(), 
					imageView.getHeight()
			};
		}
		return size;
	}

	public void setUser(UserInfo userInfo) {
		mUser = userInfo;
		if (mHeadView != null) {
			View[] views = (View[]) mHeadView.getTag();
			// Indexes follow the order built in getHeadView: 1 is the face image and 2 is the
			// name.
			TextView textView = (TextView) views[2];
			textView.setText(mUser.getName());
			ImageView imageView = (ImageView) views[1];
			CommonUtil.setUserFaceImg(imageView, userInfo, false);
		}
	}

	public FdTbUserDetailAdapter(Activity content, Listener lis) {
		mContent = content;
		mLis = lis;
		mLinePaddding = (int)content.getResources().getDimension(R.dimen.dp_16) + 1;
	}

	// Position 0 is the header view; messages start at position 1.
	@Override
	public int getCount() {
		// For example, 5 messages give 6 rows, and with no data only the header row remains.
		int count = mData != null ? mData.size() + 1 : 1;
		return count;
	}

	@Override
	public ShareMessage getItem(int position) {
		// Shifts by one to skip the header, so adapter position 3 maps to mData index 2.
		return mData != null ? mData.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row holders are cached as the row's plain tag, and the subclasses add the views that only
	 * image and link rows have.
	 */
	private static class TextHolder {
		View icon;
		TextView day;
		TextView mon;
		TextView content;
	}

	private static class ImgHolder extends TextHolder {
		GridView imgs;
	}

	private static class UrlHolder extends TextHolder {
		ImageView urlImg;
		TextView urlDes;
	}

	@Override
	public int getViewTypeCount() {
		// Three message layouts plus the header.
		return 4;
	}

	/**
	 * ShareMessage type strings are parsed straight into these values, so they must use the same
	 * numbers.
	 */
	private static final int VIEW_TYPE_TEXT = 0;
	private static final int VIEW_TYPE_IMG = 1;
	private static final int VIEW_TYPE_URL = 2;
	private static final int VIEW_TYPE_TOP = 3;

	@Override
	public int getItemViewType(int position) {
		int resultType;
		if (position == 0) {
			resultType = VIEW_TYPE_TOP;
		} else {
			ShareMessage message = getItem(position);
			String type = message.getType();
			// A type string that is not a number throws NumberFormatException.
			resultType = Integer.parseInt(type);
		}
		return resultType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) {
			view = getHeadView(convertView);
		} else {
			ShareMessage message = getItem(position);
			String lastTime = null;
			// The previous message's date lets fillInfo hide a date block that repeats.
			if (position > 1) {
				lastTime = getItem(position - 1).getSTime();
			}
			int type = Integer.parseInt(message.getType());
			if (convertView == null) {
				// Reusing convertView relies on the list recycling only views of the same view
				// type, which the holder casts in fillInfo depend on.
				convertView = getCommonView(type);
			}
			fillInfo(convertView, message, type, lastTime);
			View lineView = convertView.findViewById(R.id.line_left);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
			// Only the first message row gets the extra margin, and other rows are reset to 0
			// because a recycled row may still carry it.
			lp.topMargin = 1 == position ? mLinePaddding : 0;
			convertView.setTag(R.id.fd_tribe_msg_tag, message);
			view = convertView;
		}
		return view;
	}

	private void fillInfo(View convertView, ShareMessage message, int type,
			String lastTime) {
		TextHolder holder = (TextHolder) convertView.getTag();
		if (TextUtils.isEmpty(message.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(message.getContent());
		}
		String sTime = message.getSTime();
		// A message on the same date as the one above hides its date block with INVISIBLE, so the
		// space stays and the content keeps its alignment.
		if (lastTime != null && sTime.equals(lastTime)) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.mon.setVisibility(View.INVISIBLE);
			holder.day.setVisibility(View.INVISIBLE);
		} else {
			if (!TimeUtil.isToday(sTime)) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.mon.setVisibility(View.VISIBLE);
				holder.day.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(sTime)) {
					// The date is split on "-": piece 2 becomes the day text and piece 1 plus 月
					// the month, and fewer than three pieces throws.
					String[] split = sTime.split("-");
					holder.day.setText(split[2]);
					holder.mon.setText(split[1] + "月");
				} else {
					holder.day.setText("");
					holder.mon.setText("月");
				}
			} else {
				// Messages from today show the today label in the day field and hide the month
				// with GONE.
				holder.icon.setVisibility(View.VISIBLE);
				holder.day.setVisibility(View.VISIBLE);
				holder.day.setText(R.string.label_fd_tb_today);
				holder.mon.setVisibility(View.GONE);
			}
		}

		// Text rows stop here, and only image and link rows fill extra views.
		if (type == VIEW_TYPE_IMG) {
			ImgHolder h = (ImgHolder) holder;
			fillImgs(h.imgs, message);
		} else if (VIEW_TYPE_URL == type) {
			UrlHolder h = (UrlHolder) holder;
			h.urlDes.setText(message.getDiscription());
			displayImg(h.urlImg, message.getImgpath());
		}
	}

	/**
	 * Images are cached in memory and on disk, with a placeholder while loading and another on
	 * failure. The custom displayer sets the bitmap with no animation.
	 */
	private DisplayImageOptions mImageOption = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageOnLoading(R.drawable.btn_pic_s_sel)
			.showImageOnFail(R.drawable.sys2).considerExifParams(true)
			.displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware,
						LoadedFrom loadedFrom) {
					imageAware.setImageBitmap(bitmap);
				}
			}).build();

	private void displayImg(ImageView urlImg, String first) {
		// The value is sent as the md5 query parameter of the picture download path on
		// ProtocolConst.HOST, for both link thumbnails and grid cells.
		ImageLoader.getInstance().displayImage(
				"http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + first, urlImg,
				mImageOption);
	}

	private void fillImgs(final GridView gridView, final ShareMessage sm) {
		// The listener is replaced on every bind so a click reports the message now shown, because
		// grids are recycled along with their rows.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mLis != null) {
					mLis.onClickItemImg(gridView, sm, position);
				}
			}
		});
		// The grid adapter is cached under fd_tribe_adapter, so a recycled grid reuses it and is
		// not rebuilt.
		ImgGridAdapter adapter = (ImgGridAdapter) gridView
				.getTag(R.id.fd_tribe_adapter);
		if (adapter == null) {
			adapter = new ImgGridAdapter();
			gridView.setTag(R.id.fd_tribe_adapter, adapter);
			gridView.setAdapter(adapter);
		}
		String[] imgs = sm.getImgs();
		adapter.setImgs(imgs);
		int count = adapter.getCount();
		// Columns follow the adapter's count: 1 image gives 1 column, and 2 to 4 give 2.
		if (count > 4) {
			gridView.setNumColumns(3);
		} else if (count > 1){
			gridView.setNumColumns(2);
		} else {
			gridView.setNumColumns(1);
		}
	}

	private class ImgGridAdapter extends BaseAdapter {

		String[] imgs;

		public void setImgs(String[] imgs) {
			this.imgs = imgs;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// At most four cells are shown: 7 paths give 4 cells and null gives 0.
			int count = 4;
			if (imgs == null) {
				count = 0;
			} else if (imgs.length > 4) {
				count = 4;
			} else {
				count = imgs.length;
			}
			return count;
		}

		@Override
		public String getItem(int position) {
			return imgs == null ? null : imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				// New cells are SquareImageView instances, cropped to fill the cell.
				img = new SquareImageView(mContent);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				img = (ImageView) convertView;	
			}
			String url = getItem(position);
			displayImg(img, url);
			return img;
		}
	}

	private View getCommonView(int viewType) {
		View view = null;
		TextHolder holder = null;
		// Only the three message types are inflated here, and the header is built by getHeadView.
		switch (viewType) {
		case VIEW_TYPE_TEXT:
			view = LayoutInflater.from(mContent).inflate(
					R.layout.item_fd_tb_user_detail_text_layout, null);
			holder = new TextHolder();
			break;
		case VIEW_TYPE_IMG:
			view = LayoutInflater.from(mContent).inflate(
					R.layout.item_fd_tb_user_detail_img_layout, null);
			holder = new ImgHolder();
			break;
		case VIEW_TYPE_URL:
			view = LayoutInflater.from(mContent).inflate(
					R.layout.item_fd_tb_user_detail_url_layout, null);
			holder = new UrlHolder();
			break;
		}

		holder.content = (TextView) view.findViewById(R.id.text_content);
		holder.day = (TextView) view.findViewById(R.id.text_day);
		holder.mon = (TextView) view.findViewById(R.id.text_mon);
		holder.icon = view.findViewById(R.id.icon_p);
		// The holder is the row's plain tag, and the message is stored later under
		// fd_tribe_msg_tag, so the two tags don't collide.
		view.setTag(holder);
		view.setOnClickListener(mClickLis);
		holder.content.setTag(view);

		if (viewType == VIEW_TYPE_IMG) {
			ImgHolder h = (ImgHolder) holder;
			h.imgs = (GridView) view.findViewById(R.id.container_imgs);
			// Children point back at the row so that handlers can climb from a child to its row's
			// message.
			h.imgs.setTag(view);
		} else if (viewType == VIEW_TYPE_URL) {
			UrlHolder h = (UrlHolder) holder;
			h.urlImg = (ImageView) view.findViewById(R.id.url_img);
			h.urlImg.setTag(view);
			h.urlDes = (TextView) view.findViewById(R.id.url_des);
			// The description has its own listener so its click reports the link instead of the
			// row content.
			h.urlDes.setOnClickListener(mClickLis);
			h.urlDes.setTag(view);
		}
		return view;
	}

	/**
	 * Builds the header once and caches it in mHeadView, so convertView is ignored and the same
	 * instance is returned each time.
	 */
	private View getHeadView(View convertView) {
		View view;
		if (mHeadView != null) {
			view = mHeadView;
		} else {
			mHeadView = LayoutInflater.from(mContent).inflate(
					R.layout.fd_tribe_title_layout, null);
			// The order is fixed: 0 is the background, 1 the face and 2 the name, and the other
			// methods index this array.
			View[] views = new View[] {
					mHeadView.findViewById(R.id.img_title),
					mHeadView.findViewById(R.id.img_head),
					mHeadView.findViewById(R.id.txt_name) };
			views[0].setOnClickListener(mClickLis);
			views[1].setOnClickListener(mClickLis);
			if (mBackBgPath != null) {
				ImageView imageView = (ImageView) views[0];
				imageView.setImageURI(Uri.parse(mBackBgPath));
			}
			if (mUser != null) {
				TextView textView = (TextView) views[2];
				textView.setText(mUser.getName());
				ImageView imageView = (ImageView) views[1];
				CommonUtil.setUserFaceImg(imageView, mUser, false);
			}
			mHeadView.setTag(views);
			view = mHeadView;
		}
		return view;
	}

	/**
	 * Callbacks for clicks on the header background, row content, link descriptions and grid
	 * images.
	 */
	public static interface Listener {
		void onClickTopBg(View me);
		void onClickItemUrl(View view, ShareMessage sm);
		void onClickItemContent(View view, ShareMessage sm);
		void onClickItemImg(View me, ShareMessage sm, int position);
	}
}
