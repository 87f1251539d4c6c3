/*
 * Renders one chat message, made of MsgCoreInfo parts, into the views of a list row and routes
 * taps to an OnClickCallBack. Text parts and emotion parts are merged into markup strings drawn by
 * ChatEmotion. Image parts get extra ImageViews inside a vertical LinearLayout added to the base
 * TextView's parent. A message with a single voice, file or type-100 part gets dedicated
 * rendering. The extra views built for a row are stored as an array in the base TextView's tag;
 * the next prase call on that recycled row hands them to clearChildren, which returns them to
 * small per-instance caches that later rows draw from.
 */
package com.valvalio.youxin.logic;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.ChatBaseAdapter;
import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.trans.ChatEmotion;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.widget.MyImageView;
import com.valvalio.youxin.widget.graphic.CircleRectDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PraseMsgViewLogic {

	/**
	 * Keeps images in memory and on disk and applies EXIF rotation. It shows fixed drawables while
	 * loading and on failure, and draws each loaded bitmap as a CircleRectDrawable with corner
	 * radius IMG_RADIUS.
	 */
	private DisplayImageOptions mImageOption;

	/**
	 * When false, the add*InCache methods return at once, so every extra view would be newly
	 * created and never reused.
	 */
	public final boolean FLAG_CACHE_OPEN = true;

	/**最大缓存的个数**/
	public static final int MAX_CACHE_SIZE = 5;
	/**图片半径像素**/
	public static final int IMG_RADIUS = CommonUtil.dip2px(DataApplication.getInstance(), 12.0F);
	/**图片宽度像素**/
	public static final int WIDTH_IMG = CommonUtil.dip2px(DataApplication.getInstance(), 120.0F);
	
	/**
	 * Told to redraw the list when a voice download started by isVoiceDownloaded reports back, so
	 * the row is bound again with the new state.
	 */
	private ChatBaseAdapter mAdapter;
	
	/**
	 * Prefix matched against a voice part's name (mObjs[5]); a match makes parseVoice draw the
	 * animated icon instead of the static one.
	 */
	private String mPlayingVoice;
	
	/**
	 * Pools of detached views, each created lazily by its add*InCache method, capped at
	 * MAX_CACHE_SIZE, and taken from the front by the matching get* method.
	 */
	private ArrayList<TextView> mTextViewCache;
	private ArrayList<MyImageView> mImgViewCache;
	private ArrayList<LinearLayout> mLinearLayoutCache;

	public PraseMsgViewLogic(ChatBaseAdapter adapter) {
		super();
		this.mAdapter = adapter;
		mImageOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new BitmapDisplayer() {

					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						// The displayer needs a real ImageView target to set the drawable on; any
						// other ImageAware fails with an exception instead of drawing nothing.
						if (!(imageAware instanceof ImageViewAware)) {
							throw new IllegalArgumentException(
									"ImageAware should wrap ImageView. ImageViewAware is expected.");

						} else {
							CircleRectDrawable d = new CircleRectDrawable(bitmap);
							d.setRadius(IMG_RADIUS);
							imageAware.setImageDrawable(d);
						}

					}
				})
				.showImageOnLoading(R.drawable.btn_pic_s_sel)
				.showImageOnFail(R.drawable.sys2)
				.build();
	}
	
	public String getmPlayingVoice() {
		return mPlayingVoice;
	}

	public void setmPlayingVoice(String mPlayingVoice) {
		this.mPlayingVoice = mPlayingVoice;
	}

	/**
	 * Variant for rows that also carry file icon, size and download-state views. They are hidden
	 * first because a recycled row may have shown a file last time; parseFile makes them visible
	 * again only for a single file part.
	 */
	public void prase(TextView baseTv,ImageView basefileIcoImgV,TextView basefileLenImgV,TextView basefileDownLoadTagImgV, final MessageInfo m, TextView voiceTv,final OnClickCallBack lis, int textColor,
			boolean isShowGif) {
		baseTv.setVisibility(View.VISIBLE);
		basefileIcoImgV.setVisibility(View.GONE);
		basefileLenImgV.setVisibility(View.GONE);
		basefileDownLoadTagImgV.setVisibility(View.GONE);
		TextView tv = baseTv;
		tv.setOnClickListener(null);
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(lis != null){
					lis.onMsgLongClick(m, null);
				}
				return true;
			}
		});
		ChatEmotion.cancelGifIfExist(tv);
		
		/**如果gif需要被重用，为了避免需要取消之前的内容**/
		View[] vs = (View[]) tv.getTag(com.valvalio.youxin.R.id.tag_textview_childrens);
		
		clearChildren(vs);
		tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
		
		voiceTv.setVisibility(View.GONE);
		
		if(m == null || tv == null){
			return;
		}
		
		ArrayList<MsgCoreInfo> cc = m.getCoreInfo();
		
		if(cc == null || cc.size() == 0){
			return;
		}
		
		MsgCoreInfo[] cs = new MsgCoreInfo[0];
		
		cs = cc.toArray(cs);
		
		// Only a single part of type 4, 3 or 100 is special. Any other single part, such as one
		// text part, falls through to the general loop below. The tag is cleared again because
		// these paths build no extra views.
		if (cs.length == 1) {
			final MsgCoreInfo info = cs[0];
			// mObjs[0] must hold an Integer; any other type makes this cast throw
			// ClassCastException.
			int type = (Integer) info.mObjs.get(0);
			switch (type) {
			case 4:
			{
				parseVoice(tv, info,voiceTv,m, lis);
				tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
				return;
			}
			case 3:
			{
				Log.d("filelog","prase new -- case 3 ????");
				parseFile(tv,basefileIcoImgV,basefileLenImgV,basefileDownLoadTagImgV, info,m,lis);
				tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
				return;
			}
			case 100:
			{
				parseStandardServer(tv,info,m, lis);
				tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
				return;
			}
			
			
			}
		}
		
		
		
		// temps gathers consecutive text and emotion parts until an image forces a flush.
		// isBaseTextUsed records that baseTv already holds content, so later text goes into new
		// TextViews inside vp. For example, [text "hi", image, text "bye"] puts "hi" in baseTv,
		// then the image and a new TextView holding "bye" in vp, and list ends as [image, text
		// view].
		String temps = "";
		
		boolean isBaseTextUsed = false;
		LinearLayout vp = null;
		
		ArrayList<View> list = new ArrayList<View>();
		
	
		
		for (MsgCoreInfo c : cs) {
			
			int t = (Integer) c.mObjs.get(0);
			
			if(t == 0){
				
				String cd = (String) c.mObjs.get(1);
				// Only type-0 text passes through CommonUtil.filterXml; the tags added for type 2
				// are appended afterwards, unfiltered.
				cd = CommonUtil.filterXml(cd);
				temps += cd;
				
			}else if(t == 1){
				
				if(!temps.equals("")){
					if(isBaseTextUsed){
						if(vp == null){
							// vp is always created while tv still points at baseTv, so the layout
							// lands in baseTv's parent; tv is reassigned only after vp exists.
							vp = getViewGroup(tv);
						}
						tv = getTextView(vp,textColor);
						list.add(tv);
					}
					parseText(temps, tv, isShowGif);
					temps = "";
					isBaseTextUsed = true;
				}
				if(vp == null){
					vp = getViewGroup(tv);
				}
				ImageView img = getImageView(vp);
				list.add(img);
				
				parseImg(m, c, img, lis);
				
				// When an image comes before any text, baseTv is hidden and emptied. For example,
				// [image, text] shows only vp, holding the image and then a new TextView with the
				// text.
				if(!isBaseTextUsed){
					baseTv.setVisibility(View.GONE);
					baseTv.setText("");
				}
				
				isBaseTextUsed = true;
				
			}else if(t == 2){
				// The emotion id in mObjs[3] becomes an img tag and is drawn together with the
				// surrounding text by parseText.
				String ix = (String) c.mObjs.get(3);
				temps += "<img src='" + ix + "'>";
			}
		}
		// Flushes any text still gathered after the last image, or all of the text when there was
		// no image.
		if(!temps.equals("")){
			if(isBaseTextUsed){
				if(vp == null){
					vp = getViewGroup(tv);
				}
				tv = getTextView(vp,textColor);
				list.add(tv);
			}
			parseText(temps, tv, isShowGif);
		}
		
		// Saving the extra views on baseTv lets the next bind of this row find and release them;
		// with none, the tag is cleared so clearChildren gets null.
		if(list.size() > 0){
			View[] nos = new View[0];
			nos = list.toArray(nos);
			baseTv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,nos);
		}else{
			baseTv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
		}
		
	}
	
