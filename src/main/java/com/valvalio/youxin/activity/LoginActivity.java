/*
 * Runs the sign-in screen. It pre-fills the form from stored credentials, shows the stored avatar
 * when the typed account matches, and on a login tap puts a splash overlay over the form and wakes
 * the network connection worker. A 30 second timer runs while it waits. The result arrives either
 * as a loginSuc/loginFal broadcast or as a message to processMessage, and both lead to the same
 * handling. Success goes through saveData, which runs once per instance, persists the account,
 * then finishes or opens RtxActivity. Failure or timeout removes the overlay so the user can try
 * again.
 */
package com.valvalio.youxin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.graphic.CircleDrawable;

import java.io.File;

public class LoginActivity extends RtxBaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key, read in onCreate and onNewIntent; when true, a successful login only
	 * finishes this screen instead of opening RtxActivity.
	 */
	public static final String BOOLEAN_DO_NOTHING_ON_SUC = "s";
	/**
	 * Keys into dataHelper: saveData writes them, and onCreate and refreshHeadIcon read the name,
	 * password and id back.
	 */
	public final static String db_id = "id";
	public final static String db_headid = "headid";
	public final static String db_password = "password";
	public final static String db_name = "name";
	public final static String db_realname = "realname";
	public final static String db_mood = "mood";
	public final static String db_hidelogin = "hidelogin";
	public final static String db_openvibra = "openvibra";
	
	public final static String db_status = "status";
	
	private boolean isDoNothingOnSuc = false;
	private ImageView faceImg;
    private Button btnLogin = null;
    private EditText etAccount,etPwd;
    private ImageView login_clear1,login_clear2;
    private ScrollView rootView;
    private InputMethodManager inputMethodManager;
    /**
     * Login timeout timer, non-null only while an attempt is pending; hideLogo and finish cancel
     * it and clear it.
     */
    private CountDownTimer cu;
    /**
     * User delivered by the success path; saveData's background step reads its id, name, mood and
     * head id.
     */
    private UserInfo self;
    
    private View logoView;
    
    private BroadcastReceiver logcRecv;
    
    /**
     * Set by the first success handled and never reset, so later successes are ignored and the
     * timeout's onFinish stays silent.
     */
    private boolean isSaveData ;
    
    /**
     * The root height exceeding the scroll view's height by more than 100 px is taken as the soft
     * keyboard being up, e.g. 1920 - 1100 = 820 > 100. The scroll is posted so it runs after
     * layout, and focus is restored because fullScroll can move it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutLis = new ViewTreeObserver.OnGlobalLayoutListener(){
  		@Override
  		public void onGlobalLayout() {
  			int mRootHeight = rootView.getRootView().getHeight();
  			if((mRootHeight - rootView.getHeight()) > 100){
  				rootView.post(new Runnable(){

					@Override
					public void run() {
						View v = rootView.findFocus();
			  			rootView.fullScroll(ScrollView.FOCUS_DOWN);      //滚动到底部
			  			if(v != null){
			  				v.requestFocus();
			  			}
					}
  					
  				});
  			}
  		}
    };
    
    /**
     * Account input goes through CommonUtil.charNumListener and password input through
     * passwdListener; every account edit refreshes the avatar.
     */
    private void initComp(){
    	faceImg = (ImageView) findViewById(R.id.face);
    	btnLogin = (Button) findViewById(R.id.login_btn_login);
    	etAccount = (EditText) findViewById(R.id.login_edit_account);
    	etAccount.setKeyListener(CommonUtil.charNumListener);
        etPwd = (EditText) findViewById(R.id.login_edit_pwd);
        etPwd.setKeyListener(CommonUtil.passwdListener);
        rootView = (ScrollView) findViewById(R.id.rootView);
        login_clear1 = (ImageView) findViewById(R.id.login_clear1);
        login_clear2 = (ImageView) findViewById(R.id.login_clear2);
        login_clear1.setOnClickListener(this);
        login_clear2.setOnClickListener(this);
        // Watchers are attached before onCreate fills in stored values, so those setText calls
        // already show the clear buttons and refresh the avatar.
        updateClearBtn(etAccount,login_clear1);
        updateClearBtn(etPwd,login_clear2);
        etAccount.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshHeadIcon();
			}
        	
        });
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDoNothingOnSuc = getIntent().getBooleanExtra(BOOLEAN_DO_NOTHING_ON_SUC, false);
        setContentView(R.layout.loginpage);
        if(inputMethodManager == null){
        	inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        
        initComp();
        btnLogin.setOnClickListener(this);
        
        // The form is filled only when both values exist; saveData always writes them together.
        String NAME = dataHelper.getString(db_name, null);
        String PWD = dataHelper.getString(db_password, null);
        if (NAME != null && PWD != null) {
        	etAccount.setText(NAME);
        	etPwd.setText(PWD);
        }
        
        // Removed again in finish, while the observer is still alive.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutLis);
        // Needed when nothing was pre-filled, because then no text watcher has fired yet.
        refreshHeadIcon();
        
        IntentFilter it = new IntentFilter();
        it.addAction("com.valvalio.youxin.loginSuc");
        it.addAction("com.valvalio.youxin.loginFal");
        // Any action other than loginSuc can only be loginFal, given the filter above.
        logcRecv = new BroadcastReceiver(){

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if(arg1.getAction().equals("com.valvalio.youxin.loginSuc")){
					self = (UserInfo) arg1.getSerializableExtra("login_sc_user");
					saveData();
				}else{
					FloatToast.showShort("帐号密码校验失败");
					hideLogo();
				}
			}
        	
        };
        registerReceiver(logcRecv, it);
    }
    
    /**
     * Also releases the receiver when the activity is destroyed without going through finish.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try{
    		unregisterReceiver(logcRecv);
    	}catch(IllegalArgumentException ex){
    		// already unregistered in finish()
    	}
    }
    
	/**
	 * Inputs are trimmed, so "  " counts as empty; the account is checked before the password, and
	 * login starts only when both are non-empty.
	 */
	@Override
	public void onClick(View v) {
		if(v == btnLogin){		
			String name = etAccount.getText().toString().trim();
			String pwd = etPwd.getText().toString().trim();
			if(name == null || "".equals(name)){
				FloatToast.showShort(R.string.toast_please_input_account);
			}else if(pwd == null || "".equals(pwd)){
				FloatToast.showShort(R.string.toast_please_input_pwd);
			}else{
				showLoging(name,pwd);
			}
		}else if(v == login_clear1){
			etAccount.setText("");
			refreshHeadIcon();
		}else if(v == login_clear2){
			etPwd.setText("");
		}
	}
	
	/**
	 * Code 300 carries the UserInfo in obj, 301 means the credentials were rejected, and 901
	 * carries an error text; other codes are ignored.
	 */
	@Override
	public void processMessage(Message msg) {
		switch(msg.what){
		case 300:
			self = (UserInfo) msg.obj;
			saveData();
			break;
		case 301:
			FloatToast.showShort("帐号密码校验失败");
			hideLogo();
			break;
		case 901:
			String errMsg = (String) msg.obj;
			FloatToast.showShort(errMsg);
			hideLogo();
			break;
		}
	}
	
	private void saveData(){
		// 登录成功的广播和 300 消息都会到达, 只处理一次
		if(isSaveData) return;
		isSaveData = true;
		// The background step stores the typed credentials, the status as the st_android resource
		// id in text form, and the user's profile; onPostExecute then runs on the UI thread.
		new AsyncTask<Integer,Integer,Integer>(){
			@Override
			protected Integer doInBackground(Integer... params) {
				dataHelper.putString(db_name, etAccount.getText().toString());
				dataHelper.putString(db_password, etPwd.getText().toString());
				DataApplication.self.setLoginName(etAccount.getText().toString());
				DataApplication.self.setPwd(etPwd.getText().toString());
				
				 dataHelper.putString(db_status, String.valueOf(R.drawable.st_android));
			        
			        // self is non-null here because both success paths assign it just before
			        // calling saveData.
			        dataHelper.putString(db_id,self.getId());
			        dataHelper.putString(db_realname,self.getName());
			        dataHelper.putString(db_mood, self.getMood());
			        dataHelper.putString(db_headid, String.valueOf(self.getHeadID()));

				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if(isDoNothingOnSuc){
					finish();
				}else{
					Intent intent = new Intent(getApplicationContext(),RtxActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}.execute(0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // A reused instance takes the new caller's choice of what to do on success.
        isDoNothingOnSuc = intent.getBooleanExtra(BOOLEAN_DO_NOTHING_ON_SUC, false);
	}

	@Override
    public void finish() {
		// Cleanup shares one try block, so an exception from an earlier step skips the later ones.
		super.finish();
		try{
			unregisterReceiver(logcRecv);
			if(rootView.getViewTreeObserver() != null && rootView.getViewTreeObserver().isAlive()){
				// Only an alive observer accepts listener removal, hence the isAlive check.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutLis);
			}
			if(cu != null){
				// Stops a pending timeout from showing its toast after the screen has closed.
				cu.cancel();
				cu = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the whole app; returning true consumes every key, not only Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
        } 
        return true;
    }
    
    private void exitApp() {
    	// The service intent is scoped to this package before it is stopped; System.exit then ends
    	// the process after the activity's own exit().
    	Intent service = new Intent("com.valvalio.youxin.service.NetService");
    	service.setPackage(getPackageName());
    	stopService(service);
    	finish();
    	exit();
    	System.exit(0);
    }
    
    private void showLoging(String name,String pwd){
    	View logo = getLogo();
    	// The overlay fills the window and fades in over the form.
    	addContentView(logo,logo.getLayoutParams());
    	logo.startAnimation(getLogoInAni());
    	if(inputMethodManager != null){
    		inputMethodManager.hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
        }
    	DataApplication.self.setLoginName(name);
		DataApplication.self.setPwd(pwd);
		// The credentials must be set on DataApplication.self before the worker is woken, because
		// the login name and password are read from there.
		NetService.connectionWorker.setState((byte) 1);
		NetService.con.wakeUpConnectionWorker();
		// Login times out after 30 seconds unless the login result has arrived
    	cu = new CountDownTimer(30000, 1000) {
			
			@Override
			public void onFinish() {
				// If a success is already being saved, the timeout is not reported.
				if(!isSaveData){
					FloatToast.showShort(R.string.toast_loging_time_out);
					hideLogo();
				}
			}
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
		}.start();
    }
    
    /**
     * Each part is skipped when already cleared, so repeated failure and timeout calls do no harm.
     */
    private void hideLogo(){
    	if(cu != null){
    		cu.cancel();
    		cu = null;
    	}
    	if(logoView != null){
			((ViewGroup)logoView.getParent()).removeView(logoView);
			logoView = null;
		}
    }
    
    private void updateClearBtn(final EditText et,final ImageView btn){
    	et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String s1 = s.toString();
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				if(s1 != null && !s1.equals("")){
					btn.setVisibility(View.VISIBLE);
				}else{
					btn.setVisibility(View.INVISIBLE);
				}
			}
        	
        });
    }
    
    /**
     * The inflated view is cached, and FILL_PARENT on both axes makes it cover the form
     * completely.
     */
    private View getLogo(){
		if(logoView != null){
			return logoView;
		}
		logoView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.splash, null);
		logoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		// Swallow clicks so the login form below cannot be used while logging in
		logoView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
           
			}
		});
		return logoView;
	}
    
    private AlphaAnimation getLogoInAni(){
		// Fades from transparent to opaque over 500 ms.
		AlphaAnimation ta = new AlphaAnimation(0,1.0f);
		ta.setDuration(500);
		return ta;
	}
    
    /**
     * Always resets to the default avatar first. It loads a stored avatar only when the typed
     * account equals the stored name and a non-empty id is stored, looking that user up by id.
     */
    private void refreshHeadIcon(){
    	String NAME = dataHelper.getString(db_name, null);
    	String acc = etAccount.getText().toString();
    	faceImg.setImageResource(R.drawable.login_default_avatar);
    	if(acc != null && NAME != null){
    		if(acc.equals(NAME)){
    			String id = dataHelper.getString(db_id, "");
    			if(id != null && !id.equals("")){
    				UserInfo u = UserInfoDao.getDBProxy(this).findSelf(id);
    				if(u != null){
    					Drawable d;
    					// Head ids below 1000 are built-in avatars, others are downloaded images
    					if(u.getHeadID() < 1000){
    						// Relies on consecutive resource ids, e.g. head id 5 gives rimg_01 +
    						// 5.
    						d = getResources().getDrawable(R.drawable.rimg_01 + u.getHeadID());
    					}else{
    						 // For example, id "abc" with head 1234 gives SDCardRoot + HEAD_PATH +
    						 // "/abc_1234.jpeg".
    						 d = Drawable.createFromPath(FileUtils.SDCardRoot + ProtocolConst.HEAD_PATH +File.separator+ id + "_" + u.getHeadID() + ".jpeg");
    					}
    					 
    					// createFromPath yields null for a missing or unreadable file, which
    					// leaves the default avatar.
    					if(d != null){
    						CircleDrawable c = new CircleDrawable(((BitmapDrawable) d).getBitmap());
    						faceImg.setImageDrawable(c);
    					}
    				}
    				
    			}
    		}
    	}
    }
}
