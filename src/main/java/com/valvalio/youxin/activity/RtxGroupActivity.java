/*
 * Runs the chat screen for one group or discussion. It shows messages through a ChatGroupAdapter,
 * loads stored history or server-held offline messages on pull-to-refresh, and sends text, SMS-bar
 * text, emotion, picture, voice and location messages. Each outgoing message is shown and saved at
 * once. Its DataPacket goes to NetService.messageWorker, and the message waits in sendMsgs until a
 * receipt removes it or the 5-second ReceiptTimerTask hands it to AdapterHandler to be updated.
 * Incoming messages and background results are posted with sendMessage and handled in
 * processMessage by code. This screen is registered as a receive listener in onResume and
 * unregistered in onPause, finish and before opening card or file screens.
 */
package com.valvalio.youxin.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.ChatBaseAdapter;
import com.valvalio.custom.adapter.ChatBaseAdapter.OnClickCallBack;
import com.valvalio.custom.adapter.ChatGroupAdapter;
import com.valvalio.custom.adapter.EmotionGridAdapter;
import com.valvalio.custom.adapter.PagesAdapter;
import com.valvalio.custom.adapter.PopGridAdapter;
import com.valvalio.custom.intent.ReceiveInfoListener;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.LocationInfo;
import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.ChatEmotion;
import com.valvalio.data.trans.ChatEmotionBitmapManager;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.MessageInfoReceipt;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.http.entity.CmdHelper;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.GetRedEnvelopeLogic;
import com.valvalio.youxin.logic.MsgParseLogic;
import com.valvalio.youxin.logic.OutlineMsgHelper;
import com.valvalio.youxin.logic.SaveImgInMsgLogic;
import com.valvalio.youxin.logic.UnReadMsgSignLogic;
import com.valvalio.youxin.media.Recorder;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.system.ScreenObserver;
import com.valvalio.youxin.system.ScreenObserver.ScreenStateListener;
import com.valvalio.youxin.tools.ClipboardUtil;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.DisplayUtil;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.FormFile;
import com.valvalio.youxin.tools.GifDrawable;
import com.valvalio.youxin.tools.HttpUploader;
import com.valvalio.youxin.tools.ImageDispose;
import com.valvalio.youxin.tools.MD5;
import com.valvalio.youxin.tools.ThreadPoolUtils;
import com.valvalio.youxin.ui.ResizeLayout;
import com.valvalio.youxin.widget.DialogTwoButton;
import com.valvalio.youxin.widget.RcdSoundView;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase.OnRefreshListener;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 群聊天界面
 */
public class RtxGroupActivity extends RtxBaseActivity implements OnClickListener,ReceiveInfoListener{

	/**
	 * Handles the resize notice posted from the root layout's OnResizeListener. Message what 1
	 * carries 0 in arg1 when the layout got shorter, and only then are both the emotion panel and
	 * the attachment grid hidden.
	 */
	@SuppressLint("HandlerLeak")
	class InputHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 is 1 when the height grew or stayed the same, so only a shrink closes the
				// panels. For example, a change from 800 to 500 pixels sends 0 and hides them.
				if(msg.arg1!=1){
					panelLayout.setVisibility(View.GONE);
					choiseLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Set when the shake dialog opens and cleared by either dialog button, so further shake
	 * readings do nothing while the dialog is up.
	 */
	private boolean hasShaked = false;
	private InputHandler mHandler = new InputHandler();
	
	/**
	 * Static handler that keeps only the adapter, created on the main thread in onCreate. Each
	 * message carries the MessageInfo to refresh in obj. The receipt timer and failed uploads post
	 * here, and the handler applies adapter.update and then writes the same message back to
	 * history.
	 */
	private static class AdapterHandler extends Handler{
		private ChatBaseAdapter adapter;
		
		public AdapterHandler(ChatBaseAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// obj must be a MessageInfo. Posts from onResume use handler.post with a Runnable, so
			// they run that Runnable and never reach this method.
			MessageInfo msgInfo = (MessageInfo) msg.obj;
			adapter.update(msgInfo);
			DatabaseManager.getInstance().updateHistory(msgInfo);
		}
	}
	
	/**消息发送回执定时器 */
	private ReceiptTimerTask task;
	private Timer timer;
	/**
	 * Read by the timer thread on every tick. Once finish clears it, the next tick cancels the
	 * Timer instead of scanning sendMsgs.
	 */
	private boolean isRunTimer = true;
	
	/**
	 * Name of the picture file being sent. Joined with dirPath under FileUtils.SDCardRoot, it
	 * gives the full path. The camera, gallery, location, paint and resend paths each overwrite it
	 * before addSelfPicture reads it into the message body.
	 */
	private String send_face = "";
	public static final String db_id = "id";
	/**
	 * Folder under the SD card root that holds send_face. createDir sets it to the per-user
	 * folder, and the location, paint and resend branches may point it at another folder. The
	 * value stays until the next of these sets it.
	 */
	private String dirPath = "";
	/**
	 * record_name is the current voice file name and record_time its length in whole seconds as
	 * text. addSelfVoice writes both into the voice message body.
	 */
	private String record_name = "";
	private String record_time = "";
	public static final String TAG = "chat";
	public String db_background = "db_background";
	
	/**
	 * Result code passed to setResult when the screen closes. It is set by processMessage 308/309
	 * or by an activity result of 308, 309 or 912, and otherwise stays 0.
	 */
	private int cmd;//标识要要返回的暗号
	private ViewGroup group;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewPager viewPager;
	private PullToRefreshListView chatList;//聊天记录列表
	private MediaPlayer mp;
	private Recorder recoder;
	private ChatGroupAdapter adapter;
	private UserInfoDao userInfoDao;
	private InputMethodManager inputMethodManager;
	/**
	 * The AdapterHandler built in onCreate. The receipt timer and failed uploads post message
	 * updates to it, and onResume uses it to run getMsg after onResume returns.
	 */
	private Handler handler;
	private Group target;
	private ArrayList<View> pageViews;//gridView页面View
	private UserInfo 	selfInfo;
	/**
	 * Outgoing messages still waiting for a receipt. The timer thread, the receipt callback and
	 * the UI thread all touch it. ReceiptTimerTask locks on it for both its scan and its delete.
	 */
	private Vector<MessageInfo> sendMsgs;
	
	/**
	 * The message last tapped or chosen for resend. The reused resend dialog reads this field when
	 * its button is pressed, so the dialog always acts on the latest choice.
	 */
	protected MessageInfo msgInfo;
	
	private EditText chat_input,msm_input;//信息输入框
	private TextView textCountView,msm_input_count;
	private ImageButton ivPopUp;
	private RelativeLayout ivTitleBtnLeft;//左侧按钮布局
	private Button 	msm_send,chat_send,
	chat_send_voice; //发送按钮
	private ImageView switchButton;
	private ImageButton voiButton,msm_cancle;//语音按钮
	private FrameLayout panelLayout,choiseLayout;//表情区域布局
	private LinearLayout inputBar,voiceBar,send_layout,msmBar;//输入区域布局
	private RelativeLayout history;
	private ImageButton chat_keyboard;
	private String receiveID;
	private TextView recordTimeText;
	private TextView status;
	private TextView ivTitleName;
	
	private SensorManager sensorManager;
	private Sensor sensor;
	private Vibrator vibrator;
	private DialogTwoButton mClearDialog;
	private DialogTwoButton	mResendDialog;
	
	/**
	 * Icons for the attachment grid. Their order sets the positions that initChoise switches on: 0
	 * SMS bar, 1 gallery, 2 camera, 3 file, 4 location.
	 */
	private int[] menus = { R.drawable.chat_tool_msg_selector,
			R.drawable.chat_tool_photo_selector, R.drawable.chat_tool_camer_selector,
			R.drawable.chat_tool_file_selector, R.drawable.chat_tool_local_selector};
	
	private View speaklayout;//录音提示布局
	private PopupWindow pw;//录音时显示的提示框
	private MD5 md5;//语音录制时转换名字为MD5摘要
	private ScreenObserver screenObserver;
	/**
	 * Offset into stored history for the next page. loadHistory adds one per row it fetches, so
	 * after two pages of 10 rows it is 20 and the next query starts there.
	 */
	private int historyMsgLimit = 0;
	/**
	 * True when no recording is active. A press sets it false, and a release, the 60-second limit
	 * or the screen turning off sets it back. While it is false, timeTextRunnable keeps ticking.
	 */
	private boolean isVoiceFullSecons = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_ptop);
		
		// Later code uses target without a null check, for example target.getId() below, so the
		// caller must pass a Group under this extra.
		target = (Group) getIntent().getSerializableExtra("Bean");
		chat_send = (Button) findViewById(R.id.send);
		ivPopUp = (ImageButton) findViewById(R.id.ivPopUp);
		switchButton = (ImageButton) findViewById(R.id.switchButton); 
		voiButton = (ImageButton) findViewById(R.id.voiButton); 
		send_layout = (LinearLayout) findViewById(R.id.send_layout);
		chatList = (PullToRefreshListView) findViewById(R.id.chat_list);
		chat_input = (EditText) findViewById(R.id.chat_input);
		chat_input.addTextChangedListener(textWatcher);
		textCountView = (TextView) findViewById(R.id.chat_text_input_count);
		panelLayout = (FrameLayout) findViewById(R.id.panelLayout);
		choiseLayout = (FrameLayout) findViewById(R.id.choiseLayout);
		inputBar = (LinearLayout) findViewById(R.id.inputBar);
		voiceBar = (LinearLayout) findViewById(R.id.voiceBar);
		ResizeLayout root = (ResizeLayout)findViewById(R.id.root);
		history = (RelativeLayout) findViewById(R.id.ivTitleBtnRightText);
		((ImageView)findViewById(R.id.ivTitleBtnRightIcon)).setImageResource(R.drawable.title_gp);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		status = (TextView) findViewById(R.id.status);
		status.setVisibility(View.GONE);
		ivTitleBtnLeft = (RelativeLayout) findViewById(R.id.ivTitleBtnLeft);
		chat_keyboard = (ImageButton) findViewById(R.id.chat_keyboard);
		chat_send_voice = (Button) findViewById(R.id.chat_send_voice);
		// The adapter is created before the resend callback, AdapterHandler and list are wired,
		// because each of them refers to it.
		adapter = new ChatGroupAdapter(this);
		adapter.setResendCallBack(mReSendCallback);
		
		ivPopUp.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		chat_keyboard.setOnClickListener(this);
		voiButton.setOnClickListener(this);
		
		initEmotion();
		initChoise();
		initComponent();
		initSpeak();
		
