/*
 * Runs a one-to-one chat screen with the user passed in as "Bean". The user can send text with
 * inline emotion tags, short messages from a separate bar, held-button voice clips, gallery or
 * camera photos and a location. Outgoing media is first shown as a bubble and saved, then uploaded
 * by UploadFilesTask; only after a successful upload is the protocol packet queued through
 * NetService. Sent messages wait in sendMsgs until a receipt removes them or ReceiptTimerTask
 * times them out. The fields send_face, dirPath, record_name and record_time pass file names from
 * the picking or recording step to addSelfPicture and addSelfVoice, so they must be set before
 * those calls.
 */
package com.valvalio.youxin.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.valvalio.custom.adapter.ChatPersonAdapter;
import com.valvalio.custom.adapter.EmotionGridAdapter;
import com.valvalio.custom.adapter.PagesAdapter;
import com.valvalio.custom.adapter.PopGridAdapter;
import com.valvalio.custom.intent.ReceiveInfoListener;
import com.valvalio.data.infos.Bean;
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
import com.valvalio.youxin.tools.NetUtil;
import com.valvalio.youxin.tools.ThreadPoolUtils;
import com.valvalio.youxin.ui.ResizeLayout;
import com.valvalio.youxin.widget.DialogTwoButton;
import com.valvalio.youxin.widget.RcdSoundView;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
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
 * Implements ReceiveInfoListener so that NetService.con can deliver incoming messages and receipts
 * through receive and receiveReceipt. It is registered in onResume and removed in onPause, finish,
 * and before the people card or file preview is opened.
 */
public class RtxChatActivity extends RtxBaseActivity implements View.OnClickListener, ReceiveInfoListener {

    public static final String TAG = "chat";
    /**
     * Preference key passed to dataHelper to read the stored own id, which initSelf uses when
     * DataApplication.self is missing or has no name.
     */
    public static final String db_id = "id";

    private Button chat_send;
    private ImageButton ivPopUp, chat_keyboard, switchButton, voiButton;
    private Button chat_send_voice;
    private EditText msm_input;
    private EditText chat_input;
    private TextView textCountView;
    private LinearLayout voiceBar, msmBar;
    private ImageView[] imageViews;
    private FrameLayout panelLayout, choiseLayout;
    private LinearLayout inputBar, send_layout;
    private PullToRefreshListView chatList;
    protected MessageInfo msgInfo;
    private UserInfo target;
    private RelativeLayout ivTitleBtnLeft, history;
    private TextView ivTitleName, status;
    private ChatPersonAdapter adapter;
    private InputMethodManager inputMethodManager;
    /**
     * The order of these drawables must match the positions handled in initChoise: 0 short-message
     * bar, 1 gallery, 2 camera, 3 toast_developing message, 4 location picker.
     */
    private int[] menus = {R.drawable.chat_tool_msg_selector, R.drawable.chat_tool_photo_selector, R.drawable.chat_tool_camer_selector,
            R.drawable.chat_tool_file_selector, R.drawable.chat_tool_local_selector};
    private UserInfo selfInfo;
    /**
     * Messages that were sent but not yet confirmed. Senders add to it; receipts remove entries
     * through ReceiptTimerTask.delete; the timer passes entries older than 5000 ms to handler.
     */
    private Vector<MessageInfo> sendMsgs;
    private UserInfoDao userInfoDao;
    /**
     * Set to an AdapterHandler in onCreate, so every Message sent to it must carry a MessageInfo
     * in obj. Runnables posted with post() do not reach handleMessage, which is why onResume can
     * post getMsg through it.
     */
    private Handler handler;
    private Recorder recoder;
    private Timer timer;
    private ReceiptTimerTask task;
    private PopupWindow popupWindow;
    private MD5 md5;
    private View speaklayout;
    private TextView recordTimeText;
    private ScreenObserver screenObserver;
    private Sensor sensor;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * Latch that lets a shake open the clear dialog only once; either dialog button resets it.
     */
    private boolean hasShaked = false;
    /**
     * Last presence code (308 or 309) seen from processMessage or a child activity result; finish
     * returns it as this activity's result.
     */
    private int cmd;
    private String receiveID;
    private InputHandler mHandler = new InputHandler();
    /**
     * Cleared by finish; the next timer tick then cancels the Timer instead of scanning sendMsgs.
     */
    private boolean isRunTimer = true;
    /**
     * Name of the picture file being sent. addSelfPicture writes it into the FP attribute, so it
     * must be set before that call.
     */
    private String send_face = "";
    /**
     * Directory under the SD root that holds send_face; createDir, resend and the location and
     * paint results each reset it.
     */
    private String dirPath = "";
    /**
     * Voice file name and its length in seconds, written into the FN and TL attributes by
     * addSelfVoice.
     */
    private String record_name = "";
    private String record_time = "";
    /**
     * Offset of the next local history page. loadHistory raises it by one for every row read,
     * including rows already on screen, so pages do not repeat.
     */
    private int historyMsgLimit = 0;
    private DialogTwoButton mResendDialog, mClearDialog;
    /**
     * Ends a recording in progress when the screen turns off, undoing what ACTION_DOWN set up:
     * recorder, level view, popup, screen-timeout lock and button text.
     */
    private ScreenObserver.ScreenStateListener screenStateLis = new ScreenObserver.ScreenStateListener() {

        @Override
        public void onScreenOn() {
        }

        @Override
        public void onScreenOff() {
            // isVoiceFullSeconds is false only while a recording is running, so this branch does
            // nothing when no recording is active.
            if (!isVoiceFullSeconds) {
                if (recoder != null) {
                    recoder.onRecord(false);
                }
                RcdSoundView rcsound = (RcdSoundView) speaklayout.findViewById(R.id.speak_sound_view);
                rcsound.stop();
                dismisVoiceView();
                unLockScreenTimeOut();
                chat_send_voice.setText(R.string.voice_speak);
                // Marks the recording as ended so a later ACTION_UP does not stop the recorder a
                // second time or overwrite record_time.
                isVoiceFullSeconds = true;
            }
        }
    };

