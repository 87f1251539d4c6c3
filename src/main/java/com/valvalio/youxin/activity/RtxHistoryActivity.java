/*
 * Shows one conversation's stored chat history a page at a time, with paging buttons, a delete-all
 * dialog, a search panel that slides in, and tap handling that opens images or plays voice clips.
 * Database reads run on a thread pool and hand results to MyHandler on the UI thread: code 902
 * refreshes the page list and buttons, code 431 fills the search list. The shared Page object
 * carries the current page number between the button handlers, query() and the handler. Message
 * codes 308, 309 and 401 received while open are returned to the caller in finish().
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.ChatBaseAdapter;
import com.valvalio.custom.adapter.ChatGroupAdapter;
import com.valvalio.custom.adapter.ChatPersonAdapter;
import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.infos.Page;
import com.valvalio.data.trans.ChatEmotionBitmapManager;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.ThreadPoolUtils;
import com.valvalio.youxin.widget.DialogTwoButton;
import com.valvalio.youxin.widget.SearchHistoryListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天记录activity
 */
public class RtxHistoryActivity extends RtxBaseActivity implements View.OnClickListener{
	/**
	 * Single player reused across clips; created on first play, released and cleared by
	 * stopPlaying().
	 */
	private MediaPlayer mp;
	/**
	 * Last message delivered with code 401; it is sent on again when the activity finishes.
	 */
	MessageInfo info;
	private List<MessageInfo> list;
	private Page<MessageInfo> page;
	private ChatBaseAdapter adapter;
	private ListView chat_history_list;
	private ImageButton prev_page_btn;  
	private ImageButton next_page_btn;
	private ImageButton first_page_btn;
	private ImageButton last_page_btn;
	private ImageButton delete_history_btn;
	private TextView titleName;
	private RelativeLayout back_btn;
	private RelativeLayout ivTitleBtnRightText;
	private TextView tv_back,status,search_text;
	
