/*
 * Shows a feed of shared messages in a list, with one header row at position 0 followed by one row
 * per message. The header is built once in getHeadView and cached. setBackImg and setUser update
 * that cached header directly, or store their values until it is first built. Message rows are
 * inflated per view type in getCommonView and then bound by fillInfo and fillComment. All
 * clickable children share mClickLis, which finds the row's message through the tags that
 * getCommonView and getView put on the views, and passes it to the Listener.
 */
package com.valvalio.custom.adapter;

import com.valvalio.data.trans.ProtocolConst;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.ChatEmotion;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor") public class FdTribeAdapter extends BaseAdapter {
	/**
	 * Callbacks raised by mClickLis and by the image grid. Where a ShareMessage is passed, it is
	 * the message bound to the row that was tapped.
	 */
	public interface Listener {
		void onClickCommentBtn(View v, ShareMessage sm);

		void onClickUserHead(View v);

		void onClickItemImg(View v, ShareMessage sm, int position);

		void onClickItemHead(View v, ShareMessage sm);

		void onClickLoadMoreCommnets(View v, ShareMessage sm);

		void onClickItemUrl(View v, ShareMessage sm);

		void onClickTopBg(View v);
	}

	/**
	 * These values match Integer.parseInt(ShareMessage.getType()), so a message's type string
	 * picks both its layout and its holder subclass. The value 3 is used only for the header row.
	 */
	private final static int VIEW_TYPE_TEXT = 0;
	private final static int VIEW_TYPE_IMG = 1;
	private final static int VIEW_TYPE_URL = 2;
	private final static int VIEW_TYPE_TOP = 3;
	private View mHeadView;
	private List<ShareMessage> mData;
	private Activity mContent;
	private UserInfo mUser;
	private String mBackBgPath;
	private Listener mLis;
	/**
	 * One listener serves every row, so it tells the clicked view apart by its id. Each child view
	 * is tagged with its row root in getCommonView, and getSmFromView uses that tag to reach the
	 * message.
	 */
	private View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mLis != null) {
				switch (v.getId()) {
				case R.id.img_title:
					mLis.onClickTopBg(v);
					break;
				case R.id.img_head:
					mLis.onClickUserHead(v);
					break;
				case R.id.btn_comment:
					mLis.onClickCommentBtn(v, getSmFromView(v));
					break;
				case R.id.img_icon:
					mLis.onClickItemHead(v, getSmFromView(v));
					break;
				case R.id.url_des:
					mLis.onClickItemUrl(v, getSmFromView(v));
					break;
				case R.id.btn_loadmore:
					mLis.onClickLoadMoreCommnets(v, getSmFromView(v));
					break;
				case R.id.txt_content:
					TextView tv = (TextView) v;
					// Tapping the text toggles its height: a view showing six or fewer lines is
					// opened to 100 lines, and a longer one is cut back to six.
					tv.setMaxLines(tv.getLineCount() <= 6 ? 100 : 6);
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * The custom displayer sets the bitmap directly, with no display animation. A failed load
	 * shows the fallback drawable.
	 */
	@SuppressWarnings("deprecation")
	private DisplayImageOptions mImageOption = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).showImageOnLoading(R.drawable.btn_pic_s_sel).showImageOnFail(R.drawable.sys2)
			.considerExifParams(true).displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					imageAware.setImageBitmap(bitmap);
				}
			}).build();
	/**
	 * This is a two-step lookup. The clicked child's tag is its row root, and the root's
	 * fd_tribe_msg_tag tag is the message that getView stored.
	 */
	private ShareMessage getSmFromView(View v){
		return (ShareMessage) ((View)v.getTag()).getTag(R.id.fd_tribe_msg_tag);
	}
	public FdTribeAdapter(Activity context, Listener lis) {
		super();
		mContent = context;
		mLis = lis;
	}

	/**
	 * This always returns false, so getView rebinds every recycled row in full through fillInfo.
	 */
	@SuppressLint("DefaultLocale") private boolean isSame(View convertView, int position) {
		return false;
	}

	private boolean isCommentUpdate() {
		return false;
	}
	/**
	 * Replaces the list by reference, so later addData calls change the caller's list as well.
	 */
	public void setData(List<ShareMessage> data) {
		mData = data;
		notifyDataSetInvalidated();
	}
	/**
	 * The index counts into the message list, not the adapter. For example, where = 0 puts the
	 * message directly under the header, at adapter position 1.
	 */
	public void addData(ShareMessage sm, int where) {
		if (sm != null) {
			if (mData == null) {
				mData = new ArrayList<ShareMessage>();
			}
			mData.add(where, sm);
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
	/**
	 * All the comments are taken to belong to the message whose id matches the first comment's
	 * mid. Only the first matching message is updated. The list is not notified, so the new
	 * comments show the next time that row is bound.
	 */
	public void setComment(List<ShareComment> c){
		if(c == null || mData == null || c.size() == 0){
			return;
		}
		String sameId = c.get(0).getMid();
		for(ShareMessage m : mData){
			if(m.getMid().equals(sameId)){
				m.setComments(c);
				break;
			}
		}
	}
	public void delMsg(ShareMessage s){
		if(s!=null && mData!=null && mData.remove(s)){
			notifyDataSetChanged();
		}
	}
	/**
	 * The comment is put at the front of the first message whose mid matches, and the list then
	 * refreshes. A comment with no matching message is ignored.
	 */
	public void addComment(ShareComment s){
		if(s == null || mData == null){
			return;
		}
		String sameId = s.getMid();
		for(ShareMessage m : mData){
			if(m.getMid().equals(sameId)){
				m.addComentFirst(s);
				notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * The path is kept so that a header built later can load it. The drawable is shown only if the
	 * header already exists.
	 */
	public void setBackImg(Drawable on, String path) {
		mBackBgPath = path;
		if (mHeadView != null) {
			View[] holder = (View[]) mHeadView.getTag();
			ImageView tv = (ImageView) holder[0];
			tv.setImageDrawable(on);
		}
	}

	public void setBackImg(String path) {
		mBackBgPath = path;
		if (mHeadView != null) {
			View[] holder = (View[]) mHeadView.getTag();
			ImageView tv = (ImageView) holder[0];
			tv.setImageURI(Uri.parse(path));
		}
	}

	/**
	 * Holder slot 1 is the avatar and slot 2 is the name, as set up in getHeadView.
	 */
	public void setUser(UserInfo u) {
		mUser = u;
		if (mHeadView != null) {
			View[] holder = (View[]) mHeadView.getTag();
			TextView tv = (TextView) holder[2];
			tv.setText(mUser.getName());
			ImageView img = (ImageView) holder[1];
			CommonUtil.setUserFaceImg(img, u, false);
		}
	}

	/**
	 * Returns null until the header has been built. Before layout, both values are 0.
	 */
	public int[] getBackImgSize() {
		int[] size = null;
		if (mHeadView != null) {
			View[] holder = (View[]) mHeadView.getTag();
			ImageView tv = (ImageView) holder[0];
			size = new int[2];
			size[0] = tv.getWidth();
			size[1] = tv.getHeight();
		}
		return size;
	}

	@Override
	public int getCount() {
		// The extra 1 is the header row, so an empty or unset list still shows the header.
		return mData != null ? (mData.size() + 1) : 1;
	}

	@Override
	public ShareMessage getItem(int position) {
		// The adapter position is shifted by one to skip the header: position 1 maps to message
		// index 0.
		return mData != null ? mData.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	//0 文字   1图片   2外链    3标题
	@Override
	public int getItemViewType(int position) {
		int type;
		if (position == 0) {
			type = 3;
		} else {
			ShareMessage sm = getItem(position);
			// The ListView recycles views by this type, which is what makes the holder casts in
			// fillInfo match the inflated layout.
			type = Integer.parseInt(sm.getType());
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (position == 0) {
			v = getHeadView(convertView);
		} else {
			ShareMessage sm = getItem(position);
			// The same parsed type as getItemViewType, so the view built or recycled here has the
			// layout that fillInfo expects.
			final int vt = Integer.parseInt(sm.getType());
			if (convertView == null) {
				v = getCommonView(vt);
				fillInfo(v, sm, vt);
			} else {
				if (!isSame(convertView, position)) {
					v = convertView;
					fillInfo(v, sm, vt);
				} else if (isCommentUpdate()) {
					v = convertView;
					fillComment(v, sm);
				} else {
					v = convertView;
				}
			}
			// Stored on every bind so that mClickLis finds the current message, even when a
			// recycled row now shows a different item.
			v.setTag(R.id.fd_tribe_msg_tag,sm);
		}
		return v;
	}
	/**
	 * Rebinds everything shown for a message row. The text is reset to six lines, because a
	 * recycled row may have been opened by a tap.
	 */
	private void fillInfo(View v, ShareMessage sm, int vt) {
		TextHolder holder = (TextHolder) v.getTag();
		holder.content.setMaxLines(6);
		if (TextUtils.isEmpty(sm.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(sm.getContent());
		}
		UserInfo u = null;
		// The avatar comes from the global user map, falling back to the signed-in user when the
		// uid is their own. Otherwise a default icon is shown. The name always comes from the
		// message itself.
		u = DataApplication.all_user.get(sm.getUid());
		if (u == null && sm.getUid().equals(DataApplication.self.getId())) {
			u = DataApplication.self;
		}
		holder.name.setText(sm.getUname());
		if (u == null) {
			holder.head.setImageResource(R.drawable.icon_friend);
		} else {
			CommonUtil.setUserFaceImg(holder.head, u, false);
		}
		holder.time.setText(sm.getSTime());
		if (vt == 1) {
			ImgHolder ih = (ImgHolder) holder;
			fillImgs(ih.imgs, sm);
		} else if (2 == vt) {
			UrlHolder ui = (UrlHolder) holder;
			ui.urlDes.setText(sm.getDiscription());
			displayImg(ui.urlImg, sm.getImgpath());
		}
		fillComment(v, sm);
	}
	private void displayImg(ImageView img,String url){
		// url is an md5 key, used as a query parameter on the picture service at
		// ProtocolConst.HOST, port 7000.
		ImageLoader.getInstance().displayImage("http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + url, img, mImageOption);
	}
	private void fillImgs(final GridView rl, final ShareMessage sm) {
		// The listener is replaced on every bind so that it points to the message now in this row
		// rather than one from an earlier use of the view.
		rl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(mLis!=null){
					mLis.onClickItemImg(rl, sm, position);
				}
			}
		});
		// One ImgGridAdapter is kept per GridView in a tag, so recycled rows reuse it and only
		// swap its image array.
		ImgGridAdapter a = (ImgGridAdapter) rl.getTag(R.id.fd_tribe_adapter);
		if(a==null){
			a = new ImgGridAdapter();
			rl.setTag(R.id.fd_tribe_adapter,a);
			rl.setAdapter(a);
		}
		a.setImgs(sm.getImgs());
		int c = a.getCount();
		// The column count follows the image count: five or more use 3 columns, two to four use 2,
		// and zero or one use 1. For example, 4 images give a 2x2 grid.
		if(c>4){
			rl.setNumColumns(3);
		}else if(c>1){
			rl.setNumColumns(2);
		}else{
			rl.setNumColumns(1);
		}
	}
	
	@SuppressLint("NewApi") private void fillComment(View v, ShareMessage sm) {
		TextHolder holder = (TextHolder) v.getTag();
		LinearLayout p = holder.coms;
		// The container's first child (a header view) and last child (the load-more button) come
		// from the layout. They are kept across rebinds, while the comment rows between them are
		// rebuilt.
		View tb = p.getChildAt(0);
		Button moreCommnets = (Button) p.getChildAt(p.getChildCount() - 1);
		// The label is set before the button is detached. It reads "loading" while older comments
		// are being fetched.
		moreCommnets.setText(sm.isRequestingComments() ? R.string.label_fd_tb_load_ing :  R.string.label_fd_tb_load_more);
		// Clears the comment rows left over from an earlier bind, then puts the header first
		// again. Comment rows and the button are added back after it, so the first-and-last layout
		// holds for the next call.
		p.removeAllViews();
		p.addView(tb);
		List<ShareComment> cms = sm.getComments();
		if (cms != null && cms.size() != 0) {
			tb.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT);
			int l = (int) mContent.getResources().getDimension(R.dimen.padding_left_fd_tribe_comment_home);
			int t = (int) mContent.getResources().getDimension(R.dimen.padding_top_fd_tribe_comment_home);
			int len = cms.size();
			for (int i = 0; i < len; i++) {
				ShareComment sc = cms.get(i);
				View cv = getCommentView(sc.getUname() + ": ", sc.getContent());
				cv.setPadding(l, t, t, 0);
				p.addView(cv, lp);
			}
			p.addView(moreCommnets);
			moreCommnets.setVisibility(sm.isHasOlderCommnets() ? View.VISIBLE : View.GONE);
		} else {
			p.addView(moreCommnets);
			moreCommnets.setVisibility(sm.isHasOlderCommnets() ? View.VISIBLE : View.GONE);
			tb.setVisibility(sm.isHasOlderCommnets() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Inflates the layout for the type and builds the matching holder subclass. Each clickable
	 * child is tagged with the row root, which getSmFromView relies on.
	 */
	@SuppressLint("InflateParams") private View getCommonView(int vtType) {
		TextHolder holder = null;
		View v = null;
		switch (vtType) {
		case VIEW_TYPE_TEXT:
			v = LayoutInflater.from(mContent).inflate(R.layout.item_fd_tribe_home_text_layout, null);
			holder = new TextHolder();
			break;
		case VIEW_TYPE_IMG:
			v = LayoutInflater.from(mContent).inflate(R.layout.item_fd_tribe_home_img_layout, null);
			holder = new ImgHolder();
			break;
		case VIEW_TYPE_URL:
			v = LayoutInflater.from(mContent).inflate(R.layout.item_fd_tribe_home_url_layout, null);
			holder = new UrlHolder();
			break;
		default:
			break;
		}
		holder.comment = (Button) v.findViewById(R.id.btn_comment);
		holder.coms = (LinearLayout) v.findViewById(R.id.container_comments);
		holder.content = (TextView) v.findViewById(R.id.txt_content);
		holder.head = (ImageView) v.findViewById(R.id.img_icon);
		holder.name = (TextView) v.findViewById(R.id.txt_name);
		holder.time = (TextView) v.findViewById(R.id.txt_time);
		holder.moreCommnets = (Button) v.findViewById(R.id.btn_loadmore);
		v.setTag(holder);
		holder.comment.setOnClickListener(mClickLis);
		holder.head.setOnClickListener(mClickLis);
		holder.content.setOnClickListener(mClickLis);
		holder.moreCommnets.setOnClickListener(mClickLis);
		holder.comment.setTag(v);
		holder.head.setTag(v);
		holder.content.setTag(v);
		holder.moreCommnets.setTag(v);

		if (vtType == VIEW_TYPE_IMG) {
			ImgHolder imgHolder = (ImgHolder) holder;
			imgHolder.imgs = (GridView) v.findViewById(R.id.container_imgs);
			imgHolder.imgs.setTag(v);
		} else if (vtType == VIEW_TYPE_URL) {
			UrlHolder urlHolder = (UrlHolder) holder;
			urlHolder.urlImg = (ImageView) v.findViewById(R.id.url_img);
			urlHolder.urlImg.setTag(v);
			urlHolder.urlDes = (TextView) v.findViewById(R.id.url_des);
			urlHolder.urlDes.setOnClickListener(mClickLis);
			urlHolder.urlDes.setTag(v);
		}
		return v;
	}

	/**
	 * convertView is not used: there is a single header view, which is returned for position 0
	 * every time.
	 */
	private View getHeadView(View convertView) {
		if (mHeadView != null) {
			return mHeadView;
		} else {
			mHeadView = LayoutInflater.from(mContent).inflate(R.layout.fd_tribe_title_layout, null);
			// Slot 0 is the background image, slot 1 the avatar and slot 2 the name. setBackImg,
			// setUser and getBackImgSize read it by these indexes.
			View[] holder = new View[3];
			holder[0] = mHeadView.findViewById(R.id.img_title);
			holder[1] = mHeadView.findViewById(R.id.img_head);
			holder[2] = mHeadView.findViewById(R.id.txt_name);
			holder[0].setOnClickListener(mClickLis);
			holder[1].setOnClickListener(mClickLis);
			if (mBackBgPath != null) {
				ImageView img = (ImageView) holder[0];
				img.setImageURI(Uri.parse(mBackBgPath));
			}
			if (mUser != null) {
				TextView tv = (TextView) holder[2];
				tv.setText(mUser.getName());
				ImageView img = (ImageView) holder[1];
				CommonUtil.setUserFaceImg(img, mUser, false);
			}
			mHeadView.setTag(holder);
			return mHeadView;
		}
	}
	// Builds one comment row: name, content and a separator line below
	@SuppressLint("NewApi") private View getCommentView(String n,String c){
		RelativeLayout rl = new RelativeLayout(mContent);
		TextView name = new TextView(mContent);
		// The ids let the RIGHT_OF and BELOW rules below place the content and the separator.
		name.setId(R.id.fd_tribe_comment_name);
		name.setTextSize(14);
		name.setTextColor(mContent.getResources().getColor(R.color.blue_btn_n));
		name.setMaxEms(8);
		name.setEllipsize(TextUtils.TruncateAt.END );
		name.setSingleLine();
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT
						, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addView(name ,lp);
		TextView content = new TextView(mContent);
		content.setId(R.id.fd_tribe_comment_content);
		content.setText(c);
		content.setTextSize(14);
		content.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT
					, RelativeLayout.LayoutParams.WRAP_CONTENT
					);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.RIGHT_OF ,R.id.fd_tribe_comment_name);
		rl.addView(content,lp);
		rl.setBackgroundResource(R.color.chat_self_item_bg_stroke);
		// The separator is 1 pixel tall, full width and under the content, with the comment top
		// padding as its gap.
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT
				, 1
				);
		lp.addRule(RelativeLayout.BELOW ,R.id.fd_tribe_comment_content);
		lp.topMargin = (int) mContent.getResources().getDimension(R.dimen.padding_top_fd_tribe_comment_home);
		View seper = new View(mContent);
		seper.setBackgroundResource(R.color.cccccc);
		rl.addView(seper,lp);
		name.setText(n);
		// The plain text set earlier is re-rendered with emotion images. Any failure is only
		// logged, so the row still shows the plain text.
		try {
			ChatEmotion.cancelGifIfExist(content);
			ChatEmotion.TextAsGif(content, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rl;
	}
	/**
	 * Base holder with the views that every message layout has. The subclasses add the image grid
	 * or the link views.
	 */
	private static class TextHolder {
		ImageView head;
		TextView name;
		TextView time;
		TextView content;
		Button comment;
		LinearLayout coms;
		Button moreCommnets;
	}

	private static class ImgHolder extends TextHolder {
		GridView imgs;
	}

	private static class UrlHolder extends TextHolder {
		ImageView urlImg;
		TextView urlDes;
	}
    
	/**
	 * Fills the per-row image grid. Each item is an md5 key loaded through displayImg into a
	 * square, center-cropped image.
	 */
	private class ImgGridAdapter extends BaseAdapter{
		String []imgs;
		public void setImgs(String []imgs){
			this.imgs  = imgs;
			notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			return imgs == null ? 0 : imgs.length;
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
			if(convertView == null){
				ImageView img = new SquareImageView(mContent);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView = img;
			}
            String url = getItem(position);
            displayImg((ImageView) convertView , url);
			return convertView;
		}
	}
}