    /**
     * True whenever no recording is running. ACTION_DOWN sets it false; release, screen off and
     * the 60-second limit set it back to true.
     */
    private boolean isVoiceFullSeconds = true;
    /**
     * Watches the main input. A non-empty trimmed text swaps the voice button for the send button,
     * and the counter shows how many of the 400 allowed characters remain, so 395 characters shows
     * "5".
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private String lastMsg;

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            String msg = chat_input.getText().toString().trim();
            int len = msg.length();
            if (len > 0) {
                voiButton.setVisibility(View.GONE);
                send_layout.setVisibility(View.VISIBLE);
            } else {
                voiButton.setVisibility(View.VISIBLE);
                send_layout.setVisibility(View.GONE);
            }
            try {
                // Past 400 characters the counter is not updated; instead the text saved in
                // beforeTextChanged is handed to ChatEmotion.TextAsStaticGif together with the
                // field.
                if (len > 400) {
                    ChatEmotion.TextAsStaticGif(chat_input, lastMsg);
                } else {
                    textCountView.setText((400 - len) + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Takes a snapshot before each edit so onTextChanged has the previous text when the new
        // text is too long.
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            lastMsg = chat_input.getText().toString().trim();
        }

        public void afterTextChanged(Editable arg0) {
        }
    };

    /**
     * Same 400-character handling as textWatcher, for the short-message field, but without
     * switching any buttons.
     */
    private TextWatcher smsWatcher = new TextWatcher() {
        private String lastMsg;

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            String msg = msm_input.getText().toString().trim();

            int len = msg.length();
            try {
                if (len > 400) {
                    ChatEmotion.TextAsStaticGif(msm_input, lastMsg);
                } else {
                    msm_input_count.setText((400 - len) + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            lastMsg = msm_input.getText().toString().trim();
        }

        public void afterTextChanged(Editable arg0) {
        }
    };

    /**
     * Receives clicks from the chat adapter. The first entry of MsgCoreInfo.mObjs holds an Integer
     * part type that picks the action: 1 image, 4 voice, 100 red envelope, 3 file.
     */
    private ChatBaseAdapter.OnClickCallBack mOnClickCallback = new ChatBaseAdapter.OnClickCallBack() {
        @Override
        public void onResendClick(MessageInfo msg) {
            // resend reads the msgInfo field, so the clicked message must be stored there first.
            msgInfo = msg;
            resend();
        }

        @Override
        public void onMsgClick(MessageInfo m, MsgCoreInfo minfo) {
            msgInfo = m;

            int type = (Integer) minfo.mObjs.get(0);
            Log.i("[ChatBaseAdapter.OnClickCallBack]:onMsgClick (type = ", type + ")");

            if (type == 1) {
                String ps = (String) minfo.mObjs.get(2);
                // For images, index 2 holds the file name; openImg then picks a local or cached
                // copy depending on who sent it.
                openImg(ps, m.isSelfInfo());
            } else if (type == 4) {
                String ps = (String) minfo.mObjs.get(5);
                // Index 5 holds the voice file name, and a trailing "-d" means it has been
                // downloaded. Own clips are always local, so they play as well; for example
                // "a.amr-d" becomes VOICE_PATH/a.amr.
                if (ps.endsWith("-d") || m.isSelfInfo()) {
                    ps = ps.replace("-d", "");
                    String path = FileUtils.SDCardRoot + ProtocolConst.VOICE_PATH + File.separator + ps.replace("-d", "");
                    File file = new File(path);
                    if (file.exists()) {
                        String playingVoice = adapter.getPlayingVoice();
                        // Clicking the clip that is already playing stops it; any other clip is
                        // marked as playing and started on a background PlayVoiceTask.
                        if (playingVoice != null && playingVoice.equals(ps)) {
                            stopPlaying();
                        } else {
                            adapter.setPlayingVoice(ps);
                            new PlayVoiceTask().execute(path);
                        }
                    } else {
                        makeTextShort("录音文件不存在");
                    }
                } else
                    FloatToast.showShort(R.string.tip_record_downloading);
            } else if (type == 100) {

                // For type 100, index 5 is the name that is tested for the red-envelope prefix,
                // and index 2 is passed as the envelope id to GetRedEnvelopeLogic.get.
                String fn = (String) minfo.mObjs.get(5);
                String fp = (String) minfo.mObjs.get(2);
                if (fn != null && fn.startsWith("红包")) {

                    AbsCallback callBack = new AbsCallback() {
                        protected void onResult(int id, Object data) {
                            // Result id 1 with data means a map in which "N" is the amount and "C"
                            // the message text. A non-negative amount opens the success screen
                            // with both values; a negative one shows "C" in a toast.
                            if (1 == id && data != null) {
                                HashMap<String, String> map = (HashMap<String, String>) data;
                                String num = map.get("N");
                                String wish = map.get("C");
                                int i = Integer.parseInt(num);
                                if (i >= 0) {
                                    Intent it = new Intent(RtxChatActivity.this, RedEnvelopeGetSuccActivity.class);
                                    it.putExtra(RedEnvelopeGetSuccActivity.INTENT_MONEY, num);
                                    it.putExtra(RedEnvelopeGetSuccActivity.INTENT_HELLO, wish);
                                    RtxChatActivity.this.startActivity(it);
                                } else {
                                    FloatToast.showMid(wish);
                                }
                            } else {
                                FloatToast.showMid("抢红包失败~ ");
                            }
                        }
                    };
                    GetRedEnvelopeLogic lg = new GetRedEnvelopeLogic();
                    lg.get(selfInfo.id, fp, callBack, 1, -1);
                }
            } else if (type == 3) {
                // For files, indexes 6 to 12 hold md5, author, times, size, format and host, and
                // index 2 holds the file path. All of them go to RtxFilePreviewActivity, and the
                // message is registered in downloadFileList under its md5.
                String ps = (String) minfo.mObjs.get(5);
                if (!ps.endsWith("-d") && !m.isSelfInfo()) {
                    Log.i("file click:", ps);
                }
                ps = ps.replace("-d", "");
                String strMd5 = (String) minfo.mObjs.get(6);
                String fnAuthor = (String) minfo.mObjs.get(7);
                String strFnCt = (String) minfo.mObjs.get(8);
                String strFnMt = (String) minfo.mObjs.get(9);
                String strFnSz = (String) minfo.mObjs.get(10);
                String strFnFormat = (String) minfo.mObjs.get(11);
                String strFnHost = (String) minfo.mObjs.get(12);

                String strFp = (String) minfo.mObjs.get(2);

                Log.i("[ChatBaseAdapter.OnClickCallBack]:onMsgClick  ", "打开下载页面！");
                Intent it = new Intent(RtxChatActivity.this, RtxFilePreviewActivity.class);
                it.putExtra("INFO", target);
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
                DataApplication.downloadFileList.put(strMd5, m);

                // The cached preview is named by md5 plus the original extension, so md5 "ab" and
                // name "doc.pdf" map to FILEPREVIEW_PATH/ab.pdf; whether it exists decides between
                // "open" and "download".
                String strFileExtra = FileUtils.getExtensionName(ps.replace("-d", ""));
                String path = FileUtils.SDCardRoot + ProtocolConst.FILEPREVIEW_PATH + File.separator + strMd5 + "." + strFileExtra;
                File file = new File(path);
                if (file.exists()) {
                    it.putExtra("fileState", "open");
                } else {
                    it.putExtra("fileState", "download");
                }
                // Stops receiving while the preview screen is in front; onResume registers again
                // on return.
                NetService.con.removeReceiveInfoListener(RtxChatActivity.this);
                startActivity(it);
            }
        }

        @Override
        public void onMsgLongClick(MessageInfo m, MsgCoreInfo msg) {
            // Stores both the message and the part as tags on chatList so onCreateContextMenu and
            // onContextItemSelected know which item was long-pressed.
            chatList.setTag(R.id.tag_on_click_coreinfo, msg);
            chatList.setTag(R.id.tag_on_click_msginfo, m);
            chatList.showContextMenu();
        }
    };

    /**
     * Pulling the list down loads older messages through LoadHistoryMessage.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshLis = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            LoadHistoryMessage();
        }

    };

    /**
     * Shake detection: any accelerometer axis above 18 m/s² counts as a shake. This is only acted
     * on when the main input has text, and then it vibrates for 200 ms and asks whether to clear
     * the input.
     */
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            int medumValue = 18;
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
                if (!hasShaked && !chat_input.getText().toString().equals("")) {
                    vibrator.vibrate(200);
                    showDialog();
                    hasShaked = true;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };
    /**
     * Widgets of the short-message bar. They are looked up at the end of onCreate, so nothing may
     * use them earlier.
     */
    private TextView msm_input_count;
    private Button msm_send;
    private ImageButton msm_cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below all come from this layout, so it must be set before any findViewById
        // call.
        setContentView(R.layout.chat_ptop);

        // The "Bean" extra must be a UserInfo; target is used without a null check further down,
        // for example in the near-list lookup.
        target = (UserInfo) getIntent().getSerializableExtra("Bean");

        chat_send = (Button) findViewById(R.id.send);
        ivPopUp = (ImageButton) findViewById(R.id.ivPopUp);
        switchButton = (ImageButton) findViewById(R.id.switchButton);
        voiButton = (ImageButton) findViewById(R.id.voiButton);
        chatList = (PullToRefreshListView) findViewById(R.id.chat_list);
        chat_input = (EditText) findViewById(R.id.chat_input);
        chat_input.addTextChangedListener(textWatcher);
        textCountView = (TextView) findViewById(R.id.chat_text_input_count);
        panelLayout = (FrameLayout) findViewById(R.id.panelLayout);
        choiseLayout = (FrameLayout) findViewById(R.id.choiseLayout);
        inputBar = (LinearLayout) findViewById(R.id.inputBar);
        voiceBar = (LinearLayout) findViewById(R.id.voiceBar);
        send_layout = (LinearLayout) findViewById(R.id.send_layout);
        ResizeLayout root = (ResizeLayout) findViewById(R.id.root);
        history = (RelativeLayout) findViewById(R.id.ivTitleBtnRightText);
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        status = (TextView) findViewById(R.id.status);
        ivTitleBtnLeft = (RelativeLayout) findViewById(R.id.ivTitleBtnLeft);
        chat_keyboard = (ImageButton) findViewById(R.id.chat_keyboard);
        chat_send_voice = (Button) findViewById(R.id.chat_send_voice);
        // The adapter must exist before the handlers, the timer and chatList.setAdapter, because
        // each of them holds on to it.
        adapter = new ChatPersonAdapter(this);
        adapter.setResendCallBack(mOnClickCallback);
        ivPopUp.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        chat_keyboard.setOnClickListener(this);
        voiButton.setOnClickListener(this);
        initEmotion();
        initChoise();
        initComponent();
        initSpeak();
        updateStatus();
        screenObserver = new ScreenObserver(this);
        screenObserver.requestScreenStateUpdate(screenStateLis);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Each resize of the root posts a message to mHandler with arg1 0 when the height shrank
        // and 1 otherwise; InputHandler hides both panels on 0.
        root.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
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
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        userInfoDao = UserInfoDao.getDBProxy(this);
        sendMsgs = new Vector<MessageInfo>();
        // Built after the adapter because AdapterHandler keeps its own reference to it.
        handler = new AdapterHandler(adapter);
        recoder = new Recorder();
        timer = new Timer();
        task = new ReceiptTimerTask();
        // The hold-to-talk button drives the shared recorder through ButtonListener.
        chat_send_voice.setOnTouchListener(new ButtonListener(recoder));
        if (target != null) {
            receiveID = target.getId();
        }
        // selfInfo must be loaded before the timer or any send path runs, because they read its id
        // and name.
        initSelf();
        // Runs on the Timer's own thread, starting at once and repeating every 5000 ms, until
        // finish clears isRunTimer.
        timer.schedule(task, 0, 5000);
        chatList.setAdapter(adapter);
        chat_send.setOnClickListener(this);
        chatList.setOnCreateContextMenuListener(this);
        chatList.setOnRefreshListener(mOnRefreshLis);
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Any scroll state other than idle (0) tells the adapter the list is scrolling.
                adapter.setScrolling(arg1 != 0);

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        CommonUtil.makeTransparent(chatList.getRefreshableView());

        // 离线消息查询
        Bean b = null;
        String strID = target.getId();
        int index = 0;
        for (Bean tmpBean : DataApplication.near_list) {
            System.out.println(tmpBean.id);
            if (target.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
                b = tmpBean;
                break;
            }
            index++;
        }
        if ((b == null ? 0 : b.getUrgencyMsgNo()) != 0) {
            chatList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatList.setRefreshing();
                }
            }, 500);
        }

        msmBar = (LinearLayout) findViewById(R.id.msmBar);
        // The short-message bar starts hidden; choice 0 in initChoise shows it in place of the
        // input bar.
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
     * Creates the clear-input dialog once and reuses it, showing it only when it is not already
     * open. The left button also empties chat_input; both buttons re-arm the shake latch.
     */
    private void showDialog() {
        if (mClearDialog == null || !mClearDialog.isShowing()) {
            if (mClearDialog == null) {
                mClearDialog = new DialogTwoButton(this, R.string.dialog_title_clear_edittext, R.string.dialog_content_clear_edittext) {
                    @Override
                    protected void OnRightBtnClick() {
                        dismiss();
                        hasShaked = false;
                    }

                    @Override
                    protected void OnLeftBtnClick() {
                        dismiss();
                        hasShaked = false;
                        chat_input.getText().clear();
                    }
                };
            }
            mClearDialog.setBtnsText(R.string.ok, R.string.cancel);
            mClearDialog.show();
        }
    }

    /**
     * Takes the user from DataApplication.self. If that is null or has no name, it reads the own
     * record from the DAO using the id stored under db_id.
     */
    private void initSelf() {
        try {
            selfInfo = DataApplication.self;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selfInfo == null || selfInfo != null && selfInfo.getName() == null) {
            selfInfo = userInfoDao.findSelf(dataHelper.getString(db_id, ""));
        }
    }

    /**
     * Inflates the voice popup content once; showVoiceView, ButtonListener and the screen-off
     * listener all look up views inside it. The MD5 helper is used to build unique media file
     * names.
     */
    private void initSpeak() {
        speaklayout = getLayoutInflater().inflate(R.layout.pop_voice_view, null);
        md5 = new MD5();
    }

    /**
     * Builds one emotion page per ChatEmotion id array, four in all, each a GridView whose clicks
     * insert that array's ids. It also adds one 8 dp indicator dot per page, with the first dot
     * selected.
     */
    @SuppressWarnings("deprecation")
    public void initEmotion() {

        ArrayList<View> pageViews = new ArrayList<View>();
        String[][] EM = { ChatEmotion.mThumbIds1, ChatEmotion.mThumbIds2, ChatEmotion.mThumbIds3, ChatEmotion.mThumbIds4 };
        for (int i = 0; i < EM.length; i++) {
            GridView gv = (GridView) View.inflate(this, R.layout.chat_popup_window, null);
            gv.setOnItemClickListener(new gridClickListener(EM[i]));
            EmotionGridAdapter adapter = new EmotionGridAdapter(this, EM[i], false);
            gv.setAdapter(adapter);
            pageViews.add(gv);
        }
        imageViews = new ImageView[pageViews.size()];
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        ViewPager viewPager = (ViewPager) findViewById(R.id.guidePages);
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (8f * DisplayUtil.getDensity()), (int) (8f * DisplayUtil.getDensity())));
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

    /**
     * Sets up the tool grid from menus. The request codes used here (0 gallery, 2 camera... 1
     * camera, 3 location) are the ones onActivityResult switches on.
     */
    private void initChoise() {
        GridView gridView = (GridView) findViewById(R.id.gv_choise);
        PopGridAdapter gridAdapter = new PopGridAdapter(this, menus);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent;
                switch (arg2) {

                    // Replaces the input bar with the short-message bar, focuses it and opens the
                    // soft keyboard, closing the voice bar and both panels.
                    case 0:
                        msmBar.setVisibility(View.VISIBLE);
                        inputBar.setVisibility(View.GONE);

                        msm_input.requestFocus();
                        inputMethodManager.showSoftInput(msm_input, 0);

                        voiceBar.setVisibility(View.GONE);
                        panelLayout.setVisibility(View.GONE);
                        choiseLayout.setVisibility(View.GONE);
                        break;

                    case 1:
                        if (FileUtils.hasSdcard()) {
                            // createDir sets dirPath, which onActivityResult needs when it saves
                            // the picked image.
                            createDir();
                            intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, 0);
                        } else {
                            FloatToast.showShort(R.string.toast_has_not_sdcard_to_get_photo);
                        }
                        break;

                    case 2:
                        if (FileUtils.hasSdcard()) {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            createDir();
                            // The target file name is fixed before the camera starts so
                            // onActivityResult can find the photo, for example
                            // "msg_p2p_<millis>_<md5 of "T"+id>.jpeg" under dirPath.
                            send_face = "msg_p2p_" + System.currentTimeMillis() + "_" + md5.getMD5Name("T" + target.id) + ".jpeg";
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face)));
                            startActivityForResult(intent, 1);
                        } else {
                            FloatToast.showShort(R.string.toast_has_not_sdcard_to_get_photo);
                        }
                        break;

                    case 3:
                        FloatToast.showShort(R.string.toast_developing);
                        break;

                    case 4:
                        intent = new Intent(RtxChatActivity.this, LocationActivity.class);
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
     * Undoes what onPause and onStop did: restarts GIF playback, marks the emotion bitmap manager
     * alive for this instance, and registers the shake listener and the receive listener again.
     */
    @Override
    public void onResume() {
        super.onResume();
        GifDrawable.Stop = false;
        ChatEmotionBitmapManager.getInstance().setAlive(true, toString());
        if (sensorManager != null) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The chat background choice is stored as a decimal string under "db_background". An empty
        // value means 0 (plain grey), values 1 to 8 pick a drawable, and any other number leaves
        // the background as it was.
        String backgroundId = dataHelper.getString("db_background", "");
        if (backgroundId.equals("")) {
            id3 = 0;
        } else {
            id3 = Integer.parseInt(backgroundId, 10);

        }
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
        }

        if (NetService.con != null) {
            NetService.con.addReceiveInfoListener(this);
        }
        // Reloads the own user if an earlier load left the id or name missing.
        if (selfInfo == null || selfInfo.getId() == null || selfInfo.getName() == null) {
            initSelf();
        }
        if (target != null) {
            ivTitleName.setText(target.getName());
            receiveID = target.getId();
        }
        // Posted so that getMsg runs on the main looper after onResume returns, not inside it.
        handler.post(new Runnable() {
            public void run() {
                getMsg();
            }
        });

    }

    /**
     * Moves queued incoming messages from this target with message type 1 out of NetService's
     * receive queue into the list, removing each one so it is not shown twice. It then zeroes the
     * unread counters in memory and in the database, and loads the first history page only when
     * there are no urgent messages and the list is still empty.
     */
    private void getMsg() {
        Queue<MessageInfo> queue = NetService.con.getReceivePackets();

        Iterator<MessageInfo> it = queue.iterator();
        while (it.hasNext()) {
            MessageInfo temp = it.next();

            if (target.getId().equals(temp.getSendId()) && temp.getMsgType() == 1) {
                adapter.addItem(-1, temp);
                it.remove();
            }
        }
        target.setReceiveMsgNo(0);

        Bean u = null;
        String strID = target.getId();
        int index = 0;
        for (Bean tmpBean : DataApplication.near_list) {
            System.out.println(tmpBean.id);
            if (target.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
                u = tmpBean;
                break;
            }
            index++;
        }
        if (u != null) {
            u.setReceiveMsgNo(0);
            if (u.getUrgencyMsgNo() > 0 || adapter.getCount() > 0) {
            } else {
                loadHistory(0);
            }
        }
        try {
            DatabaseManager.getInstance().updateNearCount(selfInfo.getId(), target.getId(), 0, target.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        ScrollBottom();
        UnReadMsgSignLogic.notifyDecUnRead();
    }

    /**
     * Pull-to-refresh action: while the near-list entry still counts urgent messages, it asks the
     * server for 10 offline messages; otherwise it loads the next local page starting at
     * historyMsgLimit.
     */
    private void LoadHistoryMessage() {
        Bean b = null;
        String strID = target.getId();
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

    /**
     * Sorts ascending by comparing the String forms of getTime, so the order is that of the text,
     * not of a number.
     */
    public void sortList(List<MessageInfo> list) {
        if (list != null)
            Collections.sort(list, new Comparator<MessageInfo>() {
                public int compare(MessageInfo arg0, MessageInfo arg1) {
                    return String.valueOf(arg0.getTime()).compareTo(String.valueOf(arg1.getTime()));
                }

            });
    }

    /**
     * Runs on the thread pool, reads up to 10 stored messages for this pair starting at
     * historyMsgLimit, and returns the result to the main thread as message 504 (new rows) or 505
     * (none, which only stops the refresh). The limit argument is not read; the offset comes from
     * the field.
     */
    private void loadHistory(final int limit) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MessageInfo> messageInfos = DatabaseManager.getInstance().select(selfInfo.getId(), target.getId(), historyMsgLimit, 10, 1);
                    sortList(messageInfos);
                    List<MessageInfo> ms = new ArrayList<MessageInfo>(20);
                    // Walks the sorted page from newest to oldest and skips rows already shown.
                    // For times t1<t2<t3 this gives [t3, t2, t1].
                    for (int i = messageInfos.size() - 1; i >= 0; i--) {
                        historyMsgLimit++;
                        if (!adapter.getList().contains(messageInfos.get(i))) {
                            ms.add(messageInfos.get(i));
                        }
                    }
                    if (ms.size() > 0) {
                        Message m = Message.obtain();
                        m.what = 504;
                        m.obj = ms;
                        sendMessage(m);
                    } else {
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
     * Adds the separator at index 0 first, then inserts each row at index 0. From [t3, t2, t1] the
     * top of the list becomes t1, t2, t3 with the separator below them, above the messages already
     * shown.
     */
    private void onLoadHistorySucc(List<MessageInfo> res) {
        chatList.onRefreshComplete();
        adapter.addSeparatorItem(0, "以上消息为历史消息");
        for (MessageInfo msg : res) {
            adapter.addItem(0, msg);
        }
        adapter.notifyDataSetChanged();
    }

    private void onLoadOutLineMsgFailed() {
        FloatToast.showShort(R.string.toast_failed_to_get_msg_record);
        chatList.onRefreshComplete();
    }

    /**
     * An empty reply clears the urgent counts on both the near entry and the target. Otherwise
     * each count drops by the number received and stops at zero: 12 pending minus 10 received
     * leaves 2, and 7 minus 10 leaves 0.
     */
    private void onLoadOutLineMsgComplete(List<MessageInfo> res) {
        chatList.onRefreshComplete();

        Bean u = null;

        String strID = target.getId();
        int index = 0;
        for (Bean tmpBean : DataApplication.near_list) {
            System.out.println(tmpBean.id);
            if (target.getType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
                u = tmpBean;
                break;
            }
            index++;
        }

        if (null == res || res.size() == 0) {

            if (null != u) {
                u.setUrgencyMsgNo(0);
            }
            target.setUrgencyMsgNo(0);
            UnReadMsgSignLogic.notifyDecUnRead();
            return;
        } else {

            if (null != u) {

                int c = u.getUrgencyMsgNo() - res.size();
                if (c < 0) {
                    c = 0;
                }
                u.setUrgencyMsgNo(c);
            }
            int c = target.getUrgencyMsgNo() - res.size();
            target.setUrgencyMsgNo(c < 0 ? 0 : c);
            UnReadMsgSignLogic.notifyDecUnRead();
            // When the list was empty, the last message in the reply becomes the near entry's last
            // message and time.
            if (adapter.getCount() <= 0) {
                // 列表是空的，同时刷新最近联系人
                if (null != u) {
                    MessageInfo m = res.get(res.size() - 1);
                    u.setLast_msg(m.getMsg());
                    u.setTime(m.getTime());
                }
            }
            // Each reply item is inserted at index 0, so the reply shows on screen in reverse of
            // its list order.
            for (MessageInfo msg : res) {
                adapter.addItem(0, msg);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Selects the position equal to the item count, which moves the list to its end after new rows
     * are added.
     */
    private void ScrollBottom() {
        int count = adapter.getCount();
        chatList.getRefreshableView().setSelection(count);
    }

    /**
     * Main-thread path for one incoming message, reached from processMessage code 401.
     */
    public void addMessageToUI(MessageInfo info) {
        adapter.addItem(-1, info);
        adapter.notifyDataSetChanged();
        ScrollBottom();
    }

    /**
     * Sends the main input, or the short-message input when isSMS is true. Empty text only shows a
     * toast, and more than 400 characters stops the send before the field is cleared. In both
     * other cases the field is emptied and the list is scrolled down.
     */
    public void addSelfMessage(boolean isSMS) {

        EditText et = chat_input;
        if (isSMS) {
            et = msm_input;
        }

        String msg = et.getText().toString().trim();

        if (msg != null && !msg.equals("")) {

            if (msg.length() > 400) {
                makeTextShort("您输入的字数过长，请重新输入！");
                return;
            }

            byte subtype = 0;

            if (isSMS) {
                // Short messages get subtype 0x80, which as a byte is -128, the value resend
                // accepts next to 0 and 1.
                subtype = (byte) 0x80;
            }

            // Turns emotion tags into protocol segments: plain text becomes T="0" with escaped CD,
            // and each tag becomes T="2" with its IDX. For "hi<img src='3'> yo", the tag starts at
            // 2, ">" is at 14 and the id is read from 12 to 13 as "3", giving CD "hi", IDX 3, then
            // CD " yo" from index 15.
            int start = 0, end = 0;
            StringBuffer sb = new StringBuffer();
            while (true) {
                start = msg.indexOf("<img src=", start);
                if (start == -1) {
                    break;
                }
                // Text before a tag is emitted only when some precedes it; a tag at index 0 or
                // right after the previous tag emits no empty text segment.
                if (end < start && start != 0) {
                    sb.append("<T=\"0\" CD=\"" + CommonUtil.replaceXml(msg.substring(end, start)) + "\"/>");
                }
                end = msg.indexOf(">", start);
                int id;
                try {
                    id = Integer.parseInt(msg.substring("<img src='".length() + start, end - 1));
                } catch (RuntimeException e) {
                    // A malformed tag and everything after it are sent as plain text.
                    end = start;
                    break;
                }
                sb.append("<T=\"2\" IDX=\"" + id + "\"/>");
                start = end + 1;
                end++;
            }
            // Emits the text after the last tag, or the whole message when there are no tags.
            if (end <= msg.length() - 1) {
                sb.append("<T=\"0\" CD=\"" + CommonUtil.replaceXml(msg.substring(end, msg.length())) + "\"/>");
            }
            msg = sb.toString();

            // 构造消息
            MessageInfo messageInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(), receiveID, target.getName(), msg, getTime(), selfInfo.getId(), true,
                    subtype);
            messageInfo.setSelfInfo(true);
            messageInfo.setUin(receiveID);
            messageInfo.setSendHeadid(selfInfo.getHeadID());
            messageInfo.setRandomNum(CommonUtil.createRandom());
            DataPacket packet = new DataPacket((byte) 40, (byte) 100, selfInfo.getId(), receiveID);
            packet.setRandomNum(messageInfo.getRandomNum());
            packet.setName(selfInfo.getName());
            packet.setSubField(msg);
            packet.setAccType((byte) 17);
            packet.setSubType(subtype);
            // Order: track it in sendMsgs (before queueing, so an early receipt finds it), queue
            // the packet, show the bubble, persist it.
            sendMsgs.add(messageInfo);
            NetService.messageWorker.addPacket(new SendDataPacket(packet));
            adapter.addItem(-1, messageInfo);
            NetService.messageSaver.addPacket(messageInfo);
            // 保存最近联系人
            saveMsgToNear(messageInfo);
        } else {
            makeTextShort("不能发送空内容");
        }
        et.setText("");
        ScrollBottom();
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the near list up to date: the entry with the same id and type gets the target's head,
     * the message time and the last text. If none is found, a new type 1 entry with no unread
     * messages is appended.
     */
    private void saveMsgToNear(MessageInfo m) {
        Bean temp = null;
        String strID = receiveID;
        int index = 0;
        for (Bean tmpBean : DataApplication.near_list) {
            System.out.println(tmpBean.id);
            if (m.getMsgType() == tmpBean.getType() && strID.equals(tmpBean.id)) {
                temp = tmpBean;
                break;
            }
            index++;
        }

        if (temp != null) {
            temp.setHeadID(target.getHeadID());
            temp.setTime(m.getTime());
            temp.setLast_msg(m.getMsg());
        } else {
            UserInfo tempBean = new UserInfo();
            tempBean.id = receiveID;
            tempBean.name = target.getName();
            tempBean.type = 1;
            tempBean.receiveMsgNo = 0;
            tempBean.time = m.getTime();
            tempBean.last_msg = m.getMsg();
            tempBean.setHeadID(target.getHeadID());
            DataApplication.near_list.add(tempBean);
        }

    }

    /**
     * Routes clicks from the send buttons, title buttons and input-mode buttons. Each mode button
     * shows one of input bar, voice bar, short-message bar, emotion panel or tool panel and hides
     * the others it names.
     */
    @Override
    public void onClick(View v) {

        if (v == chat_send) {

            addSelfMessage(false);

        } else if (v == history) {

            Intent it = new Intent(this, RtxPeopleCardActivity.class);
            it.putExtra("INFO", target);
            it.putExtra("name", getString(R.string.label_chat));
            // Stops receiving while the people card is in front; its result code comes back
            // through onActivityResult.
            NetService.con.removeReceiveInfoListener(this);
            startActivityForResult(it, 0);

        } else if (v == ivPopUp) {

            // Opening either panel also closes the soft keyboard so the panel is not covered.
            choiseLayout.setVisibility(View.VISIBLE);
            panelLayout.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
        } else if (v == switchButton) {
            panelLayout.setVisibility(View.VISIBLE);
            choiseLayout.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
        } else if (v == ivTitleBtnLeft) {
            finish();
        } else if (v == chat_keyboard) {
            voiceBar.setVisibility(View.GONE);
            panelLayout.setVisibility(View.GONE);
            choiseLayout.setVisibility(View.GONE);
            inputBar.setVisibility(View.VISIBLE);
            msmBar.setVisibility(View.GONE);
        } else if (v == voiButton) {
            choiseLayout.setVisibility(View.GONE);
            voiceBar.setVisibility(View.VISIBLE);
            panelLayout.setVisibility(View.GONE);
            inputBar.setVisibility(View.GONE);
            msmBar.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
        } else if (v == msm_cancle) {
            msmBar.setVisibility(View.GONE);
            voiceBar.setVisibility(View.GONE);
            panelLayout.setVisibility(View.GONE);
            choiseLayout.setVisibility(View.GONE);
            inputBar.setVisibility(View.VISIBLE);

        } else if (v == msm_send) {
            addSelfMessage(true);
        }

    }

    /**
     * Main-thread dispatcher for codes this activity posts or receives. 308/309 update the
     * target's presence when the id matches and are remembered in cmd, 401 adds an incoming
     * message, 504/505 end a local history load, and 8717/8718 end an offline-message query with a
     * list or a failure.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 308:// 接收在线的消息
                String id_on = (String) msg.obj;
                if (target != null && target.id.equals(id_on)) {
                    target.setOnline(true);
                    updateStatus();
                }
                cmd = 308;
                break;

            case 309:// 接收下线的消息
                String id_off = (String) msg.obj;
                if (target != null && target.id.equals(id_off)) {
                    target.setOnline(false);
                    updateStatus();
                }
                cmd = 309;
                break;
            case 401:

                MessageInfo info = (MessageInfo) msg.obj;
                addMessageToUI(info);
                break;
            case 504:
                List<MessageInfo> ms = (List<MessageInfo>) msg.obj;
                onLoadHistorySucc(ms);
                break;

            case 505:
                chatList.onRefreshComplete();
                break;

            case 8717:
                List<MessageInfo> ms1 = (List<MessageInfo>) msg.obj;
                onLoadOutLineMsgComplete(ms1);

                break;

            case 8718:
                onLoadOutLineMsgFailed();
                break;
        }

    }

    /**
     * Claims only type 1 messages sent by the current target and returns true for them. The
     * adapter is not touched here; the message is forwarded as 401 to processMessage.
     */
    @Override
    public boolean receive(MessageInfo info) {
        if (info.getMsgType() == 1 && target.getId().equals(info.getSendId())) {
            Message msg = Message.obtain();
            msg.what = 401;
            msg.obj = info;
            sendMessage(msg);
            return true;
        }
        return false;
    }

    /**
     * Holds only the adapter. Each Message it gets must carry a MessageInfo; that bubble is
     * refreshed and its stored history row updated. Both the receipt timeout and a failed upload
     * use this path.
     */
    private static class AdapterHandler extends Handler {
        private ChatPersonAdapter adapter;

        public AdapterHandler(ChatPersonAdapter a) {
            adapter = a;
        }

        @Override
        public void handleMessage(Message msg) {
            MessageInfo msgInfo = (MessageInfo) msg.obj;
            adapter.update(msgInfo);
            DatabaseManager.getInstance().updateHistory(msgInfo);
        }

    }

    /**
     * Each tick compares the current time with every pending message's time. Any older than 5000
     * ms is handed to handler and removed; i-- keeps the index on the next element. At 6 s,
     * entries sent at 0 s and 3 s: the first is removed (6000 > 5000), the second stays (3000).
     */
    private class ReceiptTimerTask extends TimerTask {

        @Override
        public void run() {
            if (isRunTimer) {
                // Both run() and delete() lock on sendMsgs, the same lock its own Vector methods
                // take, so no other change to sendMsgs interleaves with these loops.
                synchronized (sendMsgs) {
                    for (int i = 0; i < sendMsgs.size(); i++) {
                        if (CommonUtil.getTimeInMillis(getTime()) - CommonUtil.getTimeInMillis(sendMsgs.get(i).getTime()) > 5000) {
                            Message msg = handler.obtainMessage();
                            msg.obj = sendMsgs.get(i);
                            handler.sendMessage(msg);
                            sendMsgs.remove(i);
                            i--;
                        }
                    }
                }
            } else {
                timer.cancel();
            }
        }

        /**
         * A receipt matches a pending message when the random number, the sender id (origin) and
         * the receiver id (target) are all equal.
         */
        public void delete(MessageInfoReceipt mir) {
            synchronized (sendMsgs) {
                for (int i = 0; i < sendMsgs.size(); i++) {
                    MessageInfo msgInfo = sendMsgs.get(i);
                    if (msgInfo.getRandomNum() == mir.getRandomNum() && msgInfo.getSendId().equals(mir.getOriginId())
                            && msgInfo.getReceiveID().equals(mir.getTargetId())) {
                        sendMsgs.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Removes the confirmed message from the pending list and always returns false.
     */
    @Override
    public boolean receiveReceipt(MessageInfoReceipt mir) {
        task.delete(mir);
        return false;
    }

    /**
     * Publishes cmd as the result, stops receiving, lets the next timer tick cancel the timer,
     * drops pending messages and dismisses both dialogs.
     */
    @Override
    public void finish() {
        setResult(cmd);
        NetService.con.removeReceiveInfoListener(this);
        isRunTimer = false;
        sendMsgs.clear();
        super.finish();

        if (mResendDialog != null && mResendDialog.isShowing())
            mResendDialog.dismiss();
        mResendDialog = null;

        if (mClearDialog != null && mClearDialog.isShowing()) {
            mClearDialog.dismiss();
        }
        mClearDialog = null;
    }

    /**
     * Offers a resend only for messages that are not marked as sending and whose subtype is 0,
     * -128 or 1. The dialog is created once and reused, and its confirm button reads the msgInfo
     * field at click time, so it acts on the message clicked most recently.
     */
    private void resend() {

        if (msgInfo != null && msgInfo.isIssend())
            return;
        if (msgInfo != null && (msgInfo.getSubType() == 0 || msgInfo.getSubType() == -128
                || msgInfo.getSubType() == 0 || msgInfo.getSubType() == 1)) {
            if (mResendDialog == null || !mResendDialog.isShowing()) {
                if (mResendDialog == null) {
                    mResendDialog = new DialogTwoButton(RtxChatActivity.this, R.string.dialog_title_resend, R.string.dialog_content_resend) {
                        @Override
                        protected void OnRightBtnClick() {
                            dismiss();
                        }

                        @Override
                        protected void OnLeftBtnClick() {
                            dismiss();
                            try {
                                String msgBody = msgInfo.getMsg();
                                // The body is split into segments at "/>", and a T="1" segment
                                // with an FP attribute marks it as a picture. An FP segment with
                                // no closing quote ends the resend.
                                String[] sp = msgBody.split("/>");
                                boolean bIsPic = false;
                                for (String s : sp) {
                                    s = s.trim();
                                    if (s.startsWith("<T=\"1\"")) {
                                        // 获取提取内容
                                        int ns = s.indexOf("FP=\"", 1);
                                        int es = s.indexOf("\"", ns + 4);
                                        if (ns == -1 || es == -1) {
                                            return;
                                        }
                                        s.substring(ns + 4, es);
                                        bIsPic = true;
                                    }
                                }

                                // The picture is looked for in the own media folder, then in the
                                // location folder, then in the paint folder. send_face and dirPath
                                // must point at it before addSelfPicture builds the new bubble,
                                // and the old bubble, pending entry and history row are removed
                                // after the upload starts.
                                if (bIsPic && msgInfo.getSubType() == 0) {
                                    MsgCoreInfo core = msgInfo.getCoreInfo().get(0);
                                    send_face = (String) core.mObjs.get(2);
                                    dirPath = ".YOUXIN" + File.separator + selfInfo.getId();
                                    if (!FileUtils.isFileExist(send_face, dirPath)) {
                                        if (FileUtils.isFileExist(send_face, ProtocolConst.LOCATION_PATH)) {
                                            dirPath = ProtocolConst.LOCATION_PATH;
                                        } else if (FileUtils.isFileExist(send_face, ProtocolConst.PAINT_PATH)) {
                                            dirPath = ProtocolConst.PAINT_PATH;
                                        } else {
                                            FloatToast.showShort("上传图片到服务器失败");
                                            return;
                                        }
                                    }

                                    final MessageInfo nmf = addSelfPicture();

                                    new UploadFilesTask(nmf).execute(FileUtils.SDCardRoot + dirPath + File.separator + send_face,
                                            "http://" + ProtocolConst.HOST + ":7000/picture/up");

                                    adapter.removeMessageItem(msgInfo);
                                    adapter.notifyDataSetChanged();
                                    sendMsgs.remove(msgInfo);
                                    DatabaseManager.getInstance().deleteHistory(msgInfo);
                                    return;
                                } else if (msgInfo.getSubType() == 1) {

                                    String voiceName = null;
                                    String msg = msgInfo.getMsg();
                                    try {
                                        // A voice body in the "time|name" form is split on '|'.
                                        // Otherwise the name and length come from the parsed core
                                        // info fields. record_name and record_time must be set
                                        // before addSelfVoice reads them.
                                        String[] ss = msg.split("\\|");
                                        if (ss.length < 2) {
                                            MsgCoreInfo core = msgInfo.getCoreInfo().get(0);
                                            record_name = (String) core.mObjs.get(MsgCoreInfo.ID_FN);
                                            record_time = (String) core.mObjs.get(MsgCoreInfo.ID_TL);
                                            voiceName = record_name;
                                        } else {
                                            voiceName = ss[1];
                                            record_time = ss[0];
                                            record_name = ss[1];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    voiceName = FileUtils.SDCardRoot + ProtocolConst.VOICE_PATH + File.separator + voiceName;

                                    final MessageInfo nmf = addSelfVoice();

                                    new UploadFilesTask(nmf).execute(voiceName, "http://" + ProtocolConst.HOST + ":7000/voice/up");

                                    adapter.removeMessageItem(msgInfo);
                                    adapter.notifyDataSetChanged();
                                    sendMsgs.remove(msgInfo);
                                    DatabaseManager.getInstance().deleteHistory(msgInfo);
                                    return;
                                } else {
                                    // Text and short messages are cloned with a new random number,
                                    // time and sending flag. The clone is queued, shown and saved,
                                    // and the old message is removed from the list, the pending
                                    // set and the history.
                                    DataPacket packet = new DataPacket((byte) 40, (byte) 100, selfInfo.getId(),
                                            receiveID);
                                    try {
                                        MessageInfo newMsgInfo = msgInfo.clone();
                                        newMsgInfo.setRandomNum(CommonUtil.createRandom());
                                        packet.setRandomNum(newMsgInfo.getRandomNum());
                                        packet.setAccType((byte) 17);
                                        packet.setName(selfInfo.getName());
                                        packet.setSubField(newMsgInfo.getMsg());
                                        packet.setSubType(newMsgInfo.getSubType());

                                        newMsgInfo.setIssend(true);
                                        newMsgInfo.setTime(getTime());
                                        newMsgInfo.setMsgType(1);

                                        sendMsgs.add(newMsgInfo);
                                        NetService.messageWorker.addPacket(new SendDataPacket(packet));

                                        adapter.addItem(-1, newMsgInfo);
                                        adapter.removeMessageItem(msgInfo);
                                        adapter.notifyDataSetChanged();
                                        NetService.messageSaver.addPacket(newMsgInfo);
                                        sendMsgs.remove(msgInfo);
                                        DatabaseManager.getInstance().deleteHistory(msgInfo);
                                        saveMsgToNear(newMsgInfo);
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
                mResendDialog.setBtnsText(R.string.dialog_btn_ok, R.string.cancel);
                mResendDialog.show();
            }
        }
    }

    /**
     * Uses the tags set by onMsgLongClick: a pressed part offers "save as", and a bare message
     * offers "copy".
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MessageInfo m = (MessageInfo) chatList.getTag(R.id.tag_on_click_msginfo);
        MsgCoreInfo c = (MsgCoreInfo) chatList.getTag(R.id.tag_on_click_coreinfo);
        if (c != null && m != null) {
            menu.add(0, R.string.menu_saveas, 0, R.string.menu_saveas);
        } else if (m != null) {
            menu.add(0, R.string.menu_copy, 0, R.string.menu_copy);
        }
    }

    /**
     * Copy prefers the printable text from MsgParseLogic and falls back to the raw body. Save only
     * applies to image parts (type 1) and writes into the "YOUXIN_MEDIA" folder.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        MessageInfo m = (MessageInfo) chatList.getTag(R.id.tag_on_click_msginfo);
        MsgCoreInfo c = (MsgCoreInfo) chatList.getTag(R.id.tag_on_click_coreinfo);
        switch (item.getItemId()) {
            case R.string.menu_copy:
                if (m != null) {
                    String msg = MsgParseLogic.toPrintString(m.getCoreInfo());
                    if (msg == null) {
                        msg = m.getMsg();
                    }
                    ClipboardUtil.copy(msg, this);
                }
                break;
            case R.string.menu_saveas:
                if (c != null && ((Integer) c.mObjs.get(0)).intValue() == 1) {
                    SaveImgInMsgLogic lg = new SaveImgInMsgLogic(m, c);
                    boolean b = lg.save("YOUXIN_MEDIA");
                    if (b) {
                        makeTextShort("图片已保存至sd卡/YOUXIN_MEDIA下");
                    }
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Custom result codes are checked first, whatever the request: 308/309 are stored in cmd, 914
     * and 10001 finish, and 2014 carries a "pic" path back from ChangePicture to upload. Then
     * RESULT_OK is handled per request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 308) {
            cmd = 308;
        } else if (resultCode == 309) {
            cmd = 309;
        } else if (resultCode == 914) {
            finish();
        } else if (resultCode == 2014) {
            // The 2014 result is how an image edited in ChangePicture, opened below with request
            // 0, is actually sent.
            String picpath = data.getStringExtra("pic");

            File f = new File(picpath);
            if (f.exists()) {
                final MessageInfo msg = addSelfPicture();
                new UploadFilesTask(msg).execute(picpath, "http://" + ProtocolConst.HOST + ":7000/picture/up");
            } else {
                FloatToast.showShort("上传图片到服务器失败");
            }
        } else if (resultCode == 10001) {
            finish();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case 0:
                    if (data != null) {
                        try {
                            Uri originalUri = data.getData(); // 获得图片的uri
                            // Resolves the gallery URI to a file path and decodes it scaled to the
                            // screen. The result is saved as JPEG at quality 50 under
                            // dirPath/send_face and recycled, and the copy is then opened in
                            // ChangePicture.
                            String pic = getRealPathFromURI(originalUri);
                            if (pic != null) {
                                send_face = "msg_p2p_" + System.currentTimeMillis() + "_" + md5.getMD5Name(target.id) + ".jpeg";

                                Bitmap bm = matrixImage(pic);
                                if (bm != null) {
                                    FileUtils.saveBitmapToJpg(bm, FileUtils.SDCardRoot + dirPath + File.separator + send_face, 50);
                                    if (bm != null && !bm.isRecycled()) {
                                        bm.recycle();
                                    }

                                    Intent it = new Intent(this, ChangePicture.class);
                                    it.putExtra("pic", FileUtils.SDCardRoot + dirPath + File.separator + send_face);
                                    startActivityForResult(it, 0);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // 如果是调用相机拍照时
                case 1:

                    try {
                        // The camera wrote to dirPath/send_face, the names fixed before launch;
                        // only if that file exists is it passed on to ChangePicture.
                        if (FileUtils.isFileExist(send_face, dirPath)) {

                            Intent it = new Intent(this, ChangePicture.class);
                            it.putExtra("pic", FileUtils.SDCardRoot + dirPath + File.separator + send_face);
                            startActivityForResult(it, 0);

                        } else {
                            FloatToast.showShort(R.string.toast_has_not_sdcard_to_get_photo);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        LocationInfo li = data == null ? null : (LocationInfo) data.getSerializableExtra("LocationInfo");
                        if (li != null) {

                            // 插入定位文本信息及位置图片
                            chat_input.setText("我的当前位置:" + li.getAddress() + "\n纬度:" + li.getLa() + "\n经度:" + li.getLo() + "\n");
                            addSelfMessage(false);
                            send_face = "locationmap.jpeg";
                            dirPath = ProtocolConst.LOCATION_PATH;

                            if (FileUtils.isFileExist(send_face, dirPath)) {

                                File file = new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face);

                                send_face = "msg_p2p_" + System.currentTimeMillis() + "_" + md5.getMD5Name(target.id) + ".jpeg";
                                File file2 = new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face);
                                file.renameTo(file2);
                                final MessageInfo msg = addSelfPicture();
                                new UploadFilesTask(msg).execute(FileUtils.SDCardRoot + dirPath + File.separator + send_face, "http://" + ProtocolConst.HOST + ":7000/picture/up");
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
                        // Same rename-then-upload steps as location, applied to the fixed paint
                        // output file.
                        send_face = "paint.jpg";
                        dirPath = ProtocolConst.PAINT_PATH;

                        if (FileUtils.isFileExist(send_face, dirPath)) {

                            File file = new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face);

                            send_face = "msg_p2p_" + System.currentTimeMillis() + "_" + md5.getMD5Name(target.id) + ".jpeg";
                            File file2 = new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face);
                            file.renameTo(file2);
                            final MessageInfo msg = addSelfPicture();
                            new UploadFilesTask(msg).execute(FileUtils.SDCardRoot + dirPath + File.separator + send_face, "http://" + ProtocolConst.HOST + ":7000/picture/up");
                        } else {
                            FloatToast.showShort(R.string.toast_upload_img_failed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Stops receiving, releases the recorder, stops any playback and turns off shake detection
     * while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        NetService.con.removeReceiveInfoListener(this);
        recoder.release();
        stopPlaying();
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses GIF emotion playback until onResume clears the flag again.
        GifDrawable.Stop = true;
    }

    /**
     * Creates the popup lazily as a square whose side is the smaller of half the width and half
     * the height; 1080x1920 gives min(540, 960) = 540 px. Later calls only show it again if it is
     * hidden.
     */
    public void showVoiceView() {
        if (popupWindow == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int w = dm.widthPixels / 2;
            int h = dm.heightPixels / 2;
            w = w > h ? h : w;
            popupWindow = new PopupWindow(speaklayout, w, w);
            popupWindow.showAtLocation(chatList, Gravity.CENTER, 0, 0);
        } else if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(chatList, Gravity.CENTER, 0, 0);
        }
    }

    public void dismisVoiceView() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Hold-to-talk. ACTION_DOWN starts recording to a new .amr file and shows the popup,
     * ACTION_MOVE switches the texts depending on whether the finger is over voiceBar, and
     * ACTION_UP stops recording. Returning false leaves the event to the button.
     */
    public class ButtonListener implements View.OnTouchListener {
        private Recorder recorder;
        private long startTime;
        private long endTime;

        public ButtonListener(Recorder r) {
            this.recorder = r;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Button btn = (Button) v;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                unLockScreenTimeOut();
                dismisVoiceView();
                btn.setText(R.string.voice_speak);
                // Skipped when the 60-second limit or screen-off already ended the recording, so
                // record_time keeps the value set there. The length is truncated to whole seconds,
                // so 2.9 s gives "2".
                if (!isVoiceFullSeconds) {
                    isVoiceFullSeconds = true;
                    recorder.onRecord(false);
                    endTime = System.currentTimeMillis();
                    record_time = ((int) ((endTime - startTime) / 1000L)) + "";
                }
                RcdSoundView rcsound = (RcdSoundView) speaklayout.findViewById(R.id.speak_sound_view);
                rcsound.stop();
                Rect r = new Rect();
                voiceBar.getGlobalVisibleRect(r);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                boolean isIn = r.contains(x, y);
                // Only a release inside voiceBar sends. The bubble is created from record_name and
                // record_time, and the recorded file is then uploaded to the voice endpoint.
                if (isIn) {
                    final MessageInfo msg = addSelfVoice();
                    new UploadFilesTask(msg).execute(recorder.getmFileName(), "http://" + ProtocolConst.HOST + ":7000/voice/up");
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lockScreenTimeOut();
                btn.setText(R.string.voice_send);
                // Each recording gets a unique name from the current time and the MD5 of the
                // target id; addSelfVoice later writes it into FN.
                record_name = "msg_p2p_" + System.currentTimeMillis() + "_" + md5.getMD5Name(target.id) + ".amr";
                recorder.setFile(record_name);
                try {
                    recorder.onRecord(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startTime = System.currentTimeMillis();

                btn.setText(R.string.voice_send);
                ((TextView) speaklayout.findViewById(R.id.speak_tip)).setText(R.string.voice_to_cancel);
                RcdSoundView rcsound = (RcdSoundView) speaklayout.findViewById(R.id.speak_sound_view);
                rcsound.setRecorder(recorder);
                rcsound.start();
                // The time label is looked up once and kept in the field.
                if (recordTimeText == null) {
                    recordTimeText = (TextView) speaklayout.findViewById(R.id.speak_time_text);
                    recordTimeText.setText("0''/60''");
                }
                isVoiceFullSeconds = false;
                // Starts the per-second label update; it continues only while isVoiceFullSeconds
                // is false.
                recordTimeText.post(timeTextRunnable);
                showVoiceView();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Rect r = new Rect();
                voiceBar.getGlobalVisibleRect(r);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                boolean isIn = r.contains(x, y);
                btn.setText(isIn ? R.string.voice_send : R.string.voice_cancel);
                TextView tips = (TextView) speaklayout.findViewById(R.id.speak_tip);
                tips.setText(isIn ? R.string.voice_to_cancel : R.string.voice_cancel);
            }
            return false;
        }

        /**
         * Updates the "n''/60''" label every second. At 60 seconds it stops the recorder itself
         * and records the length, so the later release sends a clip capped at about a minute.
         */
        private Runnable timeTextRunnable = new Runnable() {

            @Override
            public void run() {
                if (!isVoiceFullSeconds) {
                    int timeInt = (int) ((System.currentTimeMillis() - startTime) / 1000L);
                    if (timeInt >= 60) {
                        recordTimeText.setText("60''/60''");
                        isVoiceFullSeconds = true;
                        record_time = timeInt + "";
                        recorder.onRecord(false);
                        RcdSoundView rcsound = (RcdSoundView) speaklayout.findViewById(R.id.speak_sound_view);
                        rcsound.stop();
                    } else {
                        recordTimeText.setText(timeInt + "''/60''");
                        recordTimeText.postDelayed(timeTextRunnable, 1000);
                    }
                }
            }
        };
    }

    /**
     * Synchronized with stopPlaying because PlayVoiceTask calls it from a background thread. An
     * existing player is reset and reused; on any failure the playing mark is cleared and the list
     * is refreshed on the UI thread. The stream can be closed once setDataSource returns.
     */
    public synchronized boolean startPlaying(String fname) {
        FileInputStream fis = null;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new CompletionListener());
            } else {
                mediaPlayer.reset();
            }
            File file = new File(fname);

            fis = new FileInputStream(file);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            adapter.setPlayingVoice(null);
            chatList.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the playing mark first and then releases the player, so the next startPlaying builds
     * a new one.
     */
    public synchronized void stopPlaying() {
        adapter.setPlayingVoice(null);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private MediaPlayer mediaPlayer;

    /**
     * At the end of a clip the mark is cleared and the player reset but kept, so startPlaying can
     * reuse it.
     */
    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer arg0) {
            adapter.setPlayingVoice(null);
            arg0.reset();
        }
    }

    /**
     * Plays a clip off the main thread; only the failure toast runs on the UI thread, in
     * onPostExecute.
     */
    private class PlayVoiceTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return startPlaying(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                makeTextShort(getString(R.string.toast_play_voice_failed));
            }
        }

    }

    @SuppressLint("HandlerLeak")
    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 other than 1 means the root got shorter; then both panels are hidden.
                    if (msg.arg1 != 1) {
                        // 键盘隐藏
                        panelLayout.setVisibility(View.GONE);
                        choiseLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Inserts "<img src='ID'> " at the cursor, or appends it when the cursor is out of range, and
     * refuses if the total would pass 400 characters. For id "5" the inserted text is 14
     * characters long. The field is then redrawn and the cursor moved after the insert, limited to
     * the text length.
     */
    class gridClickListener implements AdapterView.OnItemClickListener {
        String[] con = null;

        public gridClickListener(String[] chat) {
            con = chat;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String ids = con[arg2];
            int index = chat_input.getSelectionStart();
            String text = "<img src='" + ids + "'> ";
            Editable edit = chat_input.getEditableText();
            if (text.length() + edit.length() > 400) {
                return;
            }
            if (index < 0 || index >= edit.length()) {
                edit.append(text);
                index = edit.length();
            } else {
                edit.insert(index, text);
                index += text.length();
            }
            try {
                ChatEmotion.TextAsStaticGif(chat_input, chat_input.getText().toString());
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
     * Marks the dot of the selected page and resets every other dot.
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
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
     * Points dirPath at ".YOUXIN/<own id>" and creates it on the SD card if missing. It needs
     * selfInfo to be loaded.
     */
    private void createDir() {
        dirPath = ".YOUXIN" + File.separator + selfInfo.getId();
        if (!FileUtils.isDirExist(dirPath)) {
            FileUtils.createSDDirs(dirPath);
        }

    }

    /**
     * Asks for a 320x320 crop with the bitmap returned in the result, under request code 2.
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
     * Uploads a picture or voice file for a bubble that is already shown. On success the matching
     * packet is queued; on failure the message is marked not sending and passed to handler, which
     * refreshes the bubble and its history row.
     */
    public class UploadFilesTask extends AsyncTask<String, Integer, String> {
        private MessageInfo msgInfo;

        public UploadFilesTask(MessageInfo msg) {
            msgInfo = msg;
        }

        /**
         * The file name serves as the md5 parameter, both in the query and as the form field.
         * Success means the server answered 200.
         */
        public boolean uploadFile(File file, String uploadFileAddress) {
            try {
                String requestUrl = uploadFileAddress + "?md5=" + file.getName();

                Map<String, String> params = new HashMap<String, String>();
                params.put("md5", file.getName());
                FormFile formfile = new FormFile(file.getName(), file, "md5", "application/octet-stream");

                return HttpUploader.post(requestUrl, params, formfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Returns "1" for a voice upload, "2" for a picture upload, and "0" when the file is
         * missing or the upload fails. The endpoint argument tells voice and picture apart.
         */
        @Override
        protected String doInBackground(String... params) {

            File f = new File(params[0]);
            if (f.exists() && uploadFile(f, params[1])) {
                if (params[1].equals("http://" + ProtocolConst.HOST + ":7000/voice/up")) {
                    return "1";
                } else if (params[1].equals("http://" + ProtocolConst.HOST + ":7000/picture/up")) {
                    return "2";
                }
            }
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            // The uploading mark is keyed by the message body, the same string addSelfPicture and
            // addSelfVoice registered.
            adapter.removeUploadingFile(msgInfo.getMsg());
            if ("1".equals(result)) {
                sendVoiceMsg(msgInfo);
            } else if ("2".equals(result)) {
                sendPicMsg(msgInfo);
            } else {
                makeTextShort("发送失败");
                msgInfo.setIssend(false);
                Message m = handler.obtainMessage();
                m.obj = msgInfo;
                handler.sendMessage(m);
            }
        }

    }

    /**
     * Reads the DATA column of the first row for the URI; the cursor is always closed in finally.
     */
    public String getRealPathFromURI(Uri contentUri) {

        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            ContentResolver cr = getContentResolver();
            cursor = cr.query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when the file is missing; otherwise decodes it with the screen width and height
     * as the size bounds.
     */
    private Bitmap matrixImage(String filename) {
        Bitmap bitmap = null;
        File file = new File(filename);
        if (!file.exists()) {
            return bitmap;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return ImageDispose.readBitMap(filename, dm.widthPixels, dm.heightPixels);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back closes the emotion panel first, then the tool panel, and finishes only when neither is
     * open. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (panelLayout.getVisibility() == View.VISIBLE) {
                panelLayout.setVisibility(View.GONE);
            } else if (choiseLayout.getVisibility() == View.VISIBLE) {
                choiseLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Own pictures are read from the local media folder; other people's are looked up in the image
     * loader's disc cache under their download URL. A viewer opens only when that file exists.
     */
    public void openImg(String filename, boolean isSelf) {
        String key = isSelf ? FileUtils.SDCardRoot + ".YOUXIN" + File.separator + DataApplication.self.getId() + File.separator + filename
                : "http://" + ProtocolConst.HOST + ":7000/picture/down?md5=" + filename;
        File file;
        if (isSelf) {
            file = new File(key);
        } else {
            file = ImageLoader.getInstance().getDiscCache().get(key);
        }

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            startActivity(intent);
        }

    }

    /**
     * Queues the voice packet after a successful upload, reusing the bubble's random number so a
     * receipt matches it, and adds the message to the pending set.
     */
    public void sendVoiceMsg(MessageInfo msg) {
        DataPacket packet = new DataPacket((byte) 40, (byte) 100, selfInfo.getId(), receiveID);
        packet.setRandomNum(msg.getRandomNum());
        packet.setName(selfInfo.getName());
        packet.setSubField(msg.getMsg());
        packet.setSubType((byte) 1);
        packet.setAccType((byte) 17);
        sendMsgs.add(msg);
        NetService.messageWorker.addPacket(new SendDataPacket(packet));
    }

    /**
     * Same as sendVoiceMsg, for pictures with subtype 0.
     */
    public void sendPicMsg(MessageInfo msg) {
        DataPacket packet = new DataPacket((byte) 40, (byte) 100, selfInfo.getId(), receiveID);
        packet.setRandomNum(msg.getRandomNum());
        packet.setName(selfInfo.getName());
        packet.setSubField(msg.getMsg());
        packet.setSubType((byte) 0);
        packet.setAccType((byte) 17);
        sendMsgs.add(msg);
        NetService.messageWorker.addPacket(new SendDataPacket(packet));
    }

    /**
     * Builds the T="4" body from record_name and record_time, so "x.amr" and "7" give FN="x.amr"
     * and TL="7". It shows the bubble as uploading, saves it and updates the near list, but does
     * not send; the caller uploads and then UploadFilesTask calls sendVoiceMsg.
     */
    public MessageInfo addSelfVoice() {
        String msg = "<T=\"4\" FN=\"" + record_name + "\" SZ=\"\" FORMAT=\"\" TL=\"" + record_time + "\" HOST=\"\"/>";
        MessageInfo messageInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(), receiveID, target.getName(), msg, getTime(), selfInfo.getId(), true,
                (byte) 1);
        messageInfo.setSelfInfo(true);
        messageInfo.setUin(receiveID);
        messageInfo.setSendHeadid(selfInfo.getHeadID());
        messageInfo.setRandomNum(CommonUtil.createRandom());
        messageInfo.setMsgType(1);
        adapter.addItem(-1, messageInfo);
        adapter.addUploadingFile(msg);
        adapter.notifyDataSetChanged();
        chat_input.setText("");
        ScrollBottom();

        NetService.messageSaver.addPacket(messageInfo);

        // 记录到最近联系人
        saveMsgToNear(messageInfo);
        return messageInfo;
    }

    /**
     * Builds the T="1" body with FP set to send_face, then shows, saves and records the message
     * like addSelfVoice. The packet is only queued by sendPicMsg after the upload.
     */
    public MessageInfo addSelfPicture() {
        String msg = "<T=\"1\" ST=\"\" FP=\"" + send_face + "\"/>";
        MessageInfo messageInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(), receiveID, target.getName(), msg, getTime(), selfInfo.getId(), true,
                (byte) 0);
        messageInfo.setSelfInfo(true);
        messageInfo.setUin(receiveID);
        messageInfo.setSendHeadid(selfInfo.getHeadID());
        messageInfo.setRandomNum(CommonUtil.createRandom());
        adapter.addItem(-1, messageInfo);
        adapter.addUploadingFile(msg);
        adapter.notifyDataSetChanged();
        chat_input.setText("");
        ScrollBottom();
        NetService.messageSaver.addPacket(messageInfo);

        // 记录到最近联系人
        saveMsgToNear(messageInfo);
        return messageInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the emotion bitmap manager no longer alive for this instance, matching onResume,
        // and stops screen state updates.
        ChatEmotionBitmapManager.getInstance().setAlive(false, toString());
        screenObserver.stopScreenStateUpdate();
    }

    /**
     * Runs on the thread pool. It asks OutlineMsgHelper for up to num stored text messages between
     * the own user and the target; the answer comes back to processMessage as 8717 or 8718.
     */
    private void queryOutLineMsg(final String num) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put("USR_REQ", CmdHelper.getSelfID());
                    map.put("CHAT_OBJ", target.id);
                    map.put("OBJ_TYPE", "U");
                    map.put("MSG_TYPE", "TEXT");
                    map.put("NUM", num);
                    map.put("TERM_T", "B");

                    OutlineMsgHelper mOutlineMsgLgnHlper = new OutlineMsgHelper();
                    mOutlineMsgLgnHlper.queryForStream(305, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows online only when the target's entry in all_user is online and the device has a Wi-Fi
     * or mobile connection; otherwise shows offline.
     */
    private void updateStatus() {
        UserInfo u = DataApplication.all_user.get(target.getId());
        if (null != u && u.isOnline() && NetUtil.isWifiOrGprsConn(this)) {
            status.setText("在线");
        } else {
            status.setText("离线");
        }
    }
}