/**
 * Same flow as the other overload, but for rows without file sub-views. A single file part is
 * shown as plain text, and the click listener and visibility of tv are left as they were.
 */
public void prase(TextView tv, final MessageInfo m, TextView voiceTv,final OnClickCallBack lis, int textColor,
			boolean isShowGif) {
	
	
		TextView baseTv = tv;
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(lis != null){
					lis.onMsgLongClick(m, null);
				}
				return true;
			}
		});
		ChatEmotion.cancelGifIfExist(tv);
		
		/**如果gif需要被重用，为了避免需要取消之前的内容**/
		View[] vs = (View[]) tv.getTag(com.valvalio.youxin.R.id.tag_textview_childrens);
		
		clearChildren(vs);
		tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
		
		voiceTv.setVisibility(View.GONE);
		
		if(m == null || tv == null){
			return;
		}
		
		ArrayList<MsgCoreInfo> cc = m.getCoreInfo();
		
		if(cc == null || cc.size() == 0){
			return;
		}
		
		MsgCoreInfo[] cs = new MsgCoreInfo[0];
		
		cs = cc.toArray(cs);
		
		if (cs.length == 1) {
			final MsgCoreInfo info = cs[0];
			int type = (Integer) info.mObjs.get(0);
			switch (type) {
			case 4:
			{
				parseVoice(tv, info,voiceTv,m, lis);
				tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
				return;
			}
			case 3:
			{
				parseFile(tv, info);
				Log.d("filelog","prase -- case 3 ????");
				tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
				return;
			}
			case 100:
			{
				parseStandardServer(tv,info,m, lis);
				tv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
				return;
			}
			
			
			}
		}
		
		
		
		String temps = "";
		
		boolean isBaseTextUsed = false;
		LinearLayout vp = null;
		
		ArrayList<View> list = new ArrayList<View>();
		
	
		
		for (MsgCoreInfo c : cs) {
			
			int t = (Integer) c.mObjs.get(0);
			
			if(t == 0){
				
				String cd = (String) c.mObjs.get(1);
				cd = CommonUtil.filterXml(cd);
				temps += cd;
				
			}else if(t == 1){
				
				if(!temps.equals("")){
					if(isBaseTextUsed){
						if(vp == null){
							vp = getViewGroup(tv);
						}
						tv = getTextView(vp,textColor);
						list.add(tv);
					}
					parseText(temps, tv, isShowGif);
					temps = "";
					isBaseTextUsed = true;
				}
				if(vp == null){
					vp = getViewGroup(tv);
				}
				ImageView img = getImageView(vp);
				list.add(img);
				
				parseImg(m, c, img, lis);
				
				if(!isBaseTextUsed){
					baseTv.setVisibility(View.GONE);
					baseTv.setText("");
				}
				
				isBaseTextUsed = true;
				
			}else if(t == 2){
				String ix = (String) c.mObjs.get(3);
				temps += "<img src='" + ix + "'>";
			}
		}
		if(!temps.equals("")){
			if(isBaseTextUsed){
				if(vp == null){
					vp = getViewGroup(tv);
				}
				tv = getTextView(vp,textColor);
				list.add(tv);
			}
			parseText(temps, tv, isShowGif);
		}
		
		if(list.size() > 0){
			View[] nos = new View[0];
			nos = list.toArray(nos);
			baseTv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,nos);
		}else{
			baseTv.setTag(com.valvalio.youxin.R.id.tag_textview_childrens,null);
		}
		
		
		
		
	}

	/**
	 * Reuses a cached layout, which keeps the vertical orientation it was created with, or builds
	 * a new one. The layout is added as the last child of tv's parent, which must be a ViewGroup
	 * for the cast to succeed.
	 */
	private LinearLayout getViewGroup(TextView tv){
		if(mLinearLayoutCache != null && mLinearLayoutCache.size() > 0){
			LinearLayout img = mLinearLayoutCache.remove(0);
			ViewGroup p = (ViewGroup) tv.getParent();
			p.addView(img);
			return img;
		}
		LinearLayout img = new LinearLayout(tv.getContext());
		img.setOrientation(LinearLayout.VERTICAL);
		
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewGroup p = (ViewGroup) tv.getParent();
		p.addView(img);
		return img;
	}
	
	/**
	 * New views are WIDTH_IMG square and centered horizontally; cached ones keep those layout
	 * params from when they were created.
	 */
	private ImageView getImageView(LinearLayout p){
		
		if(mImgViewCache != null && mImgViewCache.size() > 0){
			MyImageView img = mImgViewCache.remove(0);
			p.addView(img);
			return img;
		}
		
		MyImageView img = new MyImageView(p.getContext());
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WIDTH_IMG, WIDTH_IMG);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		img.setLayoutParams(lp);
		p.addView(img);
		return img;
	}
	
	/**
	 * color is applied only to newly created views; a cached TextView keeps the color it got when
	 * it was first made.
	 */
	private TextView getTextView(LinearLayout p,int color){
		if(mTextViewCache != null && mTextViewCache.size() > 0){
			TextView img = mTextViewCache.remove(0);
			p.addView(img);
			return img;
		}
		
		TextView img = new TextView(p.getContext());
		img.setTextColor(color);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		p.addView(img);
		return img;
	}
	
	/**
	 * isShowGif selects animated or static emotion drawing. Exceptions are only printed, so a
	 * failed render leaves tv visible with its earlier content.
	 */
	public void parseText(String s,TextView tv,boolean isShowGif){
		tv.setVisibility(View.VISIBLE);
		try{
			if(isShowGif){
				ChatEmotion.TextAsGif(tv,s); 
			}else{
				ChatEmotion.TextAsStaticGif(tv,s);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void parseImg(final MessageInfo m,final MsgCoreInfo c,ImageView tv,final OnClickCallBack lis){
		tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(lis != null){
							lis.onMsgClick(m, c);
						}
						
					}
				});
				
				tv.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(lis != null){
							lis.onMsgLongClick(m, c);
						}
						return true;
					}
				});
				
				String n = (String) c.mObjs.get(2);
				
			
				boolean isSelfMsg = m.isSelfInfo();
				
				if(n.contains("/.YOUXIN/")){
					ImageLoader.getInstance().displayImage("file://"+n, tv,
							mImageOption);
				}else if(isSelfMsg){
					String filePath = FileUtils.SDCardRoot + ".YOUXIN" + File.separator + DataApplication.self.getId() + File.separator + n;
					ImageLoader.getInstance().displayImage("file://"+filePath, tv,
							mImageOption);
				}else{
					ImageLoader.getInstance().displayImage(
							"http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + n, tv, mImageOption);
				}
				
	}
	
	/**
	 * Shows the duration from mObjs[13] with a trailing quote mark in vTv. viewType 0 marks one's
	 * own message, which uses tag 102; other messages use tag 101. The || short-circuits, so
	 * isVoiceDownloaded, which may start a download, runs only for others' messages.
	 */
	public void parseVoice(TextView tv,final MsgCoreInfo msg,TextView vTv,final MessageInfo m, final OnClickCallBack lis){
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lis != null){
					lis.onMsgClick(m, msg);
				}
				
			}
		});
		
		String n = (String) msg.mObjs.get(5);
		String t = (String) msg.mObjs.get(13);
		
		vTv.setVisibility(View.VISIBLE);
		vTv.setText(t+"\"");
		
		int viewType = m.getViewType();
		
		try{
			boolean isSelf = viewType == 0;
			if (isSelf || isVoiceDownloaded(m,msg)) {
				if (mPlayingVoice != null && n != null
						&& n.startsWith(mPlayingVoice)) {/** 播放语音中 **/
					ChatEmotion.TextAsGif(tv,
							isSelf ? "<img src='102'>" : "<img src='101'>");
				} else {
					ChatEmotion.TextAsStaticGif(tv,
							isSelf ? "<img src='102'>" : "<img src='101'>");
				}
	
			} else {
				// A voice that is not yet local shows the static icon followed by the downloading
				// text.
				ChatEmotion.TextAsStaticGif(tv,
						"<img src='101'>" + DataApplication.getInstance().getString(
								R.string.tip_record_downloading));
	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The name in mObjs[5] decides the display: one starting with the 红包 prefix is drawn as the
	 * get_red drawable, any other is shown after the standard-server label, and a null name shows
	 * the label followed by "null".
	 */
	public void parseStandardServer(TextView tv,final MsgCoreInfo info,final MessageInfo m, final OnClickCallBack lis){
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lis != null){
					lis.onMsgClick(m, info);
				}
				
			}
		});
		
		
		String fn = (String) info.mObjs.get(5);
		String s = (String) info.mObjs.get(2);

		/**
		 * 红包
		 */
		
		
		
		if(fn != null && fn.startsWith("红包")){
			try{
				ChatEmotion.TextAsStaticGif(tv,R.drawable.get_red," ");
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			tv.setText(tv.getContext().getResources().getString(R.string.label_standard_server) + fn);
		}
		
		
	}
	
	/**
	 * Text-only file display: the receive-file label followed by the name in mObjs[5].
	 */
	public void parseFile(TextView tv,MsgCoreInfo msg){
		tv.setVisibility(View.VISIBLE);
		
		String fp = (String) msg.mObjs.get(5);
		tv.setText(tv.getContext().getResources().getString(R.string.label_recv_file)+fp);
		Log.d("filelog","parseFile old -- " + fp);
	}
	
	/**
	 * Each of the four file views forwards a tap with this part to lis. The icon comes from the
	 * name's extension in mObjs[5], compared ignoring case, and falls back to the question icon
	 * for an unknown or missing extension.
	 */
	public void parseFile(TextView tv,ImageView fileIcoImgV,TextView fileLenImgV,TextView fileDownLoadTagImgV,final MsgCoreInfo msg,final MessageInfo m, final OnClickCallBack lis){
		fileIcoImgV.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		fileLenImgV.setVisibility(View.VISIBLE);
		fileDownLoadTagImgV.setVisibility(View.VISIBLE);
		
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lis != null){
					Log.d("filelog","parseFile new -- onClick" + m.getMsgType());
					Integer type = (Integer) msg.mObjs.get(0);
					Log.i("filelog: ", type + ")");
					lis.onMsgClick(m, msg);
				}
				
			}
		});
		
		fileIcoImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lis != null){
					Log.d("filelog","parseFile new -- onClick" + m.getMsgType());
					Integer type = (Integer) msg.mObjs.get(0);
					Log.i("filelog: ", type + ")");
					lis.onMsgClick(m, msg);
				}
				
			}
		});
		
		fileLenImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lis != null){
				    Log.d("filelog","parseFile new -- onClick" + m.getMsgType());
				    Integer type = (Integer) msg.mObjs.get(0);
				    Log.i("filelog: ", type + ")");
					lis.onMsgClick(m, msg);
				}
				
			}
		});
		
		fileDownLoadTagImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lis != null){
					Log.d("filelog","parseFile new -- onClick" + m.getMsgType());
					Integer type = (Integer) msg.mObjs.get(0);
					Log.i("filelog: ", type + ")");
					lis.onMsgClick(m, msg);
				}
				
			}
		});
		
		String strSizeString = null;
		
		String fp = (String) msg.mObjs.get(5);
		tv.setText(fp);
		
		String strFileExtra = FileUtils.getExtensionName(fp);
		
		if(strFileExtra != null){
			
			if (strFileExtra.compareToIgnoreCase("avi") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.avi);
			}
			else if (strFileExtra.compareToIgnoreCase("doc") == 0 || strFileExtra.compareToIgnoreCase("docx") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.doc);
			}
			else if (strFileExtra.compareToIgnoreCase("jpg") == 0 || strFileExtra.compareToIgnoreCase("jpeg") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.jpg);
			}
			else if (strFileExtra.compareToIgnoreCase("mp3") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.mp3);
			}
			else if (strFileExtra.compareToIgnoreCase("mp4") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.mp4);
			}
			else if (strFileExtra.compareToIgnoreCase("pdf") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.pdf);
			}
			else if (strFileExtra.compareToIgnoreCase("png") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.png);
			}
			else if (strFileExtra.compareToIgnoreCase("ppt") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.ppt);
			}
			else if (strFileExtra.compareToIgnoreCase("psd") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.psd);
			}
			else if (strFileExtra.compareToIgnoreCase("rar") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.rar);
			}
			else if (strFileExtra.compareToIgnoreCase("c") == 0  ||
					strFileExtra.compareToIgnoreCase("conf") == 0 || strFileExtra.compareToIgnoreCase("cpp") == 0 ||
					strFileExtra.compareToIgnoreCase("h") == 0 || strFileExtra.compareToIgnoreCase("java") == 0 ||
					strFileExtra.compareToIgnoreCase("log") == 0 || strFileExtra.compareToIgnoreCase("prop") == 0 ||
					strFileExtra.compareToIgnoreCase("txt") == 0 || strFileExtra.compareToIgnoreCase("xml") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.txt);
			}
			else if (strFileExtra.compareToIgnoreCase("wav") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.wav);
			}
			else if (strFileExtra.compareToIgnoreCase("xls") == 0 || strFileExtra.compareToIgnoreCase("xlsx") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.xls);
			}
			else if (strFileExtra.compareToIgnoreCase("zip") == 0)
			{
				fileIcoImgV.setBackgroundResource(R.drawable.zip);
			}
			else
			{
				fileIcoImgV.setBackgroundResource(R.drawable.question);
			}
			
		}
		else
		{
			fileIcoImgV.setBackgroundResource(R.drawable.question);
		}
		
		String strFLen = (String) msg.mObjs.get(10);
		
		if(strFLen != null){
			
			// The size in mObjs[10] is read as a byte count and shown with two decimals: below
			// 1024 in B, below 1048576 in K, otherwise in M. For example "1536" shows 1.50K and
			// "3145728" shows 3.00M. A non-numeric value throws NumberFormatException out of this
			// method.
			Float fLen = Float.valueOf(strFLen);
			
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");
			
			if (fLen < 1024.0f){
				strSizeString = decimalFormat.format(fLen);
				fileLenImgV.setText(strSizeString+"B");
			}
			else if (fLen >= 1024.0f && fLen < 1048576.0f){
				fLen /= 1024.0f;
				strSizeString = decimalFormat.format(fLen);
				fileLenImgV.setText(strSizeString+"K");	
			}
			else{
				fLen /= 1048576.0f;
				strSizeString = decimalFormat.format(fLen);
				fileLenImgV.setText(strSizeString+"M");	
			}
			
		}else{
			fileLenImgV.setText("0"+"."+"00"+"B");	
		}
		
		String strMd5 = (String) msg.mObjs.get(6);
		// Any entry for this md5 in downloadFileStateList counts as an active download; its value
		// is not checked. Without an entry, the state depends on whether <external
		// storage>/<FILEPREVIEW_PATH>/<md5>.<ext> exists.
		Integer stateDownloadFile = DataApplication.downloadFileStateList.get(strMd5);
		
		if(stateDownloadFile != null){
			fileDownLoadTagImgV.setText(fileDownLoadTagImgV.getContext().getResources()
			.getString(R.string.label_file_downloading));
		}else{
			
			//计算下载文件的路径
			String SDPATH = Environment.getExternalStorageDirectory().getPath();
			String strFileExtra1 = FileUtils.getExtensionName(fp);
			String filePathString = SDPATH + "/" + ProtocolConst.FILEPREVIEW_PATH + "/" + strMd5 + "." + strFileExtra1;
			
			File f = new File(filePathString);
			if(f.exists()){
				fileDownLoadTagImgV.setText(fileDownLoadTagImgV.getContext().getResources()
				.getString(R.string.label_file_downloaded));
			}else{
				fileDownLoadTagImgV.setText(fileDownLoadTagImgV.getContext().getResources()
				.getString(R.string.label_file_undownloaded));
			}
			
		}
		
		if(m.getViewType() == 0){
		}
		
		Log.d("filelog","parseFile new -- "+fp);
	}
	
	/**
	 * Expects exactly what prase stored: TextViews and MyImageViews that share one LinearLayout
	 * parent, taken from the first view. Each TextView's gif is cancelled before it is cached.
	 */
	public void clearChildren(View[] vs){
		if(vs == null || vs.length == 0){
			return;
		}
		
		ViewGroup vp = null;
		for(View tv : vs){
			if(tv instanceof TextView){
				ChatEmotion.cancelGifIfExist((TextView) tv);
				addTextInCache((TextView) tv);
			}else{
				addImgInCache((MyImageView) tv);
			}
			
			if(vp == null){
				vp = (ViewGroup) tv.getParent();
			}
			
		}
		
		if(vp != null){
			// Children must be detached before reuse, because Android's addView throws when a view
			// still has a parent. The emptied layout is cached and then detached from the row for
			// the same reason.
			vp.removeAllViews();
			addLayoutInCache((LinearLayout) vp);
			ViewGroup vpp = (ViewGroup) vp.getParent();
			if(vpp != null){
				vpp.removeView(vp);
			}
		}
	}
	
	/**
	 * The size cap keeps the pool at MAX_CACHE_SIZE; surplus views are simply not kept. The
	 * contains check stops one view from being pooled twice and then handed to two rows at once.
	 * addTextInCache and addLayoutInCache follow the same rule.
	 */
	private void addImgInCache(MyImageView img){
		
		if(!FLAG_CACHE_OPEN){
			return;
		}
		
		if( mImgViewCache == null){
			mImgViewCache = new ArrayList<MyImageView>();
		}
		
		if(mImgViewCache.size() < MAX_CACHE_SIZE && !mImgViewCache.contains(img)){
			mImgViewCache.add(img);
		}
	}
	
	private void addTextInCache(TextView tv){
		
		if(!FLAG_CACHE_OPEN){
			return;
		}
		
		if( mTextViewCache == null){
			mTextViewCache = new ArrayList<TextView>();
		}
		
		if(mTextViewCache.size() < MAX_CACHE_SIZE && !mTextViewCache.contains(tv)){
			mTextViewCache.add(tv);
		}
	}

	
	private void addLayoutInCache(LinearLayout  views){
		
		if(!FLAG_CACHE_OPEN){
			return;
		}
		
		if( mLinearLayoutCache == null){
			mLinearLayoutCache = new ArrayList<LinearLayout>();
		}
		
		if(mLinearLayoutCache.size() < MAX_CACHE_SIZE && !mLinearLayoutCache.contains(views)){
			mLinearLayoutCache.add(views);
		}
	}
	
	/**
	 * Reads the state from the name in mObjs[5] split on "-". "abc-d" is downloaded, "abc-x" is
	 * not, and a name with no "-" starts a DownloadVoiceInMsg and returns false; when that
	 * download reports back, the adapter refreshes so the row is bound again. A null core returns
	 * false.
	 */
	protected boolean isVoiceDownloaded(MessageInfo m,MsgCoreInfo core) {

		if(core != null){
			String n = (String) core.mObjs.get(5);
			String[] ns = n.split("-");

			if (ns.length >= 2) {

				return ns[1].equals("d");

			} else {
				DownloadVoiceInMsg dv = new DownloadVoiceInMsg(m,core,new AbsCallback() {
					
					@Override
					protected void onResult(int resultCode, Object arg) {
						mAdapter.notifyDataSetChanged();
						
					}
				});
				dv.download();
			}
		
			
		}

		return false;

	}
	
	/**
	 * onMsgClick and onMsgLongClick receive the message and the part that was touched; a long
	 * press on the base text passes null as the part.
	 */
	public interface OnClickCallBack{
		public void onMsgClick(final MessageInfo m,
				final MsgCoreInfo msg);
		
		public void onMsgLongClick(final MessageInfo m,
				final MsgCoreInfo msg);
	}
}
