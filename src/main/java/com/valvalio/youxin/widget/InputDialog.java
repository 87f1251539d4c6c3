/*
 * Slides up a comment input bar with an emoji pager and keeps that bar just above whichever of the
 * soft keyboard or the emoji panel covers the bottom of the screen. show() registers mLayoutLis
 * and plays the entry animation. On each layout pass the listener measures the keyboard from the
 * gap below the root view and sizes the emoji panel to match. handleState then either finishes a
 * pending switch to emojis or calls setShowKeyBoard, which scrolls mSv and reports the bar's
 * target y through onTargetY. Subclasses supply the send, show, hide and target callbacks;
 * dismiss() animates out, while cancel() closes at once.
 */
package com.valvalio.youxin.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.custom.adapter.EmotionGridAdapter;
import com.valvalio.custom.adapter.PagesAdapter;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.data.trans.ChatEmotion;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.DisplayUtil;

import java.util.ArrayList;

//评论录入对话框
public abstract class InputDialog extends Dialog {
	public InputDialog(Context context) {
		super(context, R.style.Dialog_No_Title);
		initView();
		setCancelable(true);
	}
	
	/**
	 * The message is handed unchanged to onClickSend on each Send tap; it stays null until this is
	 * called.
	 */
	public void setShareMsg(ShareMessage sm){
		this.mSm = sm;
	}
	//===============================================以下为成员================================
	private EditText mEt;
	/**
	 * Its height is set to the measured keyboard height by updateEmoPagerH, so swapping the
	 * keyboard for the panel keeps the input bar in the same place.
	 */
	private View mEmoLy;
	/**
	 * Stays 0 until a layout pass measures a keyboard over 50 px; while it is 0, setShowKeyBoard
	 * reserves the emo pager dimension instead.
	 */
	private int mKeyBoardH = 0;
	private boolean mIsShowKeyBoard = false;
	private ScrollView mSv;
	private View.OnClickListener mClickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){					
			case R.id.switchButton:
				showEmoPager();
				break;
			case R.id.send:
				onClickSend(mSm, mEt.getText().toString());
				break;
			case R.id.click_bg:
				clickOutSide();
				break;
			}			
		}		
	};
	
	private View mInputBar;
	private ShareMessage mSm;
	/**
	 * This class's own flag rather than Dialog's: it is true from show() until dismiss() or
	 * cancel() starts, so it already reads false during the 300 ms exit animation while the window
	 * is still up.
	 */
	private boolean mIsShowing;
	public boolean isShowing(){
		return mIsShowing;
	}
	/**
	 * Moves the bar to ty by scrolling by the difference from its current screen y. Example: a
	 * 1920 display, a 120 bar and an 800 keyboard give ty = 1000; a bar now at 1700 scrolls the
	 * content by 700 so that it lands at 1000.
	 */
	private void setShowKeyBoard(){
		int[] loc = new int[2];
		mInputBar.getLocationOnScreen(loc);	
		
		////默认屏幕上从上到下为输入框，展示框，表情。键盘用于遮挡这个。键盘也出现了 那这三种东西的关系就是：
		///这三种东西从下到上摆放
		//1位置y坐标
		///2展示框h
		///3输入框h
		///4表情h
		//输入框显示全 要求1+2=高    +3-4
		int ty;
		// The emoji panel counts as covering the bottom even with the keyboard closed, so the bar
		// stays above it.
		if(mIsShowKeyBoard ||  mEmoLy.getVisibility() == View.VISIBLE){
			ty = DisplayUtil.getDisplayHeight() - mInputBar.getHeight() - (mKeyBoardH==0?(int)getContext().getResources().getDimension(R.dimen.height_fd_tribe_comment_emo_pager):mKeyBoardH);
		}else{
			ty = DisplayUtil.getDisplayHeight() - mInputBar.getHeight();
		}
		
		mSv.scrollBy(0, loc[1] - ty);
		onTargetY(ty);   ///通知外部输入框的目标位置
	}
	
	//规定当输入框的位置移动到  y  处时会触发这个方法
    protected abstract void onTargetY(int y);
    
	////
	private static final int STATE_SHOW_EMO = 0; 
	/**
	 * -1 means nothing is pending. STATE_SHOW_EMO is set while the keyboard is closing, so the
	 * panel appears on the layout pass after the keyboard has gone rather than on top of it.
	 */
	private int mState = -1;
	
	//布局变化时处理当前状态
	private void handleState(){
		switch(mState){
		case STATE_SHOW_EMO:
			layoutEmoPager();
			break;
		default:
			setShowKeyBoard();
			break;
		}
	}
	
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutLis = new ViewTreeObserver.OnGlobalLayoutListener() {		
		@Override
		public void onGlobalLayout() {
			// getKeyboardH already returns -1 for 50 px or less, so this test splits shown from
			// hidden on the same threshold.
			int kh = getKeyboardH();
			if(kh > 50){     ////防手抖 太高才算键盘出来了
				mIsShowKeyBoard = true;
				mKeyBoardH = kh;
				// A visible keyboard resizes the emoji panel to its height and hides the panel, so
				// this path never shows the two together.
				updateEmoPagerH();
			}else{
				mIsShowKeyBoard = false;
			}
			handleState();
		}
	};
	
	private void initView(){
		setContentView(R.layout.fd_tb_input_layout);	
		
		mSv = (ScrollView)findViewById(R.id.fd_tb_input_root);
		// Drags that reach the ScrollView are consumed here, so the user cannot scroll it; its
		// position is set only by setShowKeyBoard.
		mSv.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mSv.setSmoothScrollingEnabled(false);
		
		View emo = findViewById(R.id.switchButton);
		emo.setOnClickListener(mClickLis);
		mEt = (EditText)findViewById(R.id.chat_input);
		View send = findViewById(R.id.send);
		send.setOnClickListener(mClickLis);
		mEmoLy = findViewById(R.id.emo_layout);
		ViewPager emoPager = (ViewPager)findViewById(R.id.emo_pager);
		TextView txC = (TextView)findViewById(R.id.chat_text_input_count);
		initEmotion(emoPager, mEt, txC);
		emoPager.setOffscreenPageLimit(1); //避免每次切换都重新加载表情
		
		////
		mInputBar = findViewById(R.id.inputBar);
		
		View outside = findViewById(R.id.click_bg);
		outside.setOnClickListener(mClickLis);
	}
	
	
	
	/**
	 * Shows the panel, clears any pending state and repositions the bar. The bar now reserves
	 * mKeyBoardH or, if no keyboard has been measured yet, the pager dimension.
	 */
	private void layoutEmoPager(){
		mEmoLy.setVisibility(View.VISIBLE);            //让表情显示最重要
		mState = -1;
		setShowKeyBoard();
	}
	
	//点击了表情按钮
	private void showEmoPager(){
		if(mEmoLy.getVisibility() != View.VISIBLE){
			if(mIsShowKeyBoard){
				InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);  //隐藏键盘
				// The panel is not shown yet: the layout pass after the keyboard closes sees this
				// state and calls layoutEmoPager.
				mState = STATE_SHOW_EMO;
			}else{  //只要没遮挡输入框 不管键盘有没有收起 不管有没有点过键盘
				layoutEmoPager();
			}  
		}
	}
	
	//获取键盘高度
	private int getKeyboardH(){
		View root = findViewById(R.id.fd_tb_input_root);
		int[] loc = new int[2];
		root.getLocationOnScreen(loc);
		// Example: a root at y 0 with height 1120 on a 1920 display leaves 800 below it, which is
		// taken as the keyboard under the adjust-resize mode set in show(). A root of 1900 leaves
		// 20 and yields -1.
		int h =DisplayUtil.getDisplayHeight() - loc[1] - root.getHeight();
		if(h<=50)   ///默认的就认为 没有键盘出现
			h = -1;
		return h;
	}
	
	private void updateEmoPagerH(){ 
		ViewGroup.LayoutParams lp = mEmoLy.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = mKeyBoardH;
		hideEmoPager();
	}
	

	
	/**
	 * Returns true only when it changed the visibility; INVISIBLE rather than GONE keeps the
	 * panel's layout height.
	 */
	private boolean hideEmoPager(){
		boolean re = false;
		if(mEmoLy.getVisibility() == View.VISIBLE){
			mEmoLy.setVisibility(View.INVISIBLE);
			re = true;
		}
		return re;
	}
	
	
	protected abstract void onClickSend(ShareMessage sm,String text);
	private void clickOutSide(){
		dismiss();
	}
	
	@Override
	public void dismiss() {
		// The listener is removed before the guard, so even a repeated call detaches it.
		getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutLis);
		if(!mIsShowing)
			return;
		mIsShowing = false;  ///先清除显示标记 防止重复进入
		
		InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);  //隐藏键盘
    	
    	final View content = findViewById(R.id.fd_tb_input_container);
    	content.clearAnimation();
    	content.setVisibility(View.VISIBLE);
    	// Slides the container down by its own height; only when that ends is the dialog really
    	// closed and onHide fired.
    	TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
    	ta.setDuration(300);
    	ta.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation arg0) {}			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				content.setVisibility(View.INVISIBLE);
				// Calls Dialog.dismiss directly, because going through this override would return
				// at the mIsShowing guard and never close the window.
				InputDialog.super.dismiss();
				onHide();
			}
		});
    	ta.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
    	content.startAnimation(ta);
	}
	
	/**
	 * Closes immediately with no animation; because the dialog is cancelable, the back key comes
	 * here.
	 */
	@Override
	public void cancel() {
		getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutLis);
		View content = findViewById(R.id.fd_tb_input_container);
		content.clearAnimation();
		// Cleared before super.cancel(), which calls dismiss() again; the cleared flag makes that
		// call return after removing the listener, so no exit animation starts on a closed dialog.
		mIsShowing = false;
		
		InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);  //隐藏键盘
		
		super.dismiss();
		super.cancel();
		onHide();
	}
	
	//先通知外部 再播放输入框进入动画
	@Override
	public void show() {
		// Repeated calls while shown are ignored, so onShow fires once per opening.
		if(mIsShowing)
			return;
		onShow();   ///通知外部即将显示
		
		// Added on each show and removed in dismiss() and cancel(), so listeners do not pile up
		// across openings.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutLis);
		// Adjust-resize shrinks the window above the keyboard, which is the gap getKeyboardH
		// measures. State-hidden keeps the keyboard closed until the entry animation ends.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mIsShowing = true;
		super.show();
		// Each opening starts with the emoji panel hidden, whatever state the last one left.
		mEmoLy.setVisibility(View.INVISIBLE);
		
    	final View content = findViewById(R.id.fd_tb_input_container);
    	content.clearAnimation();
    	content.setVisibility(View.VISIBLE);
    	// Mirrors the exit animation: the container starts one container height below its place
    	// and slides up over 300 ms.
    	TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
    			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	ta.setDuration(300);
    	ta.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
    	ta.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation arg0) {}			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  ///只是点开这个dialog的时候弹出键盘 后续点其他地方不弹出键盘
			}
		});
    	content.startAnimation(ta);
	}
	
	protected abstract void onShow();
	protected abstract void onHide();
	///////////////////////////////表情begin
	/**
	 * 初始化表情选择部分-字符串logo-分页
	 */
	private void initEmotion(ViewPager mViewPager, EditText t, TextView tv) {
		
		 TextWatcher textWatcher = new TextWatcher() {
			 // The trimmed editor text, captured before each edit.
			 String lastMsg;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: 130 trimmed characters show 10 in the counter. Past 140, the counter is
				// left alone and the pre-edit text is handed to ChatEmotion.TextAsStaticGif.
				String msg = t.getText().toString().trim();
				int len = msg.length();
				try {
					if(len > 140)
					{
						ChatEmotion.TextAsStaticGif(t,lastMsg);
					}
					else
					{
						tv.setText(String.valueOf(140 - len));	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastMsg = t.getText().toString().trim();
			} 
			public void afterTextChanged(Editable s) {
			}
		};
		t.addTextChangedListener(textWatcher);
		 ArrayList<View> pageViews = new ArrayList<View>();

		 // Each page's adapter and click listener get the same array, so a grid position maps to
		 // the same emoji id in both.
		 String[][] EM = {ChatEmotion.mThumbIds1,ChatEmotion.mThumbIds2,ChatEmotion.mThumbIds3,ChatEmotion.mThumbIds4};
		 for (int i = 0; i < EM.length; i++) {
			 final GridView mGridView = (GridView) View.inflate(getContext(),
					 R.layout.chat_popup_window, null);
			 mGridView.setOnItemClickListener(new gridClickListener(EM[i], t));
			 EmotionGridAdapter adapter = new EmotionGridAdapter(getContext(), EM[i], false);
			 mGridView.setAdapter(adapter);

			 pageViews.add(mGridView);
		 }
		 PagesAdapter pageAdapter = new PagesAdapter(pageViews);
		 mViewPager.setAdapter(pageAdapter);
	}
	
	private class gridClickListener implements AdapterView.OnItemClickListener {

		String[] con;
		EditText et;
		public gridClickListener(String[] chat, EditText t) {
			con = chat;
			et = t;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String ids = con[position];
			int index = et.getSelectionStart();
			String text = "<img src='"+ids+"'> ";
			Editable edit = et.getEditableText();
			// The limit checks the raw editor length plus the tag, which is 13 characters plus the
			// id. With a 3-character id the tag adds 16, so 124 existing characters pass and 125
			// do not.
			if(text.length() + edit.length() <= 140)
			{
				// A missing cursor, or one at or past the end, appends instead of inserting.
				if (index < 0 || index >= edit.length()) {
					edit.append(text);
					index = edit.length();
				} else {
					edit.insert(index, text);
					index += text.length();
				}
				try {
					ChatEmotion.TextAsStaticGif(et,et.getText().toString());
					// Converting the text may change its length, so the cursor is clamped to the
					// end before it is set.
					if (index < 0 || index >= edit.length()) {
						index = edit.length();
					}

					et.setSelection(index); // 设置欲插入光标位置
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	/////////////////////表情end
	
}