		// Reports the screen turning off so that screenStateLis can stop a recording in progress.
		screenObserver = new ScreenObserver(this);
		screenObserver.requestScreenStateUpdate(screenStateLis);
		
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer drives shake-to-clear through listener. It is registered in onResume
		// and unregistered in onPause.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Reports every size change of the root layout as message what 1 to mHandler, with arg1
		// showing whether the height shrank.
		root.setOnResizeListener(new ResizeLayout.OnResizeListener() {

					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// 通过这里我们就可以知道 是大了 还是小了
						int change = 1;
						if (h < oldh) {
							change = 0;
						}
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = change;
						mHandler.sendMessage(msg);
					}
				});
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		userInfoDao = UserInfoDao.getDBProxy(this);
		sendMsgs = new Vector<MessageInfo>();
		// Built only after the adapter exists, since AdapterHandler keeps that reference for every
		// update it applies.
		handler = new AdapterHandler(adapter);
		recoder = new Recorder();
		// The timer and its task are created together. The schedule below starts the task with no
		// delay and repeats it on the same Timer thread.
		timer = new Timer();
		task = new ReceiptTimerTask();
		// Hold-to-talk recording is driven by ButtonListener, which shares the activity's Recorder
		// so that onPause can release it.
		chat_send_voice.setOnTouchListener(new ButtonListener(recoder));
		
		// receiveID mirrors the group id. It is the receiver on every outgoing packet and the key
		// used to find this chat in the near list.
		if (target != null)
			receiveID = target.getId();
		// Called after userInfoDao is set, because initSelf may fall back to reading the user from
		// it.
		initSelf();// 从数据库中读取登录用户信息
		
		timer.schedule(task, 0, 5000);// 每5秒检测一次是否有发送消息没有回执信息
		chatList.setAdapter(adapter);
		
		chat_send.setOnClickListener(this);
		chatList.setOnCreateContextMenuListener(this);
		chatList.setOnRefreshListener(mOnRefreshLis);
		// Tells the adapter when the list is moving so it can react to scrolling. Any state other
		// than SCROLL_STATE_IDLE counts as moving.
		chatList.setOnScrollListener(new OnScrollListener() {
				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				adapter.setScrolling(scrollState != OnScrollListener.SCROLL_STATE_IDLE); 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		CommonUtil.makeTransparent(chatList.getRefreshableView());
		String strID = target.getId();
		Bean b = null;
		int index = 0;
		// Linear search of the near list for the entry with the same type and id as this chat. b
		// stays null when no entry matches.
		for (Bean tmpBean : DataApplication.near_list) {
			System.out.println(tmpBean.id);
			if (target.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
				b = tmpBean;
				break;
			}
			index++;
		}
		// When that entry still counts urgency messages, pull-to-refresh is started after 500 ms.
		// This runs LoadHistoryMessage, which then fetches offline messages from the server
		// instead of local history.
		if ((b == null ? 0 : b.getUrgencyMsgNo()) != 0) {
			chatList.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					chatList.setRefreshing();
				}
			}, 500);
		}
		
		// The SMS bar starts hidden. Position 0 of the attachment grid shows it, and msm_cancle or
		// the keyboard icon swaps back to the normal input bar.
		msmBar = (LinearLayout) findViewById(R.id.msmBar);
		msmBar.setVisibility(View.GONE);
		msm_cancle = (ImageButton) findViewById(R.id.msm_cancle);
		msm_input = (EditText) findViewById(R.id.msm_input);
		msm_input_count = (TextView) findViewById(R.id.msm_input_count);
		msm_send = (Button) findViewById(R.id.msm_send);
		
		msm_cancle.setOnClickListener(this);
		msm_send.setOnClickListener(this);
		msm_input.addTextChangedListener(smsWatcher);
	
	}
	
	/**
	 * Shows the confirmation that clears the typed text. The dialog is built once and reused, and
	 * the method returns early if it is already showing. The left button clears chat_input. Both
	 * buttons reset hasShaked so that a later shake can ask again.
	 */
	private void showDialog() {
		if (mClearDialog != null && mClearDialog.isShowing()) {
			return;
		}
		if (mClearDialog == null) {
			mClearDialog = new DialogTwoButton(this, R.string.dialog_title_clear_edittext, R.string.dialog_content_clear_edittext) {
				
				@Override
				protected void OnRightBtnClick() {
					dismiss();
					hasShaked=false;
				}
				
				@Override
				protected void OnLeftBtnClick() {
					dismiss();
					hasShaked=false;
					chat_input.getText().clear();
				}
			};
		}
		mClearDialog.setBtnsText(R.string.ok, R.string.cancel);
		mClearDialog.show();
	}
	
	/**
	 * Takes the logged-in user from DataApplication.self. If that is missing or has no name, the
	 * user is read from userInfoDao using the id stored under db_id in dataHelper.
	 */
	private void initSelf() {
		try{
			selfInfo = DataApplication.self;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// A user object without a name counts the same as no user, so a partly filled
		// DataApplication.self is replaced from the database.
		if (selfInfo == null || (selfInfo != null && selfInfo.getName()==null))
			selfInfo = userInfoDao.findSelf(dataHelper.getString(db_id, ""));
	}
	
	/**
	 * The popup content is inflated once here. Every recording reuses speaklayout and its sound
	 * view, timer text and tip. md5 turns group ids into file-name parts.
	 */
	private void initSpeak() {
		speaklayout = getLayoutInflater().inflate(R.layout.pop_voice_view, null);
		md5 = new MD5();
	}
	
	/**
	 * If the screen turns off during a recording, this stops the recorder and the sound view,
	 * hides the popup, restores the screen timeout and the button label, and marks the recording
	 * finished. On this path the recording is not uploaded.
	 */
	private ScreenStateListener screenStateLis = new ScreenStateListener() {
		
		@Override
		public void onScreenOn() {
		}
		
		@Override
		public void onScreenOff() {
			if(!isVoiceFullSecons){
				if(recoder!=null)
					recoder.onRecord(false);
				RcdSoundView rcsound = (RcdSoundView) (speaklayout.findViewById(R.id.speak_sound_view));
				rcsound.stop();
				dismisVoiceView();
				unLockScreenTimeOut();
				chat_send_voice.setText(R.string.voice_speak);
				isVoiceFullSecons=true;
			}
		}
	};
	
	/**
	 * Builds one GridView page for each of the four emotion id arrays, each with its own click
	 * listener bound to that array. It adds one page-indicator dot per page, 8 dp square by screen
	 * density, and marks the first dot as selected.
	 */
	public void initEmotion() {
		pageViews = new ArrayList<View>();
		String[][] EM = { ChatEmotion.mThumbIds1, ChatEmotion.mThumbIds2, ChatEmotion.mThumbIds3, ChatEmotion.mThumbIds4};
		for (int i = 0; i < EM.length; i++) {
			GridView gv = (GridView) View.inflate(this, R.layout.chat_popup_window, null);
			// Each listener keeps its own page's id array, so a grid position maps to the id on
			// that page.
			gv.setOnItemClickListener(new gridClickListener(EM[i]));
			EmotionGridAdapter adapter = new EmotionGridAdapter(this, EM[i], false);
			gv.setAdapter(adapter);
			pageViews.add(gv);
		}
		imageViews = new ImageView[pageViews.size()];
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(
					(int) (8 * DisplayUtil.getDensity()), (int) (8 * DisplayUtil
							.getDensity())));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.sharp_circle_p);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.sharp_circle_n);
			}
			group.addView(imageViews[i]);
		}
		PagesAdapter pageAdapter = new PagesAdapter(pageViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	private void initChoise(){
		GridView gridView = (GridView) findViewById(R.id.gv_choise);
		PopGridAdapter gridAdapter = new PopGridAdapter(this, menus);
		gridView.setAdapter(gridAdapter);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches the order of the menus array.
				switch (position) {
				case 0://信息
					msmBar.setVisibility(View.VISIBLE);
					inputBar.setVisibility(View.GONE);
					msm_input.requestFocus();
					inputMethodManager.showSoftInput(msm_input, 0);
					voiceBar.setVisibility(View.GONE);
					panelLayout.setVisibility(View.GONE);
					choiseLayout.setVisibility(View.GONE);
					break;
				case 1://图片
					// createDir runs first so that dirPath points at the per-user folder. The
					// gallery result comes back as request 0.
					boolean hassdcard = FileUtils.hasSdcard();
					if (hassdcard) {
						createDir();
						Intent intentFromGallery = new Intent();  
						intentFromGallery.setType("image/*"); // 设置文件类型  
						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);  						
						startActivityForResult(intentFromGallery, 0);
					} else {
						FloatToast.showShort(R.string.toast_has_not_sdcard_to_get_photo);
					}
					break;
				case 2://拍照
					boolean hassdcard1 = FileUtils.hasSdcard();
					if (hassdcard1) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						createDir();
						// The capture name joins a prefix, the current milliseconds and the MD5
						// name of "T" plus the group id. The camera writes straight to that path,
						// and request 1 later checks that the file exists.
						send_face = "msg_p2g_" + System.currentTimeMillis() + "_"
								+ md5.getMD5Name("T" + target.id) + ".jpeg";
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(FileUtils.SDCardRoot
										+ dirPath + File.separator + send_face)));
						startActivityForResult(intentFromCapture, 1);
					} else {
						FloatToast.showShort(R.string.toast_has_not_sdcard_to_save_photo);
					}
					break;
				case 3://制作文件
					FloatToast.showShort(R.string.toast_developing);
					break;
				case 4:// 发送地图
					Intent intent = new Intent(RtxGroupActivity.this,
							LocationActivity.class);
					// Request 3 returns a LocationInfo, which onActivityResult sends as text and,
					// when a map image exists, as a picture.
					startActivityForResult(intent, 3);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initComponent() {
		ivTitleBtnLeft.setOnClickListener(this);
		history.setOnClickListener(this);
	}
	
	/**
	 * Turns GIF playback back on and registers the shake sensor. It then applies the saved chat
	 * background, registers for incoming messages, reloads the user if needed, and refreshes the
	 * title. getMsg is posted through handler so that it runs after onResume has returned.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onStop sets this flag to pause GIF animation while the screen is hidden, so it must be
		// cleared again here.
		GifDrawable.Stop=false;
		ChatEmotionBitmapManager.getInstance().setAlive(true, this.toString());
		if(sensorManager!=null)
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		//设置背景
		String backgroundId = dataHelper.getString(db_background, "");
		// An empty stored background means index 0, plain grey. Indexes 1 to 8 pick a drawable,
		// and any other number matches no case and leaves the background as it was.
		if(backgroundId.equals(""))
			id3=0;
		else
			id3=Integer.parseInt(backgroundId, 10);
		
		switch (id3) {
		case 0:
			chatList.setBackgroundColor(getResources().getColor(R.color.bg_grey));
			break;
		case 1:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_1_1));
			break;
		case 2:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_2_1));
			break;
		case 3:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_3_1));
			break;
		case 4:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_4_1));
			break;
		case 5:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_5_1));
			break;
		case 6:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_6_1));
			break;
		case 7:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_7_1));
			break;
		case 8:
			chatList.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_bg_8_1));
			break;
		default:
			break;
		}
		
		// NetService.con is checked here, but getMsg, onPause and finish use it without a check.
		if(NetService.con!=null)
			NetService.con.addReceiveInfoListener(this);
		// 添加当前界面为感兴趣的事件
		// 服务为空就初始化一下，当应用不小心被关掉后，自己的帐号，用户信息，会重新获取
		if (selfInfo == null || selfInfo.getId() == null
				|| selfInfo.getName() == null) {
			// Reloads the user when onResume finds its id or name missing, so later packets have a
			// sender id and name.
			initSelf();
		}
		
		if (target != null) {
			ivTitleName.setText(target.getName());
			receiveID = target.getId();
		}
		// Deferring the call queues it behind the current work on the main looper, so the queued
		// packets are read after onResume finishes.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				getMsg();
			}
		});
	}
	
	/**
	 * Moves queued incoming packets for this chat from NetService's receive queue to the end of
	 * the list and clears the unread counts on target and its near-list entry. It loads the first
	 * history page only when nothing urgent is pending and the list is empty. It then stores the
	 * zero count, refreshes, scrolls to the bottom and signals that unread counts fell.
	 */
	private void getMsg(){
		Queue<MessageInfo> q = NetService.con.getReceivePackets();
		for (Iterator<MessageInfo> it = q.iterator(); it.hasNext();) {
			// Only message types 2 and 3 with this group as receiver are taken. These are the same
			// two types loadHistory chooses between, with 3 for ids that start with "D".
			MessageInfo temp = it.next();
			// 如果消息是当前聊天所对应的对象，则将消息从接收缓存中移除，然后添加到显示界面上。
			if ((temp.getMsgType() == 2 || temp.getMsgType() == 3)
					&& target.getId().equals(temp.getReceiveID())) {
				adapter.addItem(-1, temp);
				// Removing through the iterator lets the loop drop items from the queue while
				// walking it.
				it.remove();
			}
		}
		target.setReceiveMsgNo(0);
		String strID = target.getId();
		Bean b = null;
		int index = 0;
		for (Bean tmpBean : DataApplication.near_list) {
			System.out.println(tmpBean.id);
			if (target.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
				b = tmpBean;
				break;
			}
			index++;
		}
		if (b != null) {
			b.setReceiveMsgNo(0);
			// When urgency messages are pending, local history is skipped here. The offline fetch
			// is left to pull-to-refresh, which onCreate starts in that case.
			if (b.getUrgencyMsgNo() <= 0 && adapter.getCount() <= 0) {
				loadHistory(0);
			}
		}
		
		// Any exception while storing the zero count is printed, and the method goes on to refresh
		// the list.
		try {
			DatabaseManager.getInstance().updateNearCount(selfInfo.getId(), target.getId(), 0, b.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		ScrollBottom();
		UnReadMsgSignLogic.notifyDecUnRead();
	}
	
	/**
	 * Runs on pull-to-refresh. With a pending urgency count it asks the server for up to 10
	 * offline messages. Otherwise it loads the next page of local history at the current offset.
	 */
	private void LoadHistoryMessage(){
		String strID = target.getId();
		Bean b = null;
		int index = 0;
		for (Bean tmpBean : DataApplication.near_list) {
			System.out.println(tmpBean.id);
			if (target.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
				b = tmpBean;
				break;
			}
			index++;
		}
		int count = b == null ? 0 : b.getUrgencyMsgNo();
		if (count > 0) {
			queryOutLineMsg("10");
		} else {
			loadHistory(historyMsgLimit);
		}
	}
	
	private OnRefreshListener<ListView> mOnRefreshLis = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			LoadHistoryMessage();
		}
		
	};
	
	/**
	 * Sorts in place, oldest first, by comparing each message time as a string. The order is text
	 * order, so it matches time order only when every time string has the same fixed-width format.
	 * A null list is left alone.
	 */
	public void sortList(List<MessageInfo> list){
		if(list!=null){
			Collections.sort(list,new Comparator<MessageInfo>(){
				@Override
				public int compare(MessageInfo arg0, MessageInfo arg1) {
					return String.valueOf(arg0.getTime()).compareTo(String.valueOf(arg1.getTime()));
				}
			});
		}
	}
	
	/**
	 * Runs on a pool thread and reports back by posting 504 with the new messages or 505 when
	 * nothing new was found. Either message stops the refresh indicator. Any failure is only
	 * printed, and in that case neither message is posted.
	 */
	private void loadHistory(final int limit){
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					String gid = target.getId();
					// Discussion ids start with "D" and use stored message type 3, while groups
					// use 2. queryOutLineMsg splits on the same prefix.
					int msgType = 2;
					if (gid.startsWith("D"))
						msgType = 3;
					// Asks for up to 10 rows starting at historyMsgLimit, between the current user
					// and this chat, of the chosen type.
					List<MessageInfo> messageInfos = DatabaseManager.getInstance().select(selfInfo.getId(),target.getId(), historyMsgLimit, 10,msgType);
					sortList(messageInfos);
					List<MessageInfo> ms = new ArrayList<MessageInfo>(20);
					// Walking the sorted rows backwards builds ms newest first. onLoadHistorySucc
					// inserts each one at index 0, so the oldest ends on top. For example, sorted
					// [a, b, c] gives ms [c, b, a], and after insertion the list reads a, b, c
					// above the separator.
					for (int i = messageInfos.size() - 1; i >= 0; i--) {
						// The offset counts every fetched row, including rows already shown, so
						// the next page starts after all of them.
						historyMsgLimit++;
						if(!adapter.getList().contains(messageInfos.get(i)))
							ms.add(messageInfos.get(i));
					}
					if(ms.size()>0){
						Message m = Message.obtain();
						m.what = 504;
						m.obj = ms;
						sendMessage(m);
					}
					else{
						Message m = Message.obtain();
						m.what = 505;
						sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Stops the refresh indicator, inserts the separator at the top, and then inserts the older
	 * messages above it. The separator therefore sits between loaded history and what was already
	 * on screen.
	 */
	private void onLoadHistorySucc(List<MessageInfo> res) {
		chatList.onRefreshComplete();
		adapter.addSeparatorItem(0, "以上消息为历史消息");
		for(MessageInfo msg : res){
			adapter.addItem(0, msg);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void onLoadOutLineMsgFailed() {
		FloatToast.showShort(R.string.toast_failed_to_get_msg_record);
		chatList.onRefreshComplete();
	}
	
	/**
	 * Handles the server's offline messages. The urgency count on the near entry and on target is
	 * lowered by the number received, with 0 as the floor. For example, 12 pending and 10 received
	 * leaves 2, so the next pull asks again. An empty or null result clears both counts and adds
	 * nothing.
	 */
	private void onLoadOutLineMsgComplete(List<MessageInfo> res) {
		chatList.onRefreshComplete();
		String strID = target.getId();
		Bean b = null;
		int index = 0;
		for (Bean tmpBean : DataApplication.near_list) {
			System.out.println(tmpBean.id);
			if (target.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
				b = tmpBean;
				break;
			}
			index++;
		}
		if (res == null || res.size() == 0) {
			if (b != null)
				b.setUrgencyMsgNo(0);
			target.setUrgencyMsgNo(0);
			UnReadMsgSignLogic.notifyDecUnRead();
			return;
		}
		// Each count is floored at 0, so receiving more than the count says never leaves it
		// negative.
		if (b != null) {
			int c = b.getUrgencyMsgNo() - res.size();
			b.setUrgencyMsgNo(c < 0 ? 0 : c);
		}
		int c = target.getUrgencyMsgNo() - res.size();
		target.setUrgencyMsgNo(c < 0 ? 0 : c);
		UnReadMsgSignLogic.notifyDecUnRead();
		// When the screen had no messages, the near entry's preview and time come from the last
		// element of res. Inserting each message at index 0 then places that same element at the
		// top.
		if (adapter.getCount() <= 0 && b != null) {
			MessageInfo m = res.get(res.size() - 1);
			b.setLast_msg(m.getMsg());
			b.setTime(m.getTime());
		}
		for (MessageInfo mi : res) {
			adapter.addItem(0, mi);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Selects the position equal to the item count, one past the last index, to bring the end of
	 * the list into view.
	 */
	private void ScrollBottom(){
		int count = adapter.getCount();
		chatList.getRefreshableView().setSelection(count);
	}
	
	/**
	 * Used for incoming messages delivered through processMessage code 402. It appends at the
	 * bottom and scrolls there.
	 */
	public void addMessageToUI(MessageInfo info) {
		adapter.addItem(-1, info);
		adapter.notifyDataSetChanged();
		ScrollBottom();
	}
	
	/**
	 * Sends the text from chat_input, or from msm_input when isSMS is true. Empty text shows a
	 * toast but still clears the field and scrolls. Text over 400 characters shows a toast and
	 * returns with the text kept. Otherwise the text becomes a body of tagged segments, and the
	 * message is shown, queued for sending, saved and written into the near list.
	 */
	public void addSelfMessage(boolean isSMS) {
		EditText et = chat_input;
		if(isSMS)
			et = msm_input;
		// Length is checked after trimming, so surrounding spaces do not count toward the
		// 400-character limit.
		String msg = et.getText().toString().trim();
		if (msg == null || "".equals(msg)) {
			makeTextShort("内容不能为空");
			
		} else if (msg.length() > 400) {
			// This is the only branch that returns early, which is why the input is kept for
			// editing.
			makeTextShort("您输入的字数过长，请重新输入！");
			return;
		} else {
			// Subtype -128 marks messages sent from the SMS bar, and 0 marks normal text. The same
			// value goes on both the message and the packet, and resend accepts both.
			byte subtype = 0;
			if(isSMS)
				subtype = -128;
			UserInfo info = DataApplication.self;
			{
				msg = msg.trim();
				{
					// Scans for emotion tags written by gridClickListener. start is the next tag
					// and end is just after the last piece consumed. For "hi<img src='12'>", the
					// text "hi" becomes <T="0" CD="hi"/>, which is escaped by
					// CommonUtil.replaceXml, and the tag becomes <T="2" IDX="12"/>. After the tag,
					// end is 16, equal to the length, so no trailing text segment is added.
					int start = 0;
					int end = 0;
					StringBuffer sb = new StringBuffer();
					while(true){
						start = msg.indexOf("<img src=", start);
						if(start == -1){
							// Text left after the last tag is added only when some remains. A
							// message ending in a tag adds no empty segment.
							if(end <= msg.length() - 1){
								sb.append("<T=\"0\" CD=\"" + CommonUtil.replaceXml(msg.substring(end, msg.length())) + "\"/>");
							}
							msg = sb.toString();
							break;
						}
						// Text before a tag is added only when some exists. A message that starts
						// with a tag therefore has no empty leading segment.
						if(end < start && start != 0){
							sb.append("<T=\"0\" CD=\"" + CommonUtil.replaceXml(msg.substring(end, start)) + "\"/>");
						}
						// If no ">" follows, end is -1 and the substring below throws. That lands
						// in the same catch as a non-numeric id.
						end = msg.indexOf(">", start);
						// Assumes the tag has the form <img src='N'>, with one quote before and
						// after N. The part between them must be a decimal integer, otherwise the
						// tag is kept as plain text. In the example above the tag starts at 2, so
						// substring(12, 14) is "12".
						int id;
						try {
							id = Integer.parseInt(msg.substring("<img src='".length() + start,end - 1));
						} catch (RuntimeException e) {
							// On a failed parse the tag is treated as text. end stays at the tag,
							// so its characters are later added inside a type 0 segment, and the
							// search resumes one character further on.
							end = start;
							start++;
							continue;
						}
						sb.append("<T=\"2\" IDX=\"" + id + "\"/>");
						// Moves start past the ">" and end to just after the tag, so the next text
						// segment begins right there.
						start = end + 1;
						end++;
					}
				}
			}
			
			// The sender id also fills the seventh argument, and the true flag and subtype follow,
			// the same way addSelfVoice and addSelfPicture build their messages.
			MessageInfo messageInfo = new MessageInfo(info.getId(),
					info.getName(), 
					receiveID,
					target.getName(),
					msg,
					getTime(),
					info.getId(),
					true,
					subtype);
			messageInfo.setMsgType(target.getType());
			messageInfo.setSelfInfo(true);
			messageInfo.setUin(receiveID);
			messageInfo.setSendHeadid(selfInfo.getHeadID());
			messageInfo.setRandomNum(CommonUtil.createRandom());
			
			// The packet's random number is the message's random number. ReceiptTimerTask.delete
			// matches receipts on this number together with the sender and receiver ids.
			DataPacket packet = new DataPacket((byte) 44, (byte) 100, info.getId(), receiveID);
			packet.setRandomNum(messageInfo.getRandomNum());
			packet.setName(info.getName());
			packet.setSubField(messageInfo.getMsg());
			packet.setSubType(subtype);
			// Temporary groups are sent with account type 19 and other groups with 18. sendPicMsg,
			// sendVoiceMsg and resend choose it the same way.
			packet.setAccType(target.isTemp() ? (byte) 19
					: (byte) 18);
			// The message enters sendMsgs before its packet is queued, so a receipt cannot arrive
			// before there is an entry to match.
			sendMsgs.add(messageInfo);
			NetService.messageWorker.addPacket(new SendDataPacket(packet));
			adapter.addItem(-1, messageInfo);
			NetService.messageSaver.addPacket(messageInfo);
			addMsgToNear(messageInfo);
		}
		// Runs for both the empty and the sent case, so a whitespace-only input is also cleared.
		et.setText("");
		adapter.notifyDataSetChanged();
		ScrollBottom();
	}
	
	/**
	 * Updates the near-list entry for this chat, matched on message type and receiveID, with the
	 * latest message and time. If no entry exists, it adds a new Group entry with no unread
	 * messages.
	 */
	private void addMsgToNear(MessageInfo m){
		String strID = receiveID;
		Bean b = null;
		int index = 0;
		for (Bean tmpBean : DataApplication.near_list) {
			System.out.println(tmpBean.id);
			if (m.getMsgType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
				b = tmpBean;
				break;
			}
			index++;
		}
		// An existing entry also takes the group's current head id, so the near list shows the
		// latest group picture.
		if (b != null) {
			b.setHeadID(target.getHeadID());
			b.setTime(m.getTime());
			b.setLast_msg(m.getMsg());
		} else {
			Group tempBean = new Group();
			tempBean.id = receiveID;
			tempBean.name = target.getName();
			tempBean.type = m.getMsgType();
			tempBean.receiveMsgNo = 0;
			tempBean.time = m.getTime();
			tempBean.last_msg = m.getMsg();
			DataApplication.near_list.add(tempBean);
		}
	}
	
	/**
	 * Routes clicks for the send buttons, title buttons and input-mode switches. Each mode switch
	 * shows one input area and hides the others, and most also hide the soft keyboard.
	 */
	@Override
	public void onClick(View v) {
		if (v == chat_send) {
			addSelfMessage(false);
		} else if (v == history) {
				// Type 3 opens the discussion card and any other type opens the group card, both
				// as request 0. The receive listener is removed first and added again by onResume
				// on return.
				if(target.getType()==3){
					Intent t = new Intent(this, RtxDiscussCardActivity.class);
					t.putExtra("GROUP_CARD", target);
					t.putExtra("f", getString(R.string.label_chat));
					NetService.con.removeReceiveInfoListener(this);
					startActivityForResult(t, 0);
				}
				else{
					Intent t = new Intent(this, RtxGroupCardActivity.class);
					t.putExtra("GROUP_CARD", target);
					t.putExtra("f", getString(R.string.label_chat));
					NetService.con.removeReceiveInfoListener(this);
					startActivityForResult(t, 0);
				}
		} else if (v == ivPopUp) {
			// The attachment grid and the emotion panel replace each other, and the keyboard is
			// hidden so the grid has room.
			choiseLayout.setVisibility(View.VISIBLE);
			panelLayout.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
		} else if (v == switchButton) {
			panelLayout.setVisibility(View.VISIBLE);
			choiseLayout.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
		} else if (v == ivTitleBtnLeft) {
			// Closes with the result code collected so far through the finish overload that also
			// unregisters and stops the timer.
			finish(cmd, null);
		} else if (v == chat_keyboard) {// 键盘图标
			// The keyboard icon and msm_cancle both return to the plain text bar and close every
			// other input area.
			msmBar.setVisibility(View.GONE);
			voiceBar.setVisibility(View.GONE);
			panelLayout.setVisibility(View.GONE);
			choiseLayout.setVisibility(View.GONE);
			inputBar.setVisibility(View.VISIBLE);
		} else if (v == voiButton) {
			msmBar.setVisibility(View.GONE);
			choiseLayout.setVisibility(View.GONE);
			voiceBar.setVisibility(View.VISIBLE);
			panelLayout.setVisibility(View.GONE);
			inputBar.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
		}else if(v == msm_cancle){
			msmBar.setVisibility(View.GONE);
			voiceBar.setVisibility(View.GONE);
			panelLayout.setVisibility(View.GONE);
			choiseLayout.setVisibility(View.GONE);
			inputBar.setVisibility(View.VISIBLE);
		}else if(v == msm_send){
			addSelfMessage(true);
		}
	}
	
	/**
	 * Runs the results posted by background work and the network callback. Codes 308 and 309
	 * record the close result, 328 replaces the member list of this group in all_group, and 402
	 * shows an incoming message. 504 and 505 end a history load, and 8717 and 8718 end an
	 * offline-message load.
	 */
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 308:
			cmd = 308;
			break;
		case 309:
			cmd = 309;
			break;
		// The member list is applied only when obj is an ArrayList and the group is present in
		// all_group.
		case 328:
			if(msg.obj instanceof ArrayList<?>){
				@SuppressWarnings("unchecked")
				ArrayList<UserInfo> l = (ArrayList<UserInfo>) msg.obj;
				Group p = DataApplication.all_group.get(target.getId());
				if(p!=null)
					p.setGroupers(l);
			}
			break;
		case 402:
			MessageInfo info = (MessageInfo) msg.obj;
			addMessageToUI(info);
			break;
		case 504:
			@SuppressWarnings("unchecked")
			List<MessageInfo> ms = (List<MessageInfo>)msg.obj;
			onLoadHistorySucc(ms);
			break;
		case 505:
			chatList.onRefreshComplete();
			break;
		case 8717:
			@SuppressWarnings("unchecked")
			List<MessageInfo> list = (List<MessageInfo>)msg.obj;
			onLoadOutLineMsgComplete(list);
			break;
		case 8718:
			onLoadOutLineMsgFailed();
		default:
			break;
		}
	}
	
	/**
	 * Claims a message of type 2 or 3 addressed to this group and returns true. The message is not
	 * shown directly; it is posted as code 402 so that addMessageToUI runs through processMessage.
	 */
	@Override
	public boolean receive(MessageInfo info) {
		if((info.getMsgType()==2 || info.getMsgType()==3) && target.getId().equals(info.getReceiveID())){
			Message msg = Message.obtain();
			msg.what = 402;
			msg.obj = info;
			sendMessage(msg);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean receiveReceipt(MessageInfoReceipt mir) {
		// Removes the message matching the receipt from sendMsgs, so the timer will not mark it as
		// failed, and returns false.
		task.delete(mir);
		return false;
	}
	
	/**
	 * Sets the result and unregisters from the connection. It stops the receipt timer on its next
	 * tick and drops pending messages so none are marked failed afterwards. It then finishes the
	 * activity and dismisses either dialog if it is showing.
	 */
	public void finish(int cmd,Intent data) {
		if(data!=null)
			setResult(cmd, data);
		else
			setResult(cmd);
		NetService.con.removeReceiveInfoListener(this);
		isRunTimer = false;
		// Clearing the list here means messages still waiting for a receipt are not reported as
		// failed once the screen is gone.
		sendMsgs.clear();
		super.finish();
		
		if(mResendDialog!=null && mResendDialog.isShowing())
			mResendDialog.dismiss();
		mResendDialog=null;
		if(mClearDialog!=null && mClearDialog.isShowing())
			mClearDialog.dismiss();
		mClearDialog = null;
	}
	
	/**
	 * Handles taps from the adapter. onResendClick opens the resend dialog. onMsgClick acts on the
	 * kind stored at mObjs index 0: 1 opens a picture, 4 plays or stops a voice message, 100
	 * claims a red envelope, and 3 opens the file preview screen. onMsgLongClick opens the context
	 * menu.
	 */
	private ChatBaseAdapter.OnClickCallBack	mReSendCallback = new OnClickCallBack() {

		public void onResendClick(MessageInfo msg) {
			msgInfo = msg;
			resend();
		}
		
		public void onMsgClick(MessageInfo msg, MsgCoreInfo msgIfo) {
			msgInfo = msg;
			// Index 0 of the core entry holds the kind as an Integer. The indexes read below, 2
			// and 5 to 12, depend on that kind.
			int type = (Integer) msgIfo.mObjs.get(0);
			if (type == 1) {
				String ps = (String) msgIfo.mObjs.get(2);
				openImg(ps, msg.isSelfInfo());
			}else if(type == 4){//点击播放语音
				String ps = (String) msgIfo.mObjs.get(5);
				// A name ending in "-d", or a message the user sent, counts as a local file. The
				// suffix is removed to form the path under VOICE_PATH. Any other voice message
				// shows the downloading tip instead.
				if(ps.endsWith("-d") || msg.isSelfInfo()){
					ps = ps.replace("-d", "");
					String path = FileUtils.SDCardRoot+ProtocolConst.VOICE_PATH+File.separator+ps;
					File file = new File(path);
					if(file.exists()){
						String playingVoice = adapter.getPlayingVoice();
						// Tapping the voice that is already playing stops it. Tapping another
						// voice marks it as playing in the adapter and then starts PlayVoiceTask
						// on its file.
						if(playingVoice!=null && playingVoice.equals(ps)){
							stopPlaying();
						}
						else{
							adapter.setPlayingVoice(ps);
							new PlayVoiceTask().execute(path);
						}
					}
					else{
						makeTextShort("录音文件不存在");
					}
				}else {
					FloatToast.showShort(R.string.tip_record_downloading);
				}
			}else if (type == 100) {
				String fn = (String)msgIfo.mObjs.get(5);
				final String fp = (String)msgIfo.mObjs.get(2);
				if (fn != null && fn.startsWith("红包")) {
					// Handles the claim result. opt 1 with a map means a reply arrived. N is
					// parsed as an integer: 0 or more opens the success screen with N and C, and a
					// negative value shows C as a toast. Any other result shows a failure toast.
					AbsCallback callBack = new AbsCallback() {
						@SuppressWarnings("unchecked")
						protected void onResult(int opt, Object obj) {
							if ((1 == opt) && (null != obj)) {
								Map<String, String> rs = (HashMap<String, String>)obj;
								String num = rs.get("N");
								String content = rs.get("C");
								int i = Integer.parseInt(num);
								if (0 <= i) {
									Intent it = new Intent(RtxGroupActivity.this, RedEnvelopeGetSuccActivity.class);
									it.putExtra(RedEnvelopeGetSuccActivity.INTENT_MONEY, num);
									it.putExtra(RedEnvelopeGetSuccActivity.INTENT_HELLO, content);
									RtxGroupActivity.this.startActivity(it);
								} else {
									FloatToast.showMid(content);
								}
							} else {
								FloatToast.showMid("抢红包失败~ ");
							}
						}
					};
					GetRedEnvelopeLogic lg = new GetRedEnvelopeLogic();
					lg.get(selfInfo.id, fp, callBack, 1, -1);
				}
			}else if(type==3){
				// A foreign file without the "-d" suffix is only logged here. Every file message
				// goes on to the preview screen with the suffix removed.
				String ps = (String) msgIfo.mObjs.get(5);
				if(ps.endsWith("-d") || msg.isSelfInfo()){}else
					Log.i("file click:", ps);
				ps = ps.replace("-d", "");
				
				String strMd5 = (String) msgIfo.mObjs.get(6);
				String fnAuthor = (String) msgIfo.mObjs.get(7);
				String strFnCt = (String) msgIfo.mObjs.get(8);
				String strFnMt = (String) msgIfo.mObjs.get(9);
				String strFnSz = (String) msgIfo.mObjs.get(10);
				String strFnFormat = (String) msgIfo.mObjs.get(11);
				String strFnHost = (String) msgIfo.mObjs.get(12);
				String strFp = (String) msgIfo.mObjs.get(2);
				Log.i("[ChatBaseAdapter.OnClickCallBack]:onMsgClick  ", "打开下载页面！");
				Intent it = new Intent(RtxGroupActivity.this, RtxFilePreviewActivity.class);
				it.putExtra("GroupInfo", target);
				it.putExtra("name", getString(R.string.label_chat));
				it.putExtra("fileName", ps);
				it.putExtra("fileMd5", strMd5);
				it.putExtra("fileAuthor", fnAuthor);
				it.putExtra("fileCt", strFnCt);
				it.putExtra("fileMt", strFnMt);
				it.putExtra("fileSz", strFnSz);
				it.putExtra("fileFormat", strFnFormat);
				it.putExtra("fileHost", strFnHost);
				it.putExtra("fileFp", strFp);
				// The message is stored under its MD5 so the preview screen can find it by the
				// fileMd5 extra.
				DataApplication.downloadFileList.put(strMd5, msg);
				String strFileExtra = FileUtils.getExtensionName(ps.replace("-d", ""));
				// The preview copy is named by the MD5 plus the original extension under
				// FILEPREVIEW_PATH. For example, "report.pdf" with MD5 "abc" becomes "abc.pdf". If
				// that file exists the screen opens it, otherwise it downloads it.
				String path = FileUtils.SDCardRoot+ProtocolConst.FILEPREVIEW_PATH+File.separator+strMd5+"."+strFileExtra;
				File file = new File(path);
				if(file.exists())
					it.putExtra("fileState", "open");//不需要下载，直接打开
				else
					it.putExtra("fileState", "download");//点击下载
				
				// The receive listener is removed before the preview opens, and onResume adds it
				// again on return.
				NetService.con.removeReceiveInfoListener(RtxGroupActivity.this);
				startActivity(it);
			}
		}
		
		// Stores the tapped message and core entry as tags on chatList. onCreateContextMenu and
		// onContextItemSelected read them back from there.
		@Override
		public void onMsgLongClick(MessageInfo m, MsgCoreInfo msg) {
			chatList.setTag(R.id.tag_on_click_coreinfo, msg);
			chatList.setTag(R.id.tag_on_click_msginfo, m);
			chatList.showContextMenu();
		}
	};
	
	/**
	 * Runs startPlaying off the UI thread. onPostExecute runs on the UI thread and shows a toast
	 * when playback could not start.
	 */
	private class PlayVoiceTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... filenames) {
			return startPlaying(filenames[0]);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				makeTextShort(getString(R.string.toast_play_voice_failed));
			}
		}

	}
	
	/**
	 * Offers "save as" when a core entry was stored with the message, and "copy" when only a
	 * message was stored. The tags are not cleared afterwards, so they keep the last long-clicked
	 * item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MessageInfo m = (MessageInfo) chatList.getTag(R.id.tag_on_click_msginfo);
		MsgCoreInfo c = (MsgCoreInfo) chatList.getTag(R.id.tag_on_click_coreinfo);
		if (c != null && m != null) {
			menu.add(0, R.string.menu_saveas, 0, R.string.menu_saveas);
		}else if(m!=null){
			menu.add(0, R.string.menu_copy, 0, R.string.menu_copy);
		}
	}

	/**
	 * Copy takes the printable text built from the parsed core entries and falls back to the raw
	 * body when that text is null. Save as works only on picture entries, kind 1.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MessageInfo m = (MessageInfo) chatList.getTag(R.id.tag_on_click_msginfo);
		MsgCoreInfo c = (MsgCoreInfo) chatList.getTag(R.id.tag_on_click_coreinfo);
		switch (item.getItemId()) {
		case R.string.menu_copy:
			if (m != null) {
				String msg = MsgParseLogic.toPrintString(m.getCoreInfo());
				if(msg == null){
					msg = m.getMsg();
				}
				ClipboardUtil.copy(msg, this);
			}
			break;
		case R.string.menu_saveas:
			if (c != null) {
				int type = (Integer) c.mObjs.get(0);
				// The save toast appears only when SaveImgInMsgLogic reports success.
				if (1 == type) {
					SaveImgInMsgLogic s = new SaveImgInMsgLogic(m, c);
					if(s.save("YOUXIN_MEDIA")){
						makeTextShort("图片已保存至sd卡/YOUXIN_MEDIA下");
					}
				}
			}
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}
	
	/**
	 * The first chain reacts to resultCode alone, for any request. 308 and 309 record cmd, 914
	 * closes the screen, 2014 uploads an edited picture, and 912 closes the screen and passes data
	 * back. After that, RESULT_OK results are handled by request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 308 and 309 from a child screen set the same codes processMessage records, so either
		// path leads to the same setResult on close.
		if (resultCode == 308) {
			cmd = 308;
		} else if(resultCode == 914){
			this.finish();
		}else if (resultCode == 309) {
			cmd = 309;
		}else if(resultCode==2014){
			// Reads the picture path under "pic", the same key handed to ChangePicture below. If
			// the file exists, a picture message is shown and then uploaded.
			String picpath = data.getStringExtra("pic");
			File f = new File(picpath);
			if(f.exists()){
				MessageInfo newMsg = addSelfPicture();
				new UploadFilesTask(newMsg).execute(picpath,
						SendPicturePath);
			}else{
				FloatToast.showShort(R.string.toast_upload_img_failed);
			}
		}else if (resultCode == 912) {
			// 912 passes the child's data on and returns at once, so the request-code switch below
			// is skipped.
			cmd = resultCode;
			this.finish(cmd,data);
			return;
		}
		
		// Request 0 is used for the gallery pick, the card screens and ChangePicture, so this
		// branch also runs for those results when they return RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				//返回结果可能是拍摄的照片，也可能是选择的相册图片，不过图片有可能不存在
			case 0:
				if (data != null) {
					try {
						Uri originalUri = data.getData();
						
						// Resolves the content URI to a file path through its DATA column. A
						// missing row or column throws, and the catch below absorbs it.
						String file = getRealPathFromURI(originalUri);
						if (file != null) {
							// Makes a copy for sending. The image is scaled to fit the screen by
							// matrixImage and saved as JPEG at quality 50 under dirPath with a
							// fresh name. The bitmap is then recycled and ChangePicture opens on
							// the copy.
							send_face = "msg_p2g_" + System.currentTimeMillis() + "_" + md5.getMD5Name(target.id) + ".jpeg";
							Bitmap bm = matrixImage(file);
							if (bm != null) {
								FileUtils.saveBitmapToJpg(bm,
										FileUtils.SDCardRoot + dirPath+ File.separator + send_face,50);
								if (bm != null && !bm.isRecycled()) {
									bm.recycle();
								}
								Intent it = new Intent(this, ChangePicture.class);
								it.putExtra("pic", FileUtils.SDCardRoot+ dirPath + File.separator + send_face);
								startActivityForResult(it, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				try {
					// The camera wrote to send_face under dirPath, both set when the capture
					// started. The file's existence is the only check that the capture succeeded.
					if (FileUtils.isFileExist(send_face, dirPath)) {
						Intent it = new Intent(this, ChangePicture.class);
						it.putExtra("pic", FileUtils.SDCardRoot + dirPath+ File.separator + send_face);
						startActivityForResult(it, 0);
					} else {
						FloatToast.showShort(R.string.toast_has_not_sdcard_to_save_photo);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					LocationInfo li = null;
					if (data != null) {
						li = (LocationInfo) data.getSerializableExtra("LocationInfo");
					}
					if (li != null) {
						// The address and coordinates are sent first as a normal text message. If
						// a map image exists under LOCATION_PATH, it is renamed to a unique name
						// and sent as a picture.
						String cd = "我的当前位置:"+ li.getAddress() + "\n纬度:" + li.getLa() + "\n经度:" + li.getLo() + "\n";
						chat_input.setText(cd);
						addSelfMessage(false);
						// dirPath stays at LOCATION_PATH after this branch, until createDir or
						// another branch sets it again.
						send_face = "locationmap.jpeg";
						dirPath = ProtocolConst.LOCATION_PATH;
						if (FileUtils.isFileExist(send_face, dirPath)) {
							File file = new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face);
							send_face = "msg_p2g_" + System.currentTimeMillis()
									+ "_" + md5.getMD5Name(target.id)
									+ ".jpeg";
							File file2 = new File(FileUtils.SDCardRoot
									+ dirPath + File.separator + send_face);
							// Renaming gives each map picture its own name, so a later location
							// does not overwrite the file still being uploaded.
							file.renameTo(file2);
							MessageInfo newMsg = addSelfPicture();
							new UploadFilesTask(newMsg).execute(
									FileUtils.SDCardRoot + dirPath
											+ File.separator + send_face,
									SendPicturePath);
						} else {
							FloatToast.showShort(R.string.toast_upload_img_failed);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					// Request 4 expects the drawing saved as paint.jpg under PAINT_PATH. It
					// renames it uniquely and sends it like a map picture.
					send_face = "paint.jpg";
					dirPath = ProtocolConst.PAINT_PATH;
					if (FileUtils.isFileExist(send_face, dirPath)) {
						File file = new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face);
						send_face = "msg_p2g_" + System.currentTimeMillis()
								+ "_" + md5.getMD5Name(target.id)
								+ ".jpeg";
						File file2 = new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face);
						file.renameTo(file2);
						MessageInfo newMsg = addSelfPicture();
						new UploadFilesTask(newMsg).execute(
								FileUtils.SDCardRoot + dirPath	+ File.separator + send_face,
								SendPicturePath);
					} else {
						FloatToast.showShort(R.string.toast_upload_img_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Hold-to-talk. A press starts a new recording and its popup. Moving shows send or cancel
	 * depending on whether the finger is over voiceBar. Lifting stops the recording and sends it
	 * only if the finger is still over voiceBar. It returns false so the button still gets the
	 * events.
	 */
	public class ButtonListener implements OnTouchListener {

		private Recorder recorder;
		private long startTime, endTime;
		
		public ButtonListener(Recorder recorder) {
			this.recorder = recorder;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button btn = (Button) v;
			// Lifting always hides the popup, restores the screen timeout and the label, and stops
			// the sound view, even when the 60-second limit already ended the recording.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				unLockScreenTimeOut();
				dismisVoiceView();
				btn.setText(R.string.voice_speak);
				// When the 60-second limit already stopped the recorder, this branch is skipped
				// and the record_time set there is kept.
				if(!isVoiceFullSecons){
					isVoiceFullSecons=true;
					recorder.onRecord(false);
					endTime = System.currentTimeMillis();
					// Whole seconds, truncated. A 4.7-second hold gives "4".
					record_time = (int) ((endTime - startTime)/1000)+"";
				}
				RcdSoundView rcsound = (RcdSoundView) (speaklayout.findViewById(R.id.speak_sound_view));
				rcsound.stop();
				
				// The release point is tested in raw screen coordinates against voiceBar's visible
				// area on screen, so a finger dragged off the bar cancels the send.
				Rect r = new Rect();
				voiceBar.getGlobalVisibleRect(r);
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				// 手指在语音栏内抬起才发送
				if (r.contains(x, y)) {
					// The message is shown with an uploading mark first. The file the recorder
					// wrote is then uploaded, and its packet is sent only after the upload
					// succeeds.
					MessageInfo newMsg = addSelfVoice();
					new UploadFilesTask(newMsg).execute(recorder.getmFileName(), SendVoicePath);
				}

			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Keeps the screen on during recording. Every path that ends a recording calls
				// unLockScreenTimeOut.
				lockScreenTimeOut();
				btn.setText(R.string.voice_send);
				// Each recording gets a unique name from the current milliseconds and the MD5 name
				// of the group id. That name is also the file name sent to the upload server.
				record_name = "msg_p2g_" + System.currentTimeMillis() + "_" + md5.getMD5Name(target.id) + ".amr";
				recorder.setFile(record_name);
				try {
					recorder.onRecord(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startTime = System.currentTimeMillis();
				btn.setText(R.string.voice_send);
				TextView tips1 = (TextView) (speaklayout.findViewById(R.id.speak_tip));
				tips1.setText(R.string.voice_to_cancel);
				RcdSoundView rcsound = (RcdSoundView) (speaklayout.findViewById(R.id.speak_sound_view));
				rcsound.setRecorder(recorder);
				rcsound.start();
				// The timer label is looked up once and cached. The first tick, posted below,
				// rewrites it straight away.
				if (recordTimeText == null) {
					recordTimeText = (TextView) speaklayout.findViewById(R.id.speak_time_text);
					recordTimeText.setText("0''/60''");
				}
				// Cleared before the runnable is posted, because timeTextRunnable stops ticking as
				// soon as this flag is true.
				isVoiceFullSecons = false;
				recordTimeText.post(timeTextRunnable);
				showVoiceView();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				
				Rect r = new Rect();
				voiceBar.getGlobalVisibleRect(r);
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				boolean isIn = r.contains(x, y);
				btn.setText(isIn ? R.string.voice_send: R.string.voice_cancel);
				TextView tips = (TextView) (speaklayout.findViewById(R.id.speak_tip));
				tips.setText(isIn ? R.string.voice_to_cancel : R.string.voice_cancel);
			}
			return false;
		}

		/**
		 * Each tick shows the elapsed whole seconds and schedules itself again after 1000 ms while
		 * recording goes on. At 60 seconds it shows the full mark, records the length, stops the
		 * recorder and the sound view, and stops scheduling.
		 */
		private Runnable timeTextRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(!isVoiceFullSecons){
					int timeInt = (int) ((System.currentTimeMillis() - startTime)/1000);
					// The limit is reached at 60 elapsed seconds. The popup stays up and the send
					// waits until the finger lifts.
					if(timeInt>=60){
						recordTimeText.setText("60''/60''");
						isVoiceFullSecons=true;
						record_time = timeInt+"";
						recorder.onRecord(false);
						RcdSoundView rcsound = (RcdSoundView) (speaklayout.findViewById(R.id.speak_sound_view));
						rcsound.stop();
					}
					else{
						recordTimeText.setText(timeInt+"''/60''");
						recordTimeText.postDelayed(this, 1000);
					}
				}
			}
		};
	}
	
	private class GuidePageChangeListener implements OnPageChangeListener {
		
		public void onPageScrollStateChanged(int arg0) {
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		/**
		 * Marks the dot of the selected page and clears all the others, so exactly one dot is
		 * highlighted.
		 */
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.sharp_circle_p);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.sharp_circle_n);
				}
			}
		}
	}
	
	/**
	 * Plays the given file on one MediaPlayer that is reused. A new player is created only after
	 * stopPlaying has released the old one, and otherwise the player is reset before the new
	 * source is set. On failure the playing mark is cleared, a refresh is posted to the list, and
	 * it returns false. It is synchronized with stopPlaying because it runs on a background
	 * thread.
	 */
	public synchronized boolean startPlaying(String fname) {
		FileInputStream finputstream = null;
		try {
			if (mp == null) {
				mp = new MediaPlayer();
				mp.setOnCompletionListener(new CompletionListener());
			} else {
				mp.reset();
			}
			File file = new File(fname);
			finputstream = new FileInputStream(file);
			// The source is set from the stream's file descriptor. The stream is closed in finally
			// once prepare and start have run.
			mp.setDataSource(finputstream.getFD());
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			adapter.setPlayingVoice(null);
			// This runs on the AsyncTask thread, so the adapter refresh is posted to the list's UI
			// thread.
			chatList.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
			return false;
		}finally{
			if(finputstream!=null){
				try {
					finputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Clears the playing mark, stops the player if needed, then releases it and drops the
	 * reference. This runs from a repeated tap and from onPause.
	 */
	public synchronized void stopPlaying() {
		adapter.setPlayingVoice(null);
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * When a voice ends, the playing mark is cleared and the player is reset so the next
	 * startPlaying can set a new source.
	 */
	private class CompletionListener implements OnCompletionListener {
		
		@Override
		public void onCompletion(MediaPlayer mpp) {
			adapter.setPlayingVoice(null);
			mpp.reset();
		}
	}
	
	/**
	 * The popup is a square whose side is the smaller of half the screen width and half the
	 * height. A 1080 by 1920 screen gives 540. The size is fixed when the popup is first created.
	 */
	public void showVoiceView(){
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels/2;
		int h = dm.heightPixels/2;
		if(w>h)
			w=h;
		if(pw == null){
			pw = new PopupWindow(speaklayout,w,w);
			pw.showAtLocation(chatList, Gravity.CENTER, 0, 0);
		}
		else if(!pw.isShowing()){
			pw.showAtLocation(chatList, Gravity.CENTER, 0, 0);
		}
	}
	
	public void dismisVoiceView(){
		if(pw != null){
			if(pw.isShowing()){
				pw.dismiss();
			}
		}
	}
	
	/**
	 * Points dirPath at the per-user folder ".YOUXIN/<user id>" and creates it if missing. openImg
	 * looks up the user's own pictures in the same folder.
	 */
	private void createDir() {
		dirPath = ".YOUXIN" + File.separator + selfInfo.getId();
		if (!FileUtils.isDirExist(dirPath))
			FileUtils.createSDDirs(dirPath);
	}

	/**
	 * Asks the system crop activity for a 320 by 320 crop returned as data, under request code 2.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Queries the DATA column for the content URI and returns the first row's path. The cursor is
	 * closed in finally even when reading throws.
	 */
	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			ContentResolver cr = this.getContentResolver();
			cursor = cr.query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Returns null when the file is missing. Otherwise it loads the image bounded by the screen's
	 * pixel size so large photos are read smaller.
	 */
	private Bitmap matrixImage(String f) {
		File file = new File(f);
		if (!file.exists())
			return null;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bitmap bm = ImageDispose.readBitMap(f, dm.widthPixels, dm.heightPixels);
		return bm;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	/**
	 * Shows the voice button when the trimmed text is empty and the send button otherwise. Above
	 * 400 characters it restores the text saved in beforeTextChanged. At or below it shows the
	 * characters left, so 390 shows "10".
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private String lastMsg;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String msg = chat_input.getText().toString().trim();
			final int len = msg.length();
			if (len > 0) {
				voiButton.setVisibility(View.GONE);
				send_layout.setVisibility(View.VISIBLE);
			} else {
				voiButton.setVisibility(View.VISIBLE);
				send_layout.setVisibility(View.GONE);
			}
			
			try {
				// Putting back the previous text with TextAsStaticGif undoes the edit that went
				// past the limit and renders emotion tags again.
				if (len > 400) {
					ChatEmotion.TextAsStaticGif(chat_input, lastMsg);
				} else {
					textCountView.setText(String.valueOf(400 - len));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
		// Captures the trimmed text before each change, so onTextChanged has something to restore.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastMsg = chat_input.getText().toString().trim();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Same length guard and counter as textWatcher, for the SMS input. It does not switch any
	 * buttons.
	 */
	private TextWatcher smsWatcher = new TextWatcher() {
		private String lastMsg;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String msg = msm_input.getText().toString().trim();
			final int len = msg.length();
			
			try {
				if (len > 400) {
					ChatEmotion.TextAsStaticGif(msm_input, lastMsg);
				} else {
					msm_input_count.setText(String.valueOf(400 - len));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastMsg = msm_input.getText().toString().trim();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Inserts an emotion tag for the tapped id at the cursor, or appends it when there is no
	 * cursor inside the text. It then re-renders the whole input with TextAsStaticGif and puts the
	 * cursor after the tag.
	 */
	class gridClickListener implements OnItemClickListener {
		
		String[] con;
		
		public gridClickListener(String[] chat) {
			this.con = chat;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String ids = con[position];
			int index = chat_input.getSelectionStart();
			// The tag plus a trailing space is 14 characters for a one-digit id such as "5".
			// addSelfMessage later finds this exact form when it builds IDX segments.
			String text = "<img src='" + ids + "'>" + " ";
			Editable edit = chat_input.getEditableText();
			// The insert is refused when it would take the input past 400 characters, the same
			// limit the watchers and the send check use.
			if (text.length() + edit.length() > 400)
				return;
			// A cursor at the end or missing both count as append, and both paths leave index at
			// the end of the inserted text.
			if (index < 0 || index >= edit.length()) {
				edit.append(text);
				index = edit.length();
			} else {
				edit.insert(index, text);
				index += text.length();
			}
			try {
				final String msg = chat_input.getText().toString();
				ChatEmotion.TextAsStaticGif(chat_input, msg);
				// Re-rendering may change the text length, so the cursor index is clamped to the
				// end before it is set.
				if (index < 0 || index >= edit.length()) {
					index = edit.length();
				}
				chat_input.setSelection(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Back closes the emotion panel first, then the attachment grid, and closes the screen with
	 * cmd only when neither is open. It returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (panelLayout.getVisibility() == View.VISIBLE) {
				panelLayout.setVisibility(View.GONE);
			}else if(choiseLayout.getVisibility() == View.VISIBLE){
				choiseLayout.setVisibility(View.GONE);
			}
			else {
				finish(cmd,null);
			}
		}
		return false;
	}
	
	// 语音的上传路径
	private static String SendVoicePath = "http://" + ProtocolConst.HOST2 + ":7000/voice/up";
	// 图片的上传路径
	private static String SendPicturePath = "http://" + ProtocolConst.HOST2 + ":7000/picture/up";
	// 图片的下载路径
	private static String SendPictureLoad = "http://" + ProtocolConst.HOST2 + ":7000/picture/down?md5=";
	
	/**
	 * Uploads one file to the given URL on a background thread, then runs on the UI thread. It
	 * removes the uploading mark keyed by the message body in every outcome. It sends the voice or
	 * picture packet on success, and on failure shows a toast and posts the message to
	 * AdapterHandler to be updated.
	 */
	public class UploadFilesTask extends AsyncTask<String, Integer, String> {
		private MessageInfo msgInfo;
		public UploadFilesTask(MessageInfo m) {
			msgInfo = m;
		}

		/**
		 * Returns the result of HttpUploader.post. Any exception during the upload counts as
		 * failure.
		 */
		public boolean uploadFile(File voiceFile, String target) {
			boolean isSuc = true;
			try {
				// The file name, already unique, is sent both as the md5 query parameter and as a
				// form field.
				String requestUrl = target + "?md5=" + voiceFile.getName();
				Map<String, String> params = new HashMap<String, String>();
				params.put("md5", voiceFile.getName());
				FormFile formfile = new FormFile(voiceFile.getName(), voiceFile,
						"md5", "application/octet-stream");
				isSuc = HttpUploader.post(requestUrl, params, formfile);
			} catch (Exception e) {
				e.printStackTrace();
				isSuc = false;
			}
			return isSuc;
		}

		/**
		 * filenames[0] is the local path and filenames[1] is the upload URL. The URL is compared
		 * against the two upload paths to pick the result.
		 */
		@Override
		protected String doInBackground(String... filenames) {
			File file = new File(filenames[0]);
			// Returns "1" for a voice upload and "2" for a picture upload. It returns "0" when the
			// file is missing, the upload fails, or the path is neither of the two.
			if (file.exists() && uploadFile(file, filenames[1])) {
				if (filenames[1].equals(SendVoicePath)) {
					return "1";
				} else if (filenames[1].equals(SendPicturePath)) {
					return "2";
				}
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			// Removed before the result is checked, so a failed upload no longer shows as
			// uploading.
			adapter.removeUploadingFile(msgInfo.getMsg());
			if ("1".equals(result)) {
				sendVoiceMsg(msgInfo);
			} else if ("2".equals(result)) {
				sendPicMsg(msgInfo);
			} else {
				makeTextShort("发送失败");
				// A failed upload is handed to AdapterHandler the same way as a receipt timeout,
				// which updates the row and its history record.
				Message m = handler.obtainMessage();
				m.obj = msgInfo;
				handler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Stops shake detection and message delivery, releases the recorder and stops any voice
	 * playback while the screen is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(sensorManager!=null)
			sensorManager.unregisterListener(listener);
		NetService.con.removeReceiveInfoListener(this);
		recoder.release();
		stopPlaying();
	}
	
	/**
	 * Pauses GIF animation once the screen is hidden. onResume turns it back on.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GifDrawable.Stop=true;
	}
	
	/**
	 * Counts a shake when any axis reads over 18, in the accelerometer's m/s² units. It reacts
	 * only when chat_input has text and no shake dialog is up, and then vibrates for 200 ms and
	 * shows the clear dialog.
	 */
	private SensorEventListener listener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			int medumValue = 18;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue)
			{
				if(!hasShaked && !chat_input.getText().toString().equals("") && !hasShaked)
				{
					vibrator.vibrate(200);
					showDialog();
					hasShaked=true;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * The user's own pictures are read from the per-user folder. Other pictures are read from the
	 * ImageLoader disc cache under the download URL plus the file name. The system viewer opens
	 * only if that file exists.
	 */
	public void openImg(String filename,boolean isSelf){
		String key = null;
		if(isSelf)
			key = FileUtils.SDCardRoot+".YOUXIN"+File.separator+DataApplication.self.getId()+File.separator+filename;
		else
			key = SendPictureLoad + filename;
		File file = null;
		if(isSelf)
			file = new File(key);
		else
			file = ImageLoader.getInstance().getDiscCache().get(key);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			startActivity(intent);
		}
	}

	/**
	 * Sends the packet for a picture whose upload succeeded, with subtype 0. The message was
	 * already shown and saved by addSelfPicture. It enters sendMsgs only now, so receipt timing
	 * starts after the upload.
	 */
	public void sendPicMsg(MessageInfo msg){
		UserInfo info = DataApplication.self;
		DataPacket packet = new DataPacket((byte) 44, (byte) 100, info.getId(), receiveID);
		packet.setRandomNum(msg.getRandomNum());
		packet.setName(info.getName());
		packet.setSubField(msg.getMsg());
		packet.setAccType(target.isTemp() ? (byte) 19
					: (byte) 18);
		packet.setSubType((byte)0);
		// Added just before the packet is queued, so a fast receipt finds its entry.
		sendMsgs.add(msg);
		NetService.messageWorker.addPacket(new SendDataPacket(packet));
	}

	/**
	 * Same as sendPicMsg, with subtype 1 for voice.
	 */
	public void sendVoiceMsg(MessageInfo msg){
		UserInfo info = DataApplication.self;
		DataPacket packet = new DataPacket((byte) 44, (byte) 100, info.getId(), receiveID);
		packet.setRandomNum(msg.getRandomNum());
		packet.setName(info.getName());
		packet.setSubField(msg.getMsg());
		packet.setSubType((byte)1);
		packet.setAccType(target.isTemp() ? (byte) 19
					: (byte) 18);
		sendMsgs.add(msg);
		NetService.messageWorker.addPacket(new SendDataPacket(packet));
	}
	
	/**
	 * Builds the voice body from record_name and record_time, with empty SZ, FORMAT and HOST. For
	 * example, FN is the .amr name and TL is "4". It shows the message with an uploading mark,
	 * saves it and updates the near list. The packet follows only after the upload succeeds.
	 */
	public MessageInfo addSelfVoice() {
		String msg = 
					"<T=\"4\" FN=\"" + record_name + "\" SZ=\"" + 
					"\" FORMAT=\"" + "" + "\" TL=\"" + record_time + 
					"\" HOST=\"" + "" + "\"/>";
		
		UserInfo info = DataApplication.self;
		MessageInfo messageInfo = new MessageInfo(
				info.getId(),
				info.getName(),
				receiveID,
				target.getName(),
				msg,
				getTime(),
				info.getId(), true,
				(byte)1);
		messageInfo.setMsgType(target.getType());
		messageInfo.setSelfInfo(true);
		messageInfo.setUin(receiveID);
		messageInfo.setSendHeadid(selfInfo.getHeadID());
		messageInfo.setRandomNum(CommonUtil.createRandom());
		adapter.addItem(-1, messageInfo);
		// The mark is keyed by the body string, so UploadFilesTask removes it with the same body.
		adapter.addUploadingFile(msg);
		chat_input.setText("");
		adapter.notifyDataSetChanged();
		ScrollBottom();
		NetService.messageSaver.addPacket(messageInfo);
		addMsgToNear(messageInfo);
		return messageInfo;
	}
	
	/**
	 * Same flow as addSelfVoice for a picture. The body is a type 1 tag naming send_face, and the
	 * subtype is 0.
	 */
	public MessageInfo addSelfPicture() {
		String FP = "<T=\"1\" ST=\"\" FP=\"" + send_face + "\"/>";
		String msg = FP;
		UserInfo info = DataApplication.self;
		MessageInfo messageInfo = new MessageInfo(
				info.getId(),
				info.getName(),
				receiveID,
				target.getName(),
				msg,
				getTime(),
				info.getId(), true,
				(byte)0);
		messageInfo.setMsgType(target.getType());
		messageInfo.setSelfInfo(true);
		messageInfo.setUin(receiveID);
		messageInfo.setSendHeadid(selfInfo.getHeadID());
		messageInfo.setRandomNum(CommonUtil.createRandom());
		adapter.addItem(-1, messageInfo);
		adapter.addUploadingFile(msg);
		chat_input.setText("");
		adapter.notifyDataSetChanged();
		ScrollBottom();
		NetService.messageSaver.addPacket(messageInfo);
		addMsgToNear(messageInfo);
		return messageInfo;
	}
	
	
	/**
	 * Opens a confirmation for resending msgInfo and does nothing while the message is marked as
	 * sending. Only subtypes 0, -128 and 1 are offered. A picture or voice resend uploads the file
	 * again as a new message. Text is cloned with a new random number and time and sent again.
	 * Each path then removes the old message from the list, from sendMsgs and from history.
	 */
	private void resend(){
		if(msgInfo!=null && msgInfo.isIssend())
			return ;//正在发送的不能进行再次发送操作
		// The check also skips the resend when the dialog is already showing.
		if ((msgInfo != null && (msgInfo.getSubType() == 0
				|| msgInfo.getSubType() == -128
				|| msgInfo.getSubType() == (byte) 0 || msgInfo.getSubType() == (byte) 1))
					&& (mResendDialog == null || !mResendDialog.isShowing())) {

			// The dialog is built once. Its button reads the msgInfo field at the moment it is
			// pressed, so the same dialog serves every later resend.
			if (mResendDialog == null) {
				mResendDialog = new DialogTwoButton(this,
						R.string.dialog_title_resend,
						R.string.dialog_content_resend) {

					@Override
					protected void OnRightBtnClick() {
						dismiss();
					}

					@Override
					protected void OnLeftBtnClick() {
						dismiss();
						try {
							boolean isRichMsg = false;
							String msgBody = msgInfo.getMsg();
							// Splits the body into segments at "/>". A segment starting with the
							// type 1 tag marks a picture message, and if its FP attribute cannot
							// be found the resend stops.
							String[] sp = msgBody.split("/>");
							for (String s : sp) {
								String s1 = s.trim();
								if (s1.startsWith("<T=\"1\"")) {
									isRichMsg = true;
									int ns = s1.indexOf("FP=\"", 1);
									int es = s1.indexOf("\"", ns + 4);
									if (ns != -1 && es != -1) {
										s1.substring(ns + 4, es);
									} else {
										return;
									}
								}
							}

							// Picture resend. The file name is read from index 2 of the first core
							// entry. It is looked for in the per-user folder, then in the location
							// folder, then in the paint folder. If none holds it, a toast is shown
							// and nothing is resent.
							if(isRichMsg&&msgInfo.getSubType()==(byte) 0){
								MessageInfo newMsg;
								MsgCoreInfo core = msgInfo.getCoreInfo().get(0);
								send_face = (String) core.mObjs.get(2);
								
								// dirPath is set here so that the upload path below and any later
								// picture use the folder where the file was found.
								dirPath = ".YOUXIN" + File.separator + selfInfo.getId();
								if (FileUtils.isFileExist(send_face, dirPath)) {}
								else if(FileUtils.isFileExist(send_face,ProtocolConst.LOCATION_PATH))
									dirPath = ProtocolConst.LOCATION_PATH;
								else if(FileUtils.isFileExist(send_face, ProtocolConst.PAINT_PATH))
									dirPath = ProtocolConst.PAINT_PATH;
								else{
									FloatToast.showShort(R.string.toast_upload_img_failed);
									return;
								}
								newMsg = addSelfPicture();
								new UploadFilesTask(newMsg).execute(FileUtils.SDCardRoot + dirPath	+ File.separator + send_face,SendPicturePath);
								// The old message is removed only after the new one has been added
								// and its upload started.
								adapter.removeMessageItem(msgInfo);
								adapter.notifyDataSetChanged();
								sendMsgs.remove(msgInfo);
								DatabaseManager.getInstance().deleteHistory(msgInfo);
							}
							else if(msgInfo.getSubType()==(byte) 1){
								// Voice resend. The file name and length come from the message's
								// first core entry. The path is rebuilt under VOICE_PATH, and the
								// recording is uploaded again as a new message.
								String record_name = null;
								try {
									// The voice body's TL and FN come from its parsed core entry. TL
									// becomes record_time and FN the file name under the voice
									// folder. If the body has no entry, the name stays null.
									MsgCoreInfo core = msgInfo.getCoreInfo().get(0);
									record_time = (String) core.mObjs.get(MsgCoreInfo.ID_TL);
									record_name = (String) core.mObjs.get(MsgCoreInfo.ID_FN);
									RtxGroupActivity.this.record_name = record_name;
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Builds the full local path for upload from the name just read.
								record_name = FileUtils.SDCardRoot
										+ ProtocolConst.VOICE_PATH + File.separator
										+ record_name;
								MessageInfo newMsg = addSelfVoice();
								new UploadFilesTask(newMsg).execute(record_name, SendVoicePath);
								adapter.removeMessageItem(msgInfo);
								adapter.notifyDataSetChanged();
								sendMsgs.remove(msgInfo);
								DatabaseManager.getInstance().deleteHistory(msgInfo);
							}
							else{
								// Text resend. The clone gets a new random number and a new time,
								// so its receipt and timeout are tracked apart from the old
								// message.
								DataPacket packet = new DataPacket((byte) 44, (byte) 100, selfInfo.getId(), receiveID);
								try {
									MessageInfo newMsgInfo = msgInfo.clone();
									newMsgInfo.setRandomNum(CommonUtil.createRandom());
									packet.setRandomNum(newMsgInfo.getRandomNum());
									packet.setName(selfInfo.getName());
									packet.setAccType(target.isTemp() ? (byte) 19 : (byte) 18);
									packet.setSubField(newMsgInfo.getMsg());
									packet.setSubType(newMsgInfo.getSubType());
									// Marked as sending, so resend ignores it until its state
									// changes.
									newMsgInfo.setIssend(true);
									newMsgInfo.setTime(getTime());
									sendMsgs.add(newMsgInfo);
									NetService.messageWorker.addPacket(new SendDataPacket(packet));
									adapter.addItem(-1, newMsgInfo);
									adapter.removeMessageItem(msgInfo);
									adapter.notifyDataSetChanged();
									NetService.messageSaver.addPacket(newMsgInfo);
									sendMsgs.remove(msgInfo);
									DatabaseManager.getInstance().deleteHistory(msgInfo);
									addMsgToNear(newMsgInfo);
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}
			
			mResendDialog.setBtnsText(R.string.ok, R.string.cancel);
			mResendDialog.show();
		}
	}

	/**
	 * Every 5 seconds it looks for pending messages older than 5000 ms, measured by their time
	 * against getTime(). Each one found is handed to AdapterHandler and removed from the list. For
	 * example, a message sent at 10:00:00 and checked at 10:00:06 is 6000 ms old and is reported.
	 */
	private class ReceiptTimerTask extends TimerTask {

		@Override
		public void run() {
			// finish(int, Intent) clears isRunTimer, so the timer cancels itself on its next tick,
			// which comes within 5 s; onDestroy cancels it at once.
			if (isRunTimer) {
				synchronized (sendMsgs) {

					// Walking from the end lets remove(i) run without shifting the items not yet
					// checked.
					for (int i = sendMsgs.size() - 1; i >= 0; i--) {
						if (CommonUtil.getTimeInMillis(getTime())
								- CommonUtil.getTimeInMillis(sendMsgs.get(i).getTime()) > 5000) {
							Message msg = handler.obtainMessage();
							msg.obj = sendMsgs.get(i);
							handler.sendMessage(msg);
							sendMsgs.remove(i);
						}
					}
				}
			} else {
				timer.cancel();
			}
		}

		/**
		 * Drops pending messages whose random number, sender id and receiver id all match the
		 * receipt.
		 */
		public void delete(MessageInfoReceipt mir) {
			synchronized (sendMsgs) {
				for (int i = 0; i < sendMsgs.size(); i++) {
					MessageInfo msgInfo = sendMsgs.get(i);
					if (msgInfo.getRandomNum() == mir.getRandomNum()
							&& msgInfo.getSendId().equals(mir.getOriginId())
							&& msgInfo.getReceiveID().equals(mir.getTargetId())) {

						sendMsgs.remove(i);
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer at once instead of waiting for its next tick to see isRunTimer.
		timer.cancel();
		ChatEmotionBitmapManager.getInstance().setAlive(false,this.toString());
		screenObserver.stopScreenStateUpdate();
	}
	
	/**
	 * Builds the offline-message request on a pool thread with the user id, this chat's id, the
	 * text type, a "B" terminal tag and the count. It then hands the request to OutlineMsgHelper
	 * with code 305. Failures are only printed.
	 */
	private void queryOutLineMsg(String num){
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("USR_REQ", CmdHelper.getSelfID());
					map.put("CHAT_OBJ", target.id);
					map.put("MSG_TYPE", "TEXT");
					map.put("TERM_T", "B");
					// Discussion ids start with "D" and are sent with object type D, and all other
					// ids with G, matching the split loadHistory makes.
					if (target.id.startsWith("D"))
						map.put("OBJ_TYPE", "D");
					else
						map.put("OBJ_TYPE", "G");
					map.put("NUM", num);
					new OutlineMsgHelper().queryForStream(305, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
}
