/*
 * Shows one user's profile card, filled from the UserInfo passed in the "INFO" extra. What it
 * offers depends on who is shown: your own card lets you change your avatar, signature and
 * password and view your code card; another user's card offers call, SMS, email, history and add
 * or delete friend. The avatar path runs from the face dialog through the gallery or camera, then
 * crop, save as JPEG, upload on an AsyncTask, and finally a Handler that sends the new avatar id
 * to the server. A system avatar picked from the grid skips the upload and goes straight to that
 * last request. The cmd field gathers outcomes, and finish() returns it as the activity result.
 */
package com.valvalio.youxin.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.HeadGridAdapter;
import com.valvalio.data.infos.MenuInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.http.entity.CmdHelper;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyAddContact;
import com.valvalio.youxin.logic.ModifyDeleteContact;
import com.valvalio.youxin.logic.ModifyUserLogic;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.FormFile;
import com.valvalio.youxin.tools.HttpUploader;
import com.valvalio.youxin.tools.ImageDispose;
import com.valvalio.youxin.ui.ModHeadWin;
import com.valvalio.youxin.widget.DialogFourButton;
import com.valvalio.youxin.widget.DialogMuiltButton;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtxPeopleCardActivity extends RtxBaseActivity {

	/**
	 * Result code that finish() hands back to the caller after a friend is deleted, whether the
	 * delete comes from the dialog callback or from message 310.
	 */
	public static final int CMD_DELETE_FRIEND_SUCCESS = 10001;

	/**
	 * Intent extra key for the caller's page name; the value becomes the text of the title bar's
	 * back button.
	 */
	public static final String FROM_PAGE_NAME = "name";

	/* 请求识别码 */
	private final static int IMAGE_REQUEST_CODE = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to route camera,
	 * gallery and crop results.
	 */
	private final static int CAMERA_REQUEST_CODE = 1;
	private final static int RESULT_REQUEST_CODE = 2;
	/**
	 * Only passed when launching EditMoodActivity; the edited mood is recognised by result code
	 * 905, not by this request code.
	 */
	private final static int EDIT_MOOD_REQUEST_CODE = 3;

	/**
	 * Directory for camera photos; the capture intent writes imageFileName here and
	 * onActivityResult reads it back from the same place.
	 */
	private final static String PROGRAM_DIRECTORY_PHOTO = Environment
			.getExternalStorageDirectory() + File.separator
			+ ProtocolConst.PHOTO_PATH;
	/**
	 * Directory for cropped avatar files, with a trailing separator so a file name can be appended
	 * directly.
	 */
	private final static String PROGRAM_DIRECTORY_HEAD = Environment
			.getExternalStorageDirectory() + File.separator
			+ ProtocolConst.HEAD_PATH + File.separator;

	/**
	 * Static so other screens can read which friend was just removed; it is set only when a delete
	 * succeeds.
	 */
	public static String mCurDelFriendId = "";

	/**
	 * Caller's page name from the FROM_PAGE_NAME extra, shown as the back label.
	 */
	private String mFromPage;
	private ImageView mFace, mAdArrow;
	private Gallery mBackGround;
	private TextView mPhone, mMobile, mSex, mName, mDept, mSign, mEmail;
	private Button mAddBtn, mDelBtn;
	/**
	 * 集群按钮,当用户是我们的好友时，点击该控件，跳转到 用户在集群中个人信息详情页面
	 */
	private RelativeLayout mTribeBtn;
	/* 多个号码时选择拨打的号码 */
	private DialogMuiltButton mCallDialog;
	private DialogFourButton mFaceDialog;

	/**
	 * User being shown; it may be null, and it is replaced by the first entry of a 410 query
	 * result.
	 */
	private UserInfo mUserInfo;
	private DialogTwoButton mAddFriendDialog;
	private ModifyAddContact mAddLogic;

	private ModifyDeleteContact mDelLogic;
	/** 修改心情请求逻辑 */
	private ModifyUserLogic mMoodLogic;

	/**
	 * imageFileName is the timestamped camera file name, set when the capture button is pressed
	 * and read when the camera returns.
	 */
	private String imageFileName, faceName;
	/**
	 * Avatar id being requested, either a grid position or a value from CommonUtil.calFaceId;
	 * upload results for any other id are ignored.
	 */
	private int mReqHeadId;
	private ModifyUserLogic mModFaceLogic;

	/**
	 * Created only on your own card, which is also the only case where the face, and so every path
	 * that saves the avatar, can be clicked.
	 */
	private UserInfoDao mUserInfoDao;

	/**
	 * Result code that finish() passes to setResult; it stays 0 unless a message or result sets
	 * it.
	 */
	private int cmd;

	private View mBarCode;

	/** 底部三个小按钮 */
	private View mSendEmail, mSendSms, mCall, mPwdBtn;

	private DialogTwoButton delFriendDialog;

	/**
	 * Not read or written anywhere in this class.
	 */
	protected MessageInfo msgInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_new_card);
		Intent it = getIntent();
		mFromPage = it.getStringExtra(RtxPeopleCardActivity.FROM_PAGE_NAME);
		mUserInfo = (UserInfo) it.getSerializableExtra("INFO");
		// Must run after mUserInfo and mFromPage are read, because the view setup branches on
		// them.
		initView();
	}

	/**
	 * Binds views and chooses among three layouts: no user (friend controls hidden), your own card
	 * (editable face, signature, password and code card), or another user (contact buttons plus
	 * add or delete depending on friendship).
	 */
	private void initView() {
		TextView mCenterTitle = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		mCenterTitle.setText(R.string.label_user_info_card);

		View lefyBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		lefyBtn.setOnClickListener(mOnClickLis);
		lefyBtn.setVisibility(View.VISIBLE);
		TextView leftTv = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		leftTv.setText(mFromPage);
		mBackGround = (Gallery) findViewById(R.id.background);
		initBackGroudGallery();
		mFace = (ImageView) findViewById(R.id.face);
		mPhone = (TextView) findViewById(R.id.phone_content);
		mMobile = (TextView) findViewById(R.id.mobile_content);
		mSex = (TextView) findViewById(R.id.sex);
		mName = (TextView) findViewById(R.id.name);
		mDept = (TextView) findViewById(R.id.dept_content);
		mSign = (TextView) findViewById(R.id.sign_content);
		mEmail = (TextView) findViewById(R.id.email_content);

		View history = findViewById(R.id.view_history);
		history.setOnClickListener(mOnClickLis);

		mAddBtn = (Button) findViewById(R.id.add_friend);
		mAddBtn.setOnClickListener(mOnClickLis);
		mDelBtn = (Button) findViewById(R.id.del_friend);
		mDelBtn.setOnClickListener(mOnClickLis);

		mBarCode = findViewById(R.id.my_code);
		mBarCode.setVisibility(View.GONE);
		mTribeBtn = (RelativeLayout) findViewById(R.id.view_tribe);
		mTribeBtn.setOnClickListener(mOnClickLis);

		// A null user shows only the static fields; refreshInfo leaves them blank.
		if (null == mUserInfo) {// 如果用户为空 则隐藏好友按钮(Add,Del,Trible)
			mAddBtn.setVisibility(View.GONE);
			mDelBtn.setVisibility(View.GONE);
			mTribeBtn.setVisibility(View.GONE);
		} else {// 如果用户不为空，则判断是否为当前用户
			UserInfo self = DataApplication.self;
			// Compares ids, so a different UserInfo object for the same account still counts as
			// self.
			if (mUserInfo.getId().equals(self.getId())) {// 该用户是我自己，设置个人心情
																// 由于没好友,才隐藏好友按钮
				mFace.setOnClickListener(mOnClickLis);
				mBarCode.setVisibility(View.VISIBLE);
				mBarCode.setOnClickListener(mOnClickLis);
				mPwdBtn = findViewById(R.id.my_pwd);
				mPwdBtn.setVisibility(View.VISIBLE);
				mPwdBtn.setOnClickListener(mOnClickLis);
				View signContainer = findViewById(R.id.sign);
				signContainer.setClickable(true);
				signContainer.setOnClickListener(mOnClickLis);
				mAdArrow = (ImageView) findViewById(R.id.ad_arrow);
				mAdArrow.setVisibility(View.VISIBLE);
				mUserInfoDao = UserInfoDao.getDBProxy(this);

				history.setVisibility(View.GONE);
				mAddBtn.setVisibility(View.GONE);
				mDelBtn.setVisibility(View.GONE);
				mTribeBtn.setVisibility(View.GONE);
			} else {// 该用户是其他用户,显示底部按钮
				View bootoms = findViewById(R.id.bottom_btns);
				bootoms.setVisibility(View.VISIBLE);
				mSendEmail = findViewById(R.id.a_new_card_send_email);
				mSendSms = findViewById(R.id.a_new_card_send_sms);
				mCall = findViewById(R.id.a_new_card_call);
				initBottomBtnSelector();
				mCall.setOnClickListener(mOnClickLis);
				mSendSms.setOnClickListener(mOnClickLis);
				mSendEmail.setOnClickListener(mOnClickLis);

				// 如果为我的好友则隐藏加好友按钮，显示删除按钮，Tribe按钮，反之亦然
				if (null != DataApplication.all_user.get(mUserInfo.id)) {
					mAddBtn.setVisibility(View.GONE);
					mDelBtn.setVisibility(View.VISIBLE);
					mTribeBtn.setVisibility(View.VISIBLE);
				} else {
					mAddBtn.setVisibility(View.VISIBLE);
					mDelBtn.setVisibility(View.GONE);
					mTribeBtn.setVisibility(View.GONE);
				}
				// Asks the server for fresh details; the answer arrives as message 410 in
				// processMessage and replaces mUserInfo.
				CmdHelper.queryUser(mUserInfo.id);
			}
		}
		refreshInfo();
	}

	/**
	 * Copies mUserInfo into the text views and face image; called at setup and again after each
	 * 410 query result.
	 */
	private void refreshInfo() {
		if (null != mUserInfo) {
			// Only "1" maps to 男; any other value, null included, shows 女.
			mSex.setText("1".equals(mUserInfo.getSex()) ? "男" : "女");
			mPhone.setText(mUserInfo.getTelphone());
			mMobile.setText(mUserInfo.getMobile());
			mEmail.setText(mUserInfo.getEmail());
			if (mUserInfo.getId() != null) {
				mName.setText(mUserInfo.getName());
			}

			if (mUserInfo.getDeptName() != null) {
				mDept.setText(mUserInfo.getDeptName());
			}

			mSign.setText(mUserInfo.getMood());
			CommonUtil.setUserFaceImg(mFace, mUserInfo, false);
		}

	}

	/** 修改个性签名 */
	private void modifySign(String sign) {
		if (null != mMoodLogic && mMoodLogic.isRequesting()) {
			FloatToast.showShort(R.string.toast_modify_gp_mood);
			return;
		}

		if (null == mMoodLogic) {
			mMoodLogic = new ModifyUserLogic();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("USR_REQ", mUserInfo.getId());
		params.put("SIGN", sign);

		// Callback id 1 means success; any other id shows the failure toast.
		mMoodLogic.modify(params, new AbsCallback() {

			@Override
			protected void onResult(int id, Object data) {
				if (1 == id) {
					FloatToast.showShort(R.string.toast_modify_sign_success);
				} else {
					FloatToast.showShort(R.string.toast_modify_sign_faild);
				}

			}
		}, 1, -1);
	}

	/**
	 * Shows a popup grid of 77 built-in avatars whose drawable ids count up from a fixed base. The
	 * tapped position becomes mReqHeadId and is sent right away, with no upload.
	 */
	private void initHeadWin() {
		ArrayList<MenuInfo> menus = new ArrayList<MenuInfo>();
		for (int i = 0; i < 77; i++) {
			// 系统头像资源id连续排列
			MenuInfo info = new MenuInfo(CommonUtil.createHeadMenu(
					getResources(), 2130837636 + i));
			menus.add(info);
		}
		View contentView = View.inflate(this, R.layout.head_popup_window, null);
		final GridView gridView = (GridView) contentView;
		HeadGridAdapter gridAdapter = new HeadGridAdapter(this, menus);
		final ModHeadWin win = new ModHeadWin(gridView,
				ViewGroup.LayoutParams.WRAP_CONTENT, 300, this);
		win.setGridView(gridAdapter);
		win.setBackground(R.drawable.trans);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				win.dismiss();
				mReqHeadId = arg2;
				modPersonFace();
			}
		});
		win.showWin(findViewById(R.id.top_root));
	}

	@SuppressLint("HandlerLeak")
	private Handler mModFaceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == mReqHeadId && msg.arg1 == 1) {
				modPersonFace();
			} else {
				FloatToast.showShort(R.string.toast_mod_face_fd);
			}
		}
	};

	/**
	 * Sends AVATAR=mReqHeadId. Unlike modifySign, a request already running is cancelled and
	 * replaced, so the latest choice wins.
	 */
	private void modPersonFace() {
		if (null != mModFaceLogic && mModFaceLogic.isRequesting()) {
			mModFaceLogic.cancel();
			mModFaceLogic = null;
		}
		if (null == mModFaceLogic) {
			mModFaceLogic = new ModifyUserLogic();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("USR_REQ", mUserInfo.getId());
		params.put("AVATAR", mReqHeadId + "");

		mModFaceLogic.modify(params, new AbsCallback() {
			@Override
			protected void onResult(int id, Object data) {
				System.out.println(1 == id ? "修改资料成功"
						: "修改资料失败");

				FloatToast.showShort(1 == id ? R.string.toast_mod_face_sc
						: R.string.toast_mod_face_fd);
				// On success the new head id goes into both the global self record and mUserInfo,
				// and is saved through mUserInfoDao so the local copy matches the server.
				if (1 == id) {
					/* 修改本人的头像需要修改本人的信息 */
					UserInfo self = DataApplication.self;
					self.setHeadID((mReqHeadId));
					mUserInfo.setHeadID((mReqHeadId));
					CommonUtil.setUserFaceImg(mFace, self, false);
					mUserInfoDao.save(self, self.getId());
				}
			}
		}, 1, -1);
	}

	/**
	 * Feeds the background Gallery a virtually endless adapter that cycles four drawables by
	 * position % 4; for example, position 4002 gives 2 and so pp3. Each selection is saved through
	 * switchBackGround.
	 */
	private void initBackGroudGallery() {
		mBackGround.setAdapter(new BaseAdapter() {
			private LayoutInflater lp = LayoutInflater
					.from(RtxPeopleCardActivity.this);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (null == convertView) {
					convertView = lp.inflate(R.layout.item_people_card_bg, null);
				}
				int rId = 0;
				switch (position % 4) {
				case 0:
					rId = R.drawable.pp1;
					break;
				case 1:
					rId = R.drawable.pp2;
					break;
				case 2:
					rId = R.drawable.pp3;
					break;
				case 3:
					rId = R.drawable.pp4;
					break;
				}
				convertView.setBackgroundResource(rId);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// An effectively endless count lets the gallery scroll in both directions from the
				// middle start position set in onResume.
				return Integer.MAX_VALUE;
			}
		});

		mBackGround.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				switchBackGround();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	/**
	 * Saves the selected background as an index from 0 to 3, which onResume reads back.
	 */
	private void switchBackGround() {
		id7 = mBackGround.getSelectedItemPosition() % 4;
		dataHelper.putString("db_myinfo_background", id7 + "");
	}

	/**
	 * Single listener for every clickable view; it dispatches on the view id.
	 */
	private android.view.View.OnClickListener mOnClickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.a_new_card_send_sms:
				sendSmsToUser();
				break;
			case R.id.a_new_card_call:
				callUser();
				break;
			case R.id.a_new_card_send_email:
				sendEmail();
				break;
			case R.id.face:
				showFaceDialog();
				break;
			case R.id.sign:
				editSign();
				break;
			case R.id.my_pwd:
				Intent intent = new Intent(getApplicationContext(),
						ModifyPwdActivity.class);
				intent.putExtra("f", getString(R.string.title_person_card));
				startActivity(intent);
				break;
			case R.id.my_code:
				viewBarCode();
				break;
			case R.id.view_history:
				viewHistory();
				break;
			case R.id.view_tribe:
				Intent i = new Intent();
				i.setClass(getApplicationContext(),
						FdTbUserDetailActivity.class);
				i.putExtra("f", getString(R.string.title_person_card));
				// Passes the whole UserInfo to the cluster detail page under the key "d".
				i.putExtra("d", mUserInfo);
				startActivity(i);
				break;
			case R.id.del_friend:
				delFriend();
				break;
			case R.id.add_friend:// 加好友
				addFriend();
				break;
			case R.id.custom_title_bar_normal_left_container:// 返回
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void processMessage(android.os.Message msg) {
		switch (msg.what) {
		case 308:
			cmd = 308;
			break;
		case 309:
			cmd = 309;
			break;
		case 310:// 删除好友成功
			cmd = CMD_DELETE_FRIEND_SUCCESS;
			finish();
			break;
		case 311:// 删除好友失败
			FloatToast.showShort("删除好友失败...");
			break;
		case 404:
			if (mUserInfo != null) {
				// On a confirmed profile change the current mUserInfo is written to the local
				// database.
				mUserInfoDao.save(mUserInfo, mUserInfo.getId());
			}
			break;
		case 405:// 修改个人信息失败
			FloatToast.showShort(R.string.toast_modify_user_info_fd);
			break;
		case 410:// 用户信息查询结果
			@SuppressWarnings("unchecked")
			List<UserInfo> list = (List<UserInfo>) msg.obj;
			if (list.size() > 0) {
				mUserInfo = list.get(0);
				refreshInfo();
			} else {
				FloatToast.showShort(R.string.toast_query_user_info_failed);
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 308) {
			this.cmd = 308;
		} else if (resultCode == 309) {
			this.cmd = 309;
		} else if (resultCode == 905) {
			String mood = data.getStringExtra("mood");
			mSign.setText(mood);
			this.mUserInfo.setMood(mood);
			modifySign(mood);
			this.cmd = 905;
		} else if (resultCode == 8101) {
			String userName = data.getStringExtra("userName");
			this.mUserInfo.setName(userName);
			// 更新数据库
			NetService.con.modPerson(this.mUserInfo);
			this.cmd = 8101;
		}
		// The 905 and 8101 results already carry all they need, so only avatar-related results go
		// on to the request-code switch.
		if (resultCode != RESULT_CANCELED
				&& resultCode != 905
				&& resultCode != 8101) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			// 如果是调用相机拍照时
			case CAMERA_REQUEST_CODE:
				if (FileUtils.hasSdcard()) {
					// The photo was written to PROGRAM_DIRECTORY_PHOTO/imageFileName by the
					// camera, so it is read back by name rather than from the result data.
					File tempFile = new File(PROGRAM_DIRECTORY_PHOTO
							+ File.separator + imageFileName);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					FloatToast
							.showShort(R.string.toast_has_not_sdcard_to_save_photo);
				}
				break;
			// 取得裁剪后的图片
			case RESULT_REQUEST_CODE:
				/**
				 * 非空判断大家一定要验证，如果不验证的话，
				 * 
				 * 在剪裁之后如果发现不满意，要重新裁剪，丢弃
				 * 
				 * 当前功能时，会报NullException
				 */
				if (data != null) {
					getImageToView(data);
					// Recomputed with the same formula getImageToView used, so the file checked
					// and uploaded below has the name it was just saved under.
					mReqHeadId = CommonUtil.calFaceId(mUserInfo.getHeadID());
					File file = new File(FileUtils.SDCardRoot
							+ ProtocolConst.HEAD_PATH + File.separator
							+ mUserInfo.getId() + "_" + mReqHeadId + ".jpeg");
					if (file == null || !file.exists() || !file.isFile()) {
						FloatToast
								.showShort(R.string.toast_upload_img_failed);
						return;
					}
					// Uploads to the file server on port 7000 of the protocol host; when it
					// finishes, the result goes to mModFaceHandler.
					new UploadFilesTask(mUserInfo.getId(), mReqHeadId)
							.execute("http://" + ProtocolConst.HOST + ":7000/fileserver/upload/image");
					// cmd 904 is recorded here as soon as the upload starts, before its result is
					// known.
					this.cmd = 904;
				}
				break;
			}
		}
	}

	/**
	 * Uploads one avatar file off the UI thread. doInBackground rebuilds the file path from userId
	 * and faceId and returns "1" or "0"; onPostExecute reports the result through mModFaceHandler.
	 */
	public class UploadFilesTask extends AsyncTask<String, Integer, String> {
		String userId;
		int faceId;

		public UploadFilesTask(String userId, int faceId) {
			this.userId = userId;
			this.faceId = faceId;
		}

		/**
		 * 上传单个文件
		 * 
		 * @param file
		 *            需要上传的文件
		 * @param target
		 *            上传地址
		 * @return 是否上传完成
		 */
		public boolean uploadFile(File file, String target) {
			String requestUrl = target;
			boolean flag = false;
			try {
				Map<String, String> params = new HashMap<String, String>();
				FormFile formfile = new FormFile(userId + "_" + faceId + ".jpeg",
						file, "head", "application/octet-stream");
				flag = HttpUploader.post(requestUrl, params, formfile);
			} catch (Exception e) {
				e.printStackTrace();
				return flag;
			}
			return flag;

		}

		@Override
		protected String doInBackground(String... paths) {

			File file = new File(FileUtils.SDCardRoot
					+ ProtocolConst.HEAD_PATH + File.separator + userId + "_"
					+ faceId + ".jpeg");
			// A missing file gives "0" without any network call.
			if (file.exists()) {
				boolean isOK = uploadFile(file, paths[0]);
				if (isOK) {
					return "1";
				}
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			// A result for an avatar id the user has since moved away from is dropped, so an older
			// upload cannot override a newer choice.
			if (faceId == mReqHeadId) {
				if (null != result && "1".equals(result)) {
					mModFaceHandler.obtainMessage(faceId, 1, 0).sendToTarget();
				} else {
					mModFaceHandler.obtainMessage(faceId, 0, 0).sendToTarget();
				}
			}
		}
	}

	/**
	 * Opens the avatar source dialog, which is built once and reused. Its buttons, in order, are
	 * gallery, camera, system avatars and cancel; nothing happens if it is already showing.
	 */
	private void showFaceDialog() {
		if (null != mFaceDialog && mFaceDialog.isShowing()) {
			return;
		}
		if (null == mFaceDialog) {
			mFaceDialog = new DialogFourButton(this) {

				@Override
				protected void OnBtn4Click() {
					// 取消
					this.dismiss();
				}

				@Override
				protected void OnBtn3Click() {
					// 选择系统头像
					this.dismiss();
					initHeadWin();
				}

				@Override
				protected void OnBtn2Click() {
					this.dismiss();
					// 以下是来自拍照获取
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					if (FileUtils.hasSdcard()) {
						createDir();
						// The timestamp name stays in imageFileName so onActivityResult can find
						// the photo when the camera returns.
						imageFileName = Long
								.toString(System.currentTimeMillis())
								+ ".jpeg";
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(PROGRAM_DIRECTORY_PHOTO,
										imageFileName)));
					} else {
						FloatToast
								.showShort(R.string.toast_has_not_sdcard_to_save_photo);
					}
					startActivityForResult(intentFromCapture,
							CAMERA_REQUEST_CODE);

				}

				@Override
				protected void OnBtn1Click() {
					this.dismiss();
					if (FileUtils.hasSdcard()) {
						createDir();
						// 从相册中取
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*"); // 设置文件类型
						intentFromGallery
								.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE);

					} else {
						FloatToast
								.showShort(R.string.toast_has_not_sdcard_to_get_photo);
					}

				}
			};
		}
		mFaceDialog.setBtnsText(R.string.label_choose_face_from_photo,
				R.string.label_choose_face_from_camara,
				R.string.label_choose_face_from_system, R.string.cancel);
		mFaceDialog.show();

	}

	/**
	 * Makes sure both the photo and head directories exist before the camera or crop step writes
	 * into them.
	 */
	private void createDir() {
		String dirPath = ProtocolConst.PHOTO_PATH;
		boolean isDirExist = FileUtils.isDirExist(dirPath);
		if (!isDirExist) {
			FileUtils.createSDDirs(dirPath);
		}

		dirPath = ProtocolConst.HEAD_PATH;
		isDirExist = FileUtils.isDirExist(dirPath);
		if (!isDirExist) {
			FileUtils.createSDDirs(dirPath);
		}
	}

	/**
	 * 剪裁图片
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 把剪裁过的图片缩放后保存到本地.
	 */
	private void getImageToView(Intent data) {
		// Without extras nothing is saved, and the existence check in onActivityResult then shows
		// the upload failure toast.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			Matrix matrix = new Matrix();
			// Scales the 320x320 crop down to 160x160, then saves it as a JPEG at quality 90 under
			// userId_faceId.jpeg.
			photo = ImageDispose.zoomImage(photo, 160, 160, matrix);
			int faceId = CommonUtil.calFaceId(mUserInfo.getHeadID());
			faceName = mUserInfo.getId() + "_" + faceId + ".jpeg";
			FileUtils.saveBitmapToJpg(photo, PROGRAM_DIRECTORY_HEAD + faceName,
					90);
		}
	}

	/**
	 * Confirms, then sends a friend request. The dialog is built once with the name current at
	 * that moment and reused later. A second request is refused while one is still running.
	 */
	private void addFriend() {
		if (null != mAddFriendDialog && mAddFriendDialog.isShowing()) {
			return;
		}
		if (null == mAddFriendDialog) {
			mAddFriendDialog = new DialogTwoButton(this,
					getString(R.string.label_add_friend),
					getString(R.string.label_add_friend_content,
							mUserInfo.getName())) {
				@Override
				/*
				 * 对话框的取消操作
				 */
				protected void OnRightBtnClick() {
					this.dismiss();
				}

				/*
				 * 确认对话框，验证请求，发送请求
				 */
				@Override
				protected void OnLeftBtnClick() {
					this.dismiss();
					if (null != mAddLogic && mAddLogic.isRequesting()) {
						FloatToast.showShort(R.string.toast_request_has_send);
						return;
					}
					if (null == mAddLogic) {
						mAddLogic = new ModifyAddContact();
					}
					UserInfo self = DataApplication.self;
					mAddLogic.addContact(self.getId(), mUserInfo,
							new AbsCallback() {

								@Override
								protected void onResult(int id, Object data) {
									if (1 == id) {
										FloatToast
												.showShort(getString(
														R.string.toast_add_friend_success,
														mUserInfo.getName()));
										// Success switches the card to the friend layout: delete
										// and cluster buttons shown, add button hidden.
										mDelBtn.setVisibility(View.VISIBLE);
										mAddBtn.setVisibility(View.GONE);
										mTribeBtn.setVisibility(View.VISIBLE);
									} else {
										FloatToast
												.showShort(getString(
														R.string.toast_add_friend_failed,
														mUserInfo.getName()));
									}
								}
							}, 1, -1);
				}
			};
		}
		mAddFriendDialog.setBtnsText(R.string.ok, R.string.cancel);
		mAddFriendDialog.show();
	}

	/**
	 * Builds a new confirmation dialog on every call. On success it records the id in
	 * mCurDelFriendId, sets the delete-success result and finishes.
	 */
	private void delFriend() {
		delFriendDialog = new DialogTwoButton(this, R.string.label_del_friend,
				R.string.dialog_content_del_fd_confirm) {
			@Override
			protected void OnRightBtnClick() {
				this.dismiss();
			}

			@Override
			protected void OnLeftBtnClick() {

				this.dismiss();
				if (null != mDelLogic && mDelLogic.isRequesting()) {
					FloatToast.showShort(R.string.toast_request_has_send);
					return;
				}
				if (null == mDelLogic) {
					mDelLogic = new ModifyDeleteContact();
				}
				UserInfo self = DataApplication.self;
				mDelLogic.delContact(self.getId(), mUserInfo,
						new AbsCallback() {

							@Override
							protected void onResult(int id, Object data) {
								if (1 == id) {
									mCurDelFriendId = mUserInfo.getId();
									FloatToast.showShort(R.string.toast_del_friend);
									cmd = CMD_DELETE_FRIEND_SUCCESS;
									finish();
									mAddBtn.setVisibility(View.VISIBLE);
									mDelBtn.setVisibility(View.GONE);

								} else {
									FloatToast
											.showShort(R.string.toast_del_friend_failed);
								}
							}
						}, 1, -1);

			}
		};
		delFriendDialog.setBtnsText(R.string.ok, R.string.cancel);
		delFriendDialog.show();
	}

	// “个性签名”点击事件
	private void editSign() {
		Intent it = new Intent(getApplicationContext(),
				EditMoodActivity.class);
		it.putExtra("content", mUserInfo.getMood());
		it.putExtra("title", getString(R.string.info_signature));
		it.putExtra("from", getString(R.string.label_user_info_card));
		startActivityForResult(it, EDIT_MOOD_REQUEST_CODE);
	}

	/** 查看消息 */
	private void viewHistory() {
		Intent intent = new Intent(this, RtxHistoryActivity.class);
		// Chat type 1 with the user's id selects the one-to-one history with this user.
		intent.putExtra("CHAT_TYPE", 1);
		intent.putExtra("TARGET_ID", this.mUserInfo.getId());
		this.startActivity(intent);
	}

	private void viewBarCode() {
		Intent intent = new Intent(this, RtxBarCodeCardActivity.class);
		intent.putExtra("p", getString(R.string.title_person_card));
		this.startActivity(intent);
	}

	/**
	 * Opens the SMS app for the mobile number. An empty number shows a toast; if no SMS app
	 * exists, the error is only logged.
	 */
	private void sendSmsToUser() {
		String mob = mUserInfo.getMobile();
		if (null == mob || mob.equals("")) {
			FloatToast.showShort(R.string.toast_has_no_number);
			return;
		}
		Uri uri = Uri.parse("smsto:" + mob);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Opens a mail app for the user's address. An empty address and a missing mail app each show
	 * their own toast.
	 */
	private void sendEmail() {
		String e = mUserInfo.getEmail();// 邮件信息
		if (null == e || e.equals("")) {
			FloatToast.showShort(R.string.toast_email_is_null);
			return;
		}
		Uri uri = Uri.parse("mailto:" + e);
		Intent MymailIntent = new Intent(Intent.ACTION_SENDTO, uri);
		try {
			startActivity(MymailIntent);
		} catch (ActivityNotFoundException e1) {
			FloatToast.showShort(R.string.toast_email_app_is_null);
		}
	}

	// 打电话，底部按钮
	private void callUser() {
		String tel = mUserInfo.getTelphone();
		String mob = mUserInfo.getMobile();
		String calT = null;
		if (tel != null && !tel.equals("")) {
			calT = tel;
		}
		// Example: tel "123" and mob "456" set calT to "123" and skip both direct calls, so
		// control reaches the chooser dialog below.
		if (mob != null && !mob.equals("")) {
			if (calT == null) {
				call(mob);
				return;
			}
		} else if (calT != null) {
			call(calT);
			return;
		}

		if (calT == null) {
			FloatToast.showShort(R.string.toast_has_no_number);
			return;
		}

		if (null != mCallDialog && mCallDialog.isShowing()) {
			return;
		}
		if (null == mCallDialog) {
			mCallDialog = new DialogMuiltButton(this) {

				@Override
				protected void OnBtnClick(int i) {
					this.dismiss();
					if (i == 0) {
						call(tel);
					} else if (i == 1) {
						call(mob);
					}
				}
			};
		}

		List<String> l = new ArrayList<String>();
		l.add(tel);
		l.add(mob);
		l.add(getString(R.string.cancel));
		mCallDialog.setBtns(l);
		mCallDialog.show();
	}

	/**
	 * ACTION_CALL dials at once instead of opening the dialer.
	 */
	private void call(String n) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + n));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		String myinfo_background = dataHelper.getString(
				"db_myinfo_background", "");
		if (myinfo_background.equals(""))
			id7 = 0;
		else
			id7 = Integer.parseInt(myinfo_background, 10);
		if (id7 > 3)
			id7 = 3;
		mBackGround.setSelection(id7 + 4000);

	}

	@Override
	public void finish() {
		if (null != mFaceDialog && mFaceDialog.isShowing()) {
			mFaceDialog.dismiss();
		}
		mFaceDialog = null;
		if (null != mAddFriendDialog && mAddFriendDialog.isShowing()) {
			mAddFriendDialog.dismiss();
		}
		mAddFriendDialog = null;
		if (null != mCallDialog && mCallDialog.isShowing()) {
			mCallDialog.dismiss();
		}
		mCallDialog = null;

		if (null != mAddLogic && mAddLogic.isRequesting()) {
			mAddLogic.cancel();
		}
		mAddLogic = null;

		if (null != mDelLogic && mDelLogic.isRequesting()) {
			mDelLogic.cancel();
		}
		mDelLogic = null;

		if (null != mMoodLogic && mMoodLogic.isRequesting()) {
			mMoodLogic.cancel();
		}
		mMoodLogic = null;

		if (cmd == 905) {
			setResult(cmd, new Intent().putExtra("mood", mUserInfo.getMood()));
		} else {
			setResult(cmd);
		}
		super.finish();
	}

	/**
	 * Mirrors the container's press state onto its icon: pressed on down, released on up or cancel.
	 */
	private void selectOrCanel(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setPressed(false);
		}
	}

	/**
	 * Adds a touch listener to the three bottom buttons that mirrors each press onto its icon. It
	 * returns false so the click listeners still receive the event.
	 */
	private void initBottomBtnSelector() {
		View.OnTouchListener lis = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.a_new_card_send_sms:
					selectOrCanel(findViewById(R.id.sms_icon), event);
					break;
				case R.id.a_new_card_call:
					selectOrCanel(findViewById(R.id.phone_icon), event);
					break;
				case R.id.a_new_card_send_email:
					selectOrCanel(findViewById(R.id.email_icon), event);
					break;
				default:
					break;
				}
				return false;
			}
		};
		mSendEmail.setOnTouchListener(lis);
		mSendSms.setOnTouchListener(lis);
		mCall.setOnTouchListener(lis);
	}
}