	private String selfId;
	private String id;
	private int type;
	/**
	 * Result code handed to setResult in finish(); stays 0 unless code 308 or 309 arrived.
	 */
	private int cmd;
	private Handler mHandler;
	private DialogTwoButton mDelHistoryDialog;
	private View mScrollView;
	private SearchHistoryListView mSearchListView;
	private ChatBaseAdapter searchAdapter;
	/**
	 * Guards showSearch/hideSearch so a slide animation is not posted twice, and is checked on
	 * every animation step so a reversal stops the running one.
	 */
	private boolean mIsShowSearch;
	private int mTitlePx;
	/**
	 * One fifth of the title height, so a full slide takes five steps.
	 */
	private int mStep;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history);
		chat_history_list = (ListView) findViewById(R.id.chat_history_list);
		CommonUtil.makeTransparent(chat_history_list);
		
		prev_page_btn = (ImageButton) findViewById(R.id.prev_page_btn);
		prev_page_btn.setOnClickListener(this);
		
		next_page_btn = (ImageButton) findViewById(R.id.next_page_btn);
		next_page_btn.setOnClickListener(this);
		
		first_page_btn = (ImageButton) findViewById(R.id.first_page_btn);
		first_page_btn.setOnClickListener(this);
		
		last_page_btn = (ImageButton) findViewById(R.id.last_page_btn);
		last_page_btn.setOnClickListener(this);
		
		titleName = (TextView) findViewById(R.id.ivTitleName);
		titleName.setText(R.string.title_history_record);
		back_btn = (RelativeLayout) findViewById(R.id.ivTitleBtnLeft);
		back_btn.setOnClickListener(this);
		
		// title 的搜索按钮
		ivTitleBtnRightText = (RelativeLayout) findViewById(R.id.ivTitleBtnRightText);
		ivTitleBtnRightText.setVisibility(View.INVISIBLE);
	
		
		delete_history_btn = (ImageButton) findViewById(R.id.delete_history_btn);
		delete_history_btn.setOnClickListener(this);
		
		Intent intent = this.getIntent();
		// CHAT_TYPE 1 (the default) selects person adapters; 2 or 3 select group adapters.
		type = intent.getIntExtra("CHAT_TYPE", 1);
		
		
		if(type == 1) {
			searchAdapter = new ChatPersonAdapter(this);
			adapter = new ChatPersonAdapter(this);
		} else if(type == 2 || type == 3) {
			searchAdapter = new ChatGroupAdapter(this);
			adapter = new ChatGroupAdapter(this);
		}
		adapter.setResendCallBack(mOnClickCallback);
		id = (String) intent.getSerializableExtra("TARGET_ID");
		selfId = DataApplication.self.getId();
		// Falls back to the id kept in saved preferences when the application's self object has
		// none.
		if (selfId == null) {
			selfId = dataHelper.getString("id", "");
		}
		
		page = new Page<MessageInfo>();
		chat_history_list.setAdapter(adapter);		
		mHandler = new MyHandler(this);
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setText(R.string.title_person_card);
		status = (TextView) findViewById(R.id.status);
		search_text = (TextView) findViewById(R.id.search_text);
		search_text.setOnClickListener(this);
		mScrollView = findViewById(R.id.sc);// 最外层的ScrollView
		mIsShowSearch = false;
		mTitlePx = CommonUtil.dip2px(this, 50);
		// Example: if 50dp converts to 100px, each step moves 20px and a slide takes five 40ms
		// steps.
		mStep = mTitlePx/5;
		mSearchListView = new SearchHistoryListView(this);//搜索结果显示的列表
		initSearchLis();

		// Loads the page held by the new Page object, its starting page number.
		query();
	}
	
	/** 设置按钮的可用和不可用 
	 * @param first // 第一页可用性
	 * @param prev // 前一页可用性
	 * @param next // 下一页可用性
	 * @param last // 最后一页可用性
	 * @param del // 删除可用性
	 * */
	public void setButton(boolean first,boolean prev,boolean next,boolean last,boolean del) {
		first_page_btn.setEnabled(first);
		prev_page_btn.setEnabled(prev);
		next_page_btn.setEnabled(next);
		last_page_btn.setEnabled(last);
		delete_history_btn.setEnabled(del);
	}
	
	/**
	 * 配置资源和回调
	 */
	private void initSearchLis() {
		mSearchListView.setAdapter(searchAdapter);
		
		mSearchListView.setEventListener(new SearchHistoryListView.OnEventListener() {
			@Override
			public void onItemClick(MessageInfo u) {	
			}
			/** 根据条件查询对应的数据并显示 */
			@Override
			public ArrayList<MessageInfo> onCondition(String con) {			
				queryByCondition(con);
				return null;
			}
			/** 关闭搜索页面 */
			@Override
			public void onClose() {
				hideSearch();
			}
		});
	}
	
	/** 根据条件查询数据 */
	private void queryByCondition(final String con) {		
    	// The lookup runs off the UI thread; only a non-empty result reaches the handler, so an
    	// empty search leaves the earlier results on screen.
    	ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<MessageInfo> l = DatabaseManager.getInstance().selecthis(
							selfId, id, con, type);
					if (l != null && l.size() > 0) {
						sortList(l);
						Message msg = Message.obtain();
						msg.obj = l;
						msg.what = 431;
						mHandler.sendMessage(msg);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	
	/**
	 * Sorts in place, ascending by the text form of each message's time (for example "1700" comes
	 * before "1800"); a null list is left alone.
	 */
	public void sortList(List<MessageInfo> list) {
		if (list != null) {
			Collections.sort(list, new Comparator<MessageInfo>() {
				@Override
				public int compare(MessageInfo arg0, MessageInfo arg1) {
					int i = String.valueOf(arg0.getTime()).compareTo
							(String.valueOf(arg1.getTime()));
					return i;
				}
			});
		}
	}
	
	/**
	 * Slides the scroll view up through mUp; the search list is shown only once the title has
	 * scrolled fully out of view.
	 */
	private void showSearch() {
		if (!mIsShowSearch) {
			mIsShowSearch = true;
			mScrollView.post(mUp);
		}
	}
	
	private void hideSearch() {
		if (mIsShowSearch) {
			mIsShowSearch = false;
			mScrollView.post(mDown);
		}
	}
	
	/**
	 * Reads the page given by page's current number on a pool thread and stores the sorted rows in
	 * the list field, which updateUI reads once message 902 reaches the UI thread.
	 */
	private void query() {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// 查询数据库
				try {
					list = getPage(page).getResult();
					sortList(list);
					// The UI thread fills the adapter from list; a page that failed to load posts nothing.
					if (list == null) return;
					Message msg = Message.obtain();
					msg.what = 902;
					msg.obj = page;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	/** 刷新列表和页码显示 */
	private void updateUI() {
		// Runs on the UI thread from handler code 902; each row of the sorted list is passed to
		// addItem with position 0.
		adapter.clear();//清理当前页面的数据
		for (int i = 0; i < list.size(); i++) {
			adapter.addItem(0, list.get(i));
		}
		adapter.notifyDataSetChanged();
		updateTextView();
	}
	
	private void updateSearchView(List l) {
		// Results that arrive after the panel has closed are dropped.
		if (mIsShowSearch) {
			searchAdapter.clear();
			mSearchListView.setData(l);
		}
	}	
	
	@Override
	public void onPause(){
		super.onPause();
		// Releases the player so a clip does not keep playing after the screen is left.
		stopPlaying();
	}
	

	
	private void updateTextView() {
		if (adapter.getCount() == 0)
			status.setText(0 + "/" + 0);
		else {
			// Page numbers are zero-based, so page 0 of 3 shows "1/3"; an empty list shows "0/0".
			status.setText((page.getPageNo() + 1) + "/"+ page.getTotalPages());
		}
	}

	/** 实现物理键盘返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the same Page instance it was given, after selecthis has run on it; query() then
	 * reads its getResult().
	 */
	public Page<MessageInfo> getPage(Page<MessageInfo> page) {
		DatabaseManager.getInstance().selecthis(page, selfId, id, type);
		return page;
	}

	@Override
	public void onClick(View v) {
		if (v == prev_page_btn) {
			// Previous and next change the page only when Page reports one exists; first and last
			// set the number directly.
			if (page.isHasPre()) {
				page.setPageNo(page.getPageNo() - 1);
				query();
			}
		} else if (v == next_page_btn) {
			if (page.isHasNext()) {
				page.setPageNo(page.getPageNo() + 1);
				query();
			}
		} else if (v == delete_history_btn) {
			// The dialog is built once and reused; tapping delete while it is already showing does
			// nothing.
			if (mDelHistoryDialog == null || !mDelHistoryDialog.isShowing()) {
				if (mDelHistoryDialog == null) {
					mDelHistoryDialog = new DialogTwoButton(this, R.string.app_name,
							R.string.dialog_content_del_history) {

						@Override
						protected void OnRightBtnClick() {
							dismiss();
						}

						@Override
						protected void OnLeftBtnClick() {
							// The left button confirms: it deletes this conversation's history and
							// reloads the current page.
							this.dismiss();
							makeTextShort("删除记录...");
							try {
								DatabaseManager.getInstance().deleteHistory(selfId,
										id, type);
								query();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}
				mDelHistoryDialog.setBtnsText(R.string.ok, R.string.cancel);
				mDelHistoryDialog.show();
			}
		} else if (v == back_btn) {
			finish();
		} else if (v == first_page_btn) {
			page.setPageNo(0);
			query();
		} else if (v == last_page_btn) {
			page.setPageNo(page.getTotalPages() - 1);
			query();
		} else if (v == search_text) {
			showSearch();
		}
	}
		

	@Override
	public void processMessage(Message msg) {
		// Only records values here; they are acted on in finish().
		switch (msg.what) {
		case 308:
			cmd = 308;
			break;
		case 309:
			cmd = 309;
			break;
		case 401:
			info = (MessageInfo) msg.obj;
			break;
		}
	}

	@Override
	public void finish() {
		// The result and any stored 401 message are handed back before the activity closes, and
		// the delete dialog is dismissed so it is not left attached.
		setResult(cmd);
		if(info!=null){
			Message m = Message.obtain();
			m.what = 401;
			m.obj = info;
			sendMessage(m);
		}
		super.finish();
		if (mDelHistoryDialog != null && mDelHistoryDialog.isShowing()) {
			mDelHistoryDialog.dismiss();
		}
		mDelHistoryDialog = null;
	}
	
	private ChatBaseAdapter.OnClickCallBack mOnClickCallback = new ChatBaseAdapter.OnClickCallBack() {
		@Override
		public void onResendClick(MessageInfo msg) {
		}
		@Override
		public void onMsgClick(MessageInfo m,MsgCoreInfo core) {
			// The first element of mObjs picks the kind: 1 opens the image named at index 2, 4
			// plays the voice file named at index 5.
			int type = (Integer) core.mObjs.get(0);
			if (type == 1) {
				String ps = (String) core.mObjs.get(2);
				openImg(ps, m.isSelfInfo());
			} else if (type == 4) {
				String ps = (String)core.mObjs.get(5);
				// A clip is played only if its name ends in "-d" or the user sent it; the suffix
				// is removed to build the file path under the voice folder.
				if(ps.endsWith("-d") || m.isSelfInfo()){
					ps = ps.replace("-d", "");					
					String path = FileUtils.SDCardRoot + ProtocolConst.VOICE_PATH +File.separator+ ps.replace("-d", "");
					File f = new File(path);
					if(f.exists()){
						String temp = adapter.getPlayingVoice();
						// Tapping the clip that is already playing stops it; any other clip is
						// marked playing and started on a background task.
						if(temp!=null&&temp.equals(ps)){
							stopPlaying();
						}else{
							adapter.setPlayingVoice(ps);
							new PlayVoiceTask().execute(path);
						}
					}else{
						makeTextShort("录音文件不存在");
					}
				}else{
					FloatToast.showShort(R.string.tip_record_downloading);			
				}
			}
		}

		@Override
		public void onMsgLongClick(MessageInfo m,MsgCoreInfo msg) {
			
		}
	};
	
	/**
	 * The user's own images are read from a local folder named by their id; others are looked up
	 * in the image loader's disk cache under their download URL. Nothing happens when the file is
	 * absent.
	 */
	public void openImg(String filename,boolean isSelf){
		String key;
		if(isSelf){
			key = FileUtils.SDCardRoot + ".YOUXIN" + File.separator + DataApplication.self.getId()+File.separator+filename;
		}else{
			key = "http://" + ProtocolConst.HOST + ":7000/picture/down?md5="+filename;
		}
		File file;
		if(isSelf){			
			file = new File(key);
		}else{
			file = ImageLoader.getInstance().getDiscCache().get(key);
		}
		if(file.exists()){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"image/*");
			startActivity(intent);
		}
	}
	
	private class PlayVoiceTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... arg0) {
			// Runs the blocking prepare() off the UI thread; the returned string is unused.
			startPlaying(arg0[0]);
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}		
	}
	
	public void startPlaying(String fname) {		
		FileInputStream inputStream = null;
		try {
			if (mp == null) {
				mp = new MediaPlayer();
				mp.setOnCompletionListener(new CompletionListener());
			}else{
				// An existing player is reset before it gets a new data source.
				mp.reset();
			}
			
			File file = new File(fname);
			inputStream = new FileInputStream(file);
			mp.setDataSource(inputStream.getFD());
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The stream is closed once prepare() has run or failed.
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class CompletionListener implements android.media.MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer arg0) {
			// Clears the playing mark when a clip ends and resets the player for the next play.
			adapter.setPlayingVoice(null);
			arg0.reset();
		}	 
	}
	
	public void stopPlaying() {
		adapter.setPlayingVoice(null);
		if(mp!=null){
			// The player is released and cleared, so the next play creates a new one.
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.release();
			mp = null;
		}
	}
	
	@Override
	/** Activity再次被激活后会走这个方法，通知图片存活 */
	protected void onResume() {		
		super.onResume();
		// Registers this activity, keyed by its toString(), as still using emotion bitmaps;
		// onDestroy clears the same key.
		ChatEmotionBitmapManager.getInstance().setAlive(true,toString());
	}
	
	@Override
	/** Activity被回收后会走这个方法，通知图片可以被回收了 */
	protected void onDestroy() {
		super.onDestroy();
		ChatEmotionBitmapManager.getInstance().setAlive(false,toString());
	}
	
	/** 逐步向上滚动，显示搜索列表 */
	private Runnable mUp = new Runnable() {
		@Override
		public void run() {
			int cy = mScrollView.getScrollY();
			// Stops when hideSearch has run in the meantime.
			if (!mIsShowSearch) return;
			// Steps up by mStep every 40ms, clamped to mTitlePx so this equality is reached
			// exactly, then shows the search list.
			if (cy == mTitlePx) {
				mSearchListView.show();
			} else {
				int t = 0;
				t = cy + mStep;
				if (t > mTitlePx) t = mTitlePx;
				mScrollView.scrollTo(0, t);
				mScrollView.postDelayed(mUp, 40);
			}
		}
	};
	/** 逐步向下滚动，恢复原位 */
	private Runnable mDown = new Runnable() {
		@Override
		public void run() {
			int cy = mScrollView.getScrollY();
			if (cy == 0) {
				
			} else {
				// Moves down by mStep every 40ms until the scroll reaches 0; stops if showSearch
				// has run in the meantime.
				if (!mIsShowSearch) {
					int t = 0;
					t = cy - mStep;
					if (t < 0) t = 0;
					mScrollView.scrollTo(0, t);
					mScrollView.postDelayed(mDown, 40);
				}
			}
		}
	};
	
	
	/** handler的静态*/
	static class MyHandler extends Handler {
		/**
		 * Holds the activity directly, so every call made from this handler refers to that one
		 * instance.
		 */
		private RtxHistoryActivity activity;

		public MyHandler(RtxHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {		
			case 431:
				List l = (ArrayList<MessageInfo>) msg.obj;
				/** 更新搜索数据 */
				activity.updateSearchView(l);
				break;	
				
			case 902: /** 刷新列表视图 */
				activity.updateUI();
				/** 更改分页按钮 */
				Page<MessageInfo> result = (Page<MessageInfo>) msg.obj;
				if (result != null) {
					// First and previous share hasPre, next and last share hasNext, and delete
					// needs at least one stored message.
					boolean b1 = result.isHasPre();
					boolean b2 = result.isHasPre();
					boolean b3 = result.isHasNext();
					boolean b4 = result.isHasNext();
					boolean b5 = result.getTotalCount() > 0;
					activity.setButton(b1, b2, b3, b4, b5);
				}				
				break;
			default:
				break;
			}
		}

	}
}
