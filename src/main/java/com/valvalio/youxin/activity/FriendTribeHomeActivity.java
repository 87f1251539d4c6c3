/*
 * Shows a feed of shared messages with their comments, and lets the user post text or images,
 * comment, delete a message and set a cover picture. onCreate builds the views and asks for the
 * first page; onResume restores the saved cover path and refills the adapter from the local
 * database. Pulling down reloads the first page, and pulling up pages on from the last item.
 * Posting starts other screens, and their results come back through onActivityResult or
 * onNewIntent. The logic classes report through AbsCallback: result id 1 updates FdTribeAdapter,
 * and any other id shows a toast.
 */
package com.valvalio.youxin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.FdTbWebViewActivity;
import com.valvalio.custom.adapter.FdTribeAdapter;
import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.ChatEmotionBitmapManager;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.DelShareMsgLogic;
import com.valvalio.youxin.logic.QueryFdTbCommentsLogic;
import com.valvalio.youxin.logic.QueryFdTbMsgsLogic;
import com.valvalio.youxin.logic.SendFdTbCommentLogic;
import com.valvalio.youxin.logic.SendFdTbIMgLogic;
import com.valvalio.youxin.logic.SendFdTbTextLogic;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.InputDialog;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase.Mode;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase.OnRefreshListener2;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FriendTribeHomeActivity extends BaseActivity {
	/**
	 * Request codes matched in onActivityResult; the camera capture uses the literal 1 instead of
	 * a constant.
	 */
	private static final int REQ_CODE_TOP_BG = 10000;
	private static final int REQ_CODE_CROP_BG = 10001;
	private static final int REQ_CODE_SEND_IMG = 10002;
	private static final int REQ_CODE_SEND_TEXT = 10003;

	/**
	 * Preference file and key holding the path of the last cropped cover JPEG, written after a
	 * crop and read in onResume.
	 */
	private static final String SP_FD_TB_TOP_BG = "sp_fd_tb_top_bg";
	private static final String SP_LABEL_FD_TB_TOP_BG = "sp_la_fd_tb_top_bg";

	/**
	 * Intent extra keys shared with other screens: FROM_PAGE carries the text for the target's
	 * back label, and DEL_MSG and SEND_MSG carry a ShareMessage into onNewIntent.
	 */
	public static final String FROM_PAGE = "f";
	public static final String DEL_MSG = "d";
	public static final String SEND_MSG = "s";

	private ImageView mRightIcon;
	private PullToRefreshListView mListView;
	private FdTribeAdapter mAdapter;
	private View mAddNewMsgPanel;
	/**
	 * Name of the file the camera was told to write; addShareCamera sets it and request code 1
	 * checks it.
	 */
	private String mCurPhotoFileName;

	/**
	 * Both are created lazily and kept so that isRequesting can refuse a second query while one is
	 * in flight.
	 */
	private QueryFdTbMsgsLogic mQueryMsgsLogic;
	private QueryFdTbCommentsLogic mQryCommentLogic;

	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; with ADJUST_NOTHING the window does not resize for the
		// comment input, and onTargetY scrolls the list itself.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fd_tribe_home_layout);

		String fromPage = getIntent().getStringExtra(FROM_PAGE);
		initView(fromPage);
		// Start id "0" makes the query callback replace the adapter data rather than append.
		queryMsgs("0", "0");
	}

	protected void onResume() {
		super.onResume();
		// Registers this instance under its toString key; onDestroy unregisters it with the same
		// key.
		ChatEmotionBitmapManager.getInstance().setAlive(true, this.toString());
		SharedPreferences pre = getSharedPreferences(SP_FD_TB_TOP_BG, Context.MODE_PRIVATE);
		String path = pre.getString(SP_LABEL_FD_TB_TOP_BG, null);
		// A saved path whose file no longer exists is ignored, leaving the adapter's own
		// background.
		if (path != null && (new File(path)).exists()) {
			mAdapter.setBackImg(path);
		}
		// Runs on every return to the front, so the adapter is refilled from the database even
		// before the first network page arrives.
		loadFromDb();
	}

	/**
	 * f is shown as the back button's text; a null extra leaves it empty.
	 */
	private void initView(String f) {
		View lc = findViewById(R.id.custom_title_bar_normal_left_container);
		lc.setVisibility(android.view.View.VISIBLE);
		TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(f);
		lc.setOnClickListener(mOnClikLis);

		TextView ct = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		ct.setText(R.string.label_fd_tribe);

		View rc = findViewById(R.id.custom_title_bar_normal_right_container);
		rc.setVisibility(android.view.View.VISIBLE);
		rc.setOnClickListener(mOnClikLis);
		mRightIcon = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
		mRightIcon.setImageResource(R.drawable.add);

		mAddNewMsgPanel = findViewById(R.id.add_new_share_panel);
		View panelCamera = mAddNewMsgPanel.findViewById(R.id.btn_camera);
		panelCamera.setOnClickListener(mOnClikLis);
		View panelPhoto = mAddNewMsgPanel.findViewById(R.id.btn_photo);
		panelPhoto.setOnClickListener(mOnClikLis);
		View panelText = mAddNewMsgPanel.findViewById(R.id.btn_text);
		panelText.setOnClickListener(mOnClikLis);

		mListView = (PullToRefreshListView) findViewById(R.id.content_list);
		// Only pull-down at first; queryMsgs widens this to BOTH once the adapter holds more than
		// 8 items.
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(mOnRefreshLis);
		mAdapter = new FdTribeAdapter(this, mAdapterLis);
		mListView.setAdapter(mAdapter);

		// The (true, false) proxy sets the header labels and the (false, true) proxy below sets
		// the footer labels.
		mListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.str_refresh_pull));
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.str_refresh_loadding));
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.str_refresh_release));

		mListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_label));
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_label));

		mAdapter.setUser(DataApplication.self);
	}

	/**
	 * Toggles the compose panel. When it is visible, the panel slides up by its own height and
	 * becomes GONE when the slide ends. When it is hidden, it is made visible and slides down. The
	 * add icon turns to 45° or back in 300 ms, and setFillAfter keeps that angle afterwards. time
	 * affects only the slide; the panel buttons pass 1 so the panel closes at once before another
	 * screen opens.
	 */
	private void showOrHideNewMsgPanel(int time) {
		// Drops any running slide or turn so that a quick second tap starts from the current
		// state.
		mAddNewMsgPanel.clearAnimation();
		mRightIcon.clearAnimation();
		if (mAddNewMsgPanel.getVisibility() == android.view.View.VISIBLE) {
			RotateAnimation ra = new RotateAnimation(45f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(300);
			ra.setFillAfter(true);
			mRightIcon.startAnimation(ra);

			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
			ta.setDuration(time);
			ta.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Visibility changes only here, so until the slide ends the panel still counts
					// as visible.
					mAddNewMsgPanel.setVisibility(android.view.View.GONE);
				}
			});
			mAddNewMsgPanel.startAnimation(ta);
		} else {
			RotateAnimation ra = new RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(300);
			ra.setFillAfter(true);
			mRightIcon.startAnimation(ra);

			// Must be visible before the slide starts, or nothing would be drawn during it.
			mAddNewMsgPanel.setVisibility(android.view.View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
			ta.setDuration(time);
			ta.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			mAddNewMsgPanel.startAnimation(ta);
		}
	}

	/**
	 * Loads the next 8 comments of sm, starting after its last loaded comment's cid, or from "0"
	 * when it has none. A message already loading is skipped. The query object is shared across
	 * all messages, so while one message is loading, a tap on another only shows a toast. The flag
	 * is set and the list redrawn before the request goes out.
	 */
	private void queryMoreComment(final ShareMessage sm) {
		if (!sm.isRequestingComments()) {
			String sid = "0";
			List<ShareComment> list = sm.getComments();
			if (list != null && list.size() > 0) {
				sid = list.get(list.size() - 1).getCid();
			}
			if (mQryCommentLogic == null) {
				mQryCommentLogic = new QueryFdTbCommentsLogic();
			}
			if (mQryCommentLogic.isRequesting()) {
				FloatToast.showShort(R.string.label_fd_tb_load_ing);
			} else {
				final String ssId = sid;
				sm.setRequestingComments(true);
				mAdapter.notifyDataSetChanged();
				mQryCommentLogic.query(sid, DataApplication.self.getId(), sm, 8, new AbsCallback() {
					@Override
					protected void onResult(int id, Object data) {
						// Cleared first, so a failed request allows another tap.
						sm.setRequestingComments(false);
						if (id == 1) {
							List<ShareComment> list = (List<ShareComment>) data;
							if (list != null && list.size() != 0) {
								// Start "0" replaces the comments and any other start appends. An
								// empty page marks the message as having no older comments.
								if (ssId.equals("0")) {
									sm.setComments(list);
								} else {
									sm.addComents(list);
								}
								mAdapter.notifyDataSetChanged();
							} else {
								FloatToast.showShort(R.string.label_fd_tb_qry_fd_no_more_dis);
								sm.setHasOlderCommnets(false);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							FloatToast.showShort(R.string.label_fd_tb_qry_fd);
						}
					}
				}, 1, -1);
			}
		}
	}

	/**
	 * Reads as many messages as the adapter now holds, so paging is kept across a resume; after
	 * two pages that is 16. An empty adapter asks for 8, the page size.
	 */
	private void loadFromDb() {
		int c = mAdapter.getCount();
		if (c == 0) {
			c = 8;
		}
		List<ShareMessage> list = DatabaseManager.getInstance().qryAllFdMsg(DataApplication.self.getId(), c);
		mAdapter.setData(list);
	}

	/**
	 * resultCode is never checked; each case relies instead on whether data is present or the file
	 * exists.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A capture that wrote no file opens nothing.
			if (mCurPhotoFileName != null && FileUtils.isFileExist(mCurPhotoFileName, "YOUXIN_MEDIA")) {
				ArrayList<String> as = new ArrayList<String>();
				as.add(FileUtils.SDCardRoot + "YOUXIN_MEDIA" + File.separator + mCurPhotoFileName);
				Intent t = new Intent();
				t.setClass(getApplicationContext(), FdTbSendImgActivity.class);
				t.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
				t.putExtra("b", as);
				startActivity(t);
			}
			break;
		case REQ_CODE_TOP_BG:
			if (data != null) {
				// The picker returns paths under "z", and only the first one is cropped.
				ArrayList<String> ps = data.getStringArrayListExtra("z");
				if (ps != null && ps.size() > 0) {
					String p = ps.get(0);
					int[] size = mAdapter.getBackImgSize();
					// The crop ratio and output size equal the size the adapter reports for the
					// cover; with no size, no crop starts.
					if (size != null) {
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(Uri.fromFile(new File(p)), "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", size[0]);
						intent.putExtra("aspectY", size[1]);
						intent.putExtra("outputX", size[0]);
						intent.putExtra("outputY", size[1]);
						// Asks the cropper to return the bitmap itself in the "data" extra, which
						// REQ_CODE_CROP_BG reads.
						intent.putExtra("return-data", true);
						startActivityForResult(intent, REQ_CODE_CROP_BG);
					}
				}
			}
			break;
		case REQ_CODE_CROP_BG:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					String path = FileUtils.SDCardRoot + File.separator + ProtocolConst.PHOTO_PATH + File.separator
							+ System.currentTimeMillis() + "fd_tb_top_bg.jpg";
					FileUtils.saveBitmapToJpg(photo, path, 90);
					SharedPreferences pre = getSharedPreferences(SP_FD_TB_TOP_BG, Context.MODE_PRIVATE);
					// commit writes synchronously, so the next onResume reads the new path.
					pre.edit().putString(SP_LABEL_FD_TB_TOP_BG, path).commit();
					mAdapter.setBackImg(new BitmapDrawable(photo), path);
				}
			}
			break;
		case REQ_CODE_SEND_IMG:
			if (data != null) {
				// Opens the send screen only when at least one image came back; the "d" list is
				// passed along with it.
				ArrayList<String> ds = data.getStringArrayListExtra("z");
				if (ds != null && ds.size() > 0) {
					ArrayList<String> ids = data.getStringArrayListExtra("d");
					Intent i = new Intent();
					i.setClass(getApplicationContext(), FdTbSendImgActivity.class);
					i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
					i.putExtra(SEND_MSG, ds);
					i.putExtra("d", ids);
					startActivity(i);
				}
			}
			break;
		case REQ_CODE_SEND_TEXT:
			if (data != null) {
				String text = data.getStringExtra("r");
				// Null or empty text is dropped; type "0" sends sendMsg down the text route.
				if (text != null && !text.equals("")) {
					ShareMessage sm = new ShareMessage();
					sm.setContent(text);
					sm.setType("0");
					sendMsg(sm);
				}
			}
			break;
		}
	}

	private void addShareCamera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp name lets request code 1 find the exact file the camera wrote under
		// YOUXIN_MEDIA.
		mCurPhotoFileName = System.currentTimeMillis() + ".jpeg";
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(FileUtils.SDCardRoot + "YOUXIN_MEDIA" + File.separator + mCurPhotoFileName)));
		startActivityForResult(intentFromCapture, 1);
	}

	private void addShareImg() {
		Intent i = new Intent();
		i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
		// Opens the photo picker with "b" true and a send label; onClickTopBg opens the same
		// screen with "b" false.
		i.putExtra("b", true);
		i.putExtra("r", getString(R.string.chat_send));
		i.setClass(getApplicationContext(), ShowPhotoActivity.class);
		startActivityForResult(i, REQ_CODE_SEND_IMG);
	}

	private void addShareText() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), FdTbSendTextActivity.class);
		i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
		startActivityForResult(i, REQ_CODE_SEND_TEXT);
	}

	private void sendComment(ShareMessage sm, String text) {
		// Empty text is ignored. A new logic object per call means sends do not block each other,
		// and on success the adapter adds the returned comment.
		if (!TextUtils.isEmpty(text)) {
			SendFdTbCommentLogic senLogic = new SendFdTbCommentLogic();
			senLogic.send(DataApplication.self.getId(), DataApplication.self.getName(), sm, text, new AbsCallback() {
				@Override
				protected void onResult(int id, Object data) {
					if (id == 1) {
						mAdapter.addComment((ShareComment) data);
					} else {
						FloatToast.showShort(R.string.label_fd_tb_send_fd);
					}
				}
			}, 1, -1);
		}
	}

	/**
	 * Start "0" replaces the adapter data and any other start appends a page of 8. A call made
	 * while a query is in flight is dropped.
	 */
	private void queryMsgs(final String startId, String fid) {
		if (mQueryMsgsLogic == null) {
			mQueryMsgsLogic = new QueryFdTbMsgsLogic();
		}
		if (!mQueryMsgsLogic.isRequesting()) {
			mQueryMsgsLogic.query(startId, fid, DataApplication.self.getId(), 8, new AbsCallback() {
				@Override
				protected void onResult(int id, Object data) {
					// Runs on both success and failure so the pull indicator always closes.
					mListView.onRefreshComplete();
					if (1 == id) {
						List<ShareMessage> r = (List<ShareMessage>) data;
						if (startId.equals("0")) {
							mAdapter.setData(r);
						} else {
							mAdapter.addData(r);
						}
					} else {
						FloatToast.showShort(R.string.label_fd_tb_qry_fd);
					}
					// Only widens the mode; for example, a first page of exactly 8 stays pull-down
					// only, while 9 or more also allow pull-up. The pull handlers narrow it again.
					if (mAdapter.getCount() > 8) {
						mListView.setMode(Mode.BOTH);
					}
				}
			}, 1, -1);
		}
	}

	private void delMsg(final ShareMessage sm) {
		// The toast appears before the request, and the adapter drops the message only on result
		// 1.
		FloatToast.showShort(R.string.label_fd_tb_del_msg_deling);
		DelShareMsgLogic delLogic = new DelShareMsgLogic();
		delLogic.del(sm, new AbsCallback() {
			@Override
			protected void onResult(int id, Object data) {
				if (1 != id) {
					FloatToast.showShort(R.string.label_fd_tb_del_msg_fd);
				} else {
					mAdapter.delMsg(sm);
				}
			}
		}, 1, -1);
	}

	/**
	 * Both senders share one callback that puts the returned message at position 0. Type "0" goes
	 * to the text sender and "1" to the image task; any other type sends nothing.
	 */
	private void sendMsg(ShareMessage sm) {
		AbsCallback c = new AbsCallback() {
			@Override
			protected void onResult(int id, Object data) {
				if (1 == id) {
					mAdapter.addData((ShareMessage) data, 0);
				} else {
					FloatToast.showShort(R.string.label_fd_tb_send_fd);
				}
			}
		};
		if (sm.getType().equals("0")) {
			(new SendFdTbTextLogic()).send(DataApplication.self.getId(), DataApplication.self.getName(),
					sm.getContent(), c, 1, -1);
		} else if (sm.getType().equals("1")) {
			(new SendFdTbIMgLogic(DataApplication.self.getId(), DataApplication.self.getName(), sm.getContent(), sm
					.getImgs(), c, 1, -1)).execute("");
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		ChatEmotionBitmapManager.getInstance().setAlive(false, this.toString());
		// A feed query still in flight is cancelled and its reference dropped.
		if (mQueryMsgsLogic != null && mQueryMsgsLogic.isRequesting()) {
			mQueryMsgsLogic.cancel();
			mQueryMsgsLogic = null;
		}
	}

	/**
	 * Other screens bring this activity back carrying a message to delete or send. DEL_MSG is
	 * checked first, so an intent with both only deletes.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ShareMessage sm = (ShareMessage) intent.getParcelableExtra(DEL_MSG);
		if (sm != null) {
			delMsg(sm);
		} else {
			sm = (ShareMessage) intent.getParcelableExtra(SEND_MSG);
			if (sm != null) {
				sendMsg(sm);
			}
		}
	}

	/**
	 * The three panel buttons close the panel in 1 ms before leaving, so it is already closed when
	 * the user returns.
	 */
	private OnClickListener mOnClikLis = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				FriendTribeHomeActivity.this.finish();
				break;
			case R.id.custom_title_bar_normal_right_container:
				FriendTribeHomeActivity.this.showOrHideNewMsgPanel(390);
				break;
			case R.id.btn_camera:
				FriendTribeHomeActivity.this.showOrHideNewMsgPanel(1);
				FriendTribeHomeActivity.this.addShareCamera();
				break;
			case R.id.btn_photo:
				FriendTribeHomeActivity.this.showOrHideNewMsgPanel(1);
				FriendTribeHomeActivity.this.addShareImg();
				break;
			case R.id.btn_text:
				FriendTribeHomeActivity.this.showOrHideNewMsgPanel(1);
				FriendTribeHomeActivity.this.addShareText();
				break;
			}
		}
	};

	private FdTribeAdapter.Listener mAdapterLis = new FdTribeAdapter.Listener() {
		@Override
		public void onClickCommentBtn(final View v, final ShareMessage sm) {
			// The dialog reports y, a window coordinate; f is y minus the bottom of the row
			// holding the button, and scrolling by -f brings that bottom to y. For example, a
			// bottom at 900 and y at 600 give f = -300, so the content moves up 300. When the
			// first item is showing and f is positive, the list scrolls to 0 instead if the first
			// child's top plus f would exceed baseH.
			InputDialog d = new InputDialog(FriendTribeHomeActivity.this) {
				@Override
				protected void onTargetY(int y) {
					ViewGroup p = (ViewGroup) v.getParent();
					int[] loc = new int[2];
					p.getLocationInWindow(loc);
					int baseH = (int) (FriendTribeHomeActivity.this.getResources()
							.getDimension(R.dimen.height_fd_tribe_comment_input));
					int f = y - (loc[1] + p.getHeight());
					if (mListView.getRefreshableView().getFirstVisiblePosition() == 0 && f > 0) {
						View fv = mListView.getRefreshableView().getChildAt(0);
						fv.getLocationInWindow(loc);
						if (loc[1] + f > baseH) {
							mListView.getRefreshableView().scrollTo(0, 0);
						} else {
							mListView.getRefreshableView().scrollBy(0, -f);
						}
					} else {
						mListView.getRefreshableView().scrollBy(0, -f);
					}
				}

				@Override
				protected void onShow() {
				}

				@Override
				protected void onHide() {
					// Closing the input resets the list's scroll offset to 0.
					mListView.getRefreshableView().scrollTo(0, 0);
				}

				@Override
				protected void onClickSend(ShareMessage sm, String text) {
					// Closed first, then the comment goes out through sendComment.
					dismiss();
					sendComment(sm, text);
				}
			};
			d.setShareMsg(sm);
			d.show();
		}

		@Override
		public void onClickUserHead(View v) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), FdTbUserDetailActivity.class);
			i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
			// The user's own avatar opens their own detail screen.
			i.putExtra("d", DataApplication.self);
			startActivity(i);
		}

		@Override
		public void onClickItemHead(View v, ShareMessage sm) {
			// Looks the author up in the all_user cache; if the author is missing, it builds a
			// UserInfo from the message's uid and name.
			UserInfo u = DataApplication.all_user.get(sm.getUid());
			if (u == null) {
				u = new UserInfo();
				u.setId(sm.getUid());
				u.setName(sm.getUname());
			}
			Intent i = new Intent();
			i.setClass(getApplicationContext(), FdTbUserDetailActivity.class);
			i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
			i.putExtra("d", u);
			startActivity(i);
		}

		@Override
		public void onClickItemImg(View v, ShareMessage sm, int index) {
			Intent i = new Intent();
			i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
			i.putExtra("q", sm);
			i.putExtra("c", index);
			i.setClass(getApplicationContext(), FdImgDetailActivity.class);
			startActivity(i);
		}

		@Override
		public void onClickTopBg(View v) {
			Intent i = new Intent();
			i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
			i.putExtra("b", false);
			i.putExtra("r", getString(R.string.ok));
			i.setClass(getApplicationContext(), ShowPhotoActivity.class);
			// The picked image comes back under REQ_CODE_TOP_BG and then goes on to cropping.
			startActivityForResult(i, REQ_CODE_TOP_BG);
		}

		@Override
		public void onClickItemUrl(View v, ShareMessage sm) {
			// A message without a url opens nothing.
			if (sm.getUrl() != null) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), FdTbWebViewActivity.class);
				i.putExtra(FROM_PAGE, getString(R.string.label_fd_tribe));
				i.putExtra("r", sm.getUrl());
				startActivity(i);
			}
		}

		@Override
		public void onClickLoadMoreCommnets(View v, ShareMessage sm) {
			queryMoreComment(sm);
		}
	};

	private OnRefreshListener2<ListView> mOnRefreshLis = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling down resets the mode to pull-down only and reloads from "0".
			mListView.setMode(Mode.PULL_FROM_START);
			queryMsgs("0", "0");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The last item's mid and uid become the start and fid of the next page; with an empty
			// adapter, no query is sent.
			mListView.setMode(Mode.PULL_FROM_END);
			int c = mAdapter.getCount();
			if (c > 0) {
				String id = mAdapter.getItem(c - 1).getMid();
				String fid = mAdapter.getItem(c - 1).getUid();
				queryMsgs(id, fid);
			}
		}
	};
}
