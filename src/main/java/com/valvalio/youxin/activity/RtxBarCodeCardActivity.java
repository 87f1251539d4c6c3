/*
 * Shows a QR-code card for either the signed-in user or a group passed in the launching Intent,
 * and lets the user save a snapshot of that card as a JPEG. onCreate reads the Intent extras,
 * binds the views, fills the labels through showMessge and then encodes the group or user id into
 * the QR image. The right title button opens a reusable dialog whose first entry renders the
 * bar_code_content view to a bitmap and writes it to storage. isGroup, mGroupInfo and user are set
 * once in onCreate and read by every later step, so mGroupInfo must be non-null whenever the group
 * flag is true.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogMuiltButton;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//生成二维码名片
public class RtxBarCodeCardActivity extends BaseActivity implements View.OnClickListener
{

	protected ImageView face;
	protected TextView accountname;
	protected TextView accountId;
	protected TextView accountAdd;
	/** 头部名字 */
	protected TextView ivTitleName;
	/** 头部返回 */
	protected RelativeLayout ivTitleBtnLeft, ivTitleBtnRightText;
	// 头部更多
	protected RelativeLayout ivTitleBtnRight;

	/** 二维码 */
	private ImageView qrImgImageView;

	// 当前用户信息
	private UserInfo user;

	private DialogMuiltButton mShareDialog;
	
	/**
	 * Intent extra keys used by callers: FROM_PAGE is text for the left title slot, FLAG_IS_GROUP
	 * switches to group mode, and DATA_REQ_GROUP carries a serializable Group that is read only
	 * when the flag is true.
	 */
	public static final String FROM_PAGE = "p";
	public static final String FLAG_IS_GROUP = "f";
	public static final String DATA_REQ_GROUP = "g";
	
	private String mFromPage;
	private boolean isGroup;
	
	private Group mGroupInfo;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.erweimacard);	
		
		mFromPage = getIntent().getStringExtra(FROM_PAGE);
		// Defaults to false, so a caller that omits the flag gets the current user's card.
		isGroup = getIntent().getBooleanExtra(FLAG_IS_GROUP, false);
		if (isGroup) {
			mGroupInfo = (Group)getIntent().getSerializableExtra(DATA_REQ_GROUP);
		}
		TextView ll = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		// The left title shows whatever text the caller passed under FROM_PAGE.
		ll.setText(mFromPage);
		
		face = (ImageView) findViewById(R.id.face);
		accountname = (TextView) findViewById(R.id.accountname);
		accountId = (TextView) findViewById(R.id.accountId);
		accountAdd = (TextView) findViewById(R.id.accountAdd);

		ivTitleName = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		ivTitleName.setText("二维码名片");

		ivTitleBtnLeft = (RelativeLayout) findViewById(R.id.custom_title_bar_normal_left_container);
		ivTitleBtnRight = (RelativeLayout) findViewById(R.id.custom_title_bar_normal_right_container);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setVisibility(View.VISIBLE);
		
		((ImageView) findViewById(R.id.custom_title_bar_normal_right_icon)).setImageResource(R.drawable.btn_more);
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);

		face.setOnClickListener(this);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight.setOnClickListener(this);

		// user must be assigned before showMessge and the QR step, because both dereference it in
		// user mode.
		user = DataApplication.self;
		
		ivTitleName.setOnClickListener(this);
		showMessge();

		try
		{
		    String contentString = null;
		    if (isGroup) {
		    	contentString = mGroupInfo.getId();
		    } else {
		    	contentString = user.getId(); // 当前用户帐号
		    }
			// A null or empty id leaves the QR image blank.
			if (contentString != null && !contentString.equals(""))
			{ // 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（186dp）
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString,
						CommonUtil.dip2px(RtxBarCodeCardActivity.this, 186.0F));
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			}
		}
		catch (WriterException e)
		{
			// A failed encode is only logged; the labels and face image stay filled but the QR
			// image is left empty.
			e.printStackTrace();
		}
	}

	/**
	 * Group mode fills name, id, group icon and group ad text, and replaces the title set in
	 * onCreate. User mode prefixes the labels and sets them only when the id is non-null, leaving
	 * the layout's default text otherwise.
	 */
	private void showMessge()
	{
		if (isGroup) {
			accountname.setText(mGroupInfo.getName());
			accountId.setText(mGroupInfo.getId());
			face.setImageResource(R.drawable.icon_group);
			accountAdd.setText(R.string.label_group_bar_code_ad);
			ivTitleName.setText(R.string.label_bar_code);
		} else {
			if (user.getId() != null) {
				accountname.setText("用户名:"+user.getName());
				accountId.setText("帐号:"+user.getId());
			}
			CommonUtil.setUserFaceImg(face, user,false);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == ivTitleBtnLeft)
		{
			finish();
		}
		else if (v == ivTitleBtnRight) {
			shareBarCode();
		}
	}

	private void shareBarCode() {
		// The dialog is built lazily on the first tap and reused afterwards; its click handler
		// reads isGroup, mGroupInfo and user at click time.
		if (mShareDialog == null) {
			mShareDialog = new DialogMuiltButton(RtxBarCodeCardActivity.this) {

				@Override
				protected void OnBtnClick(int which) {
					dismiss();
					// which is the index into the btns list set below: 0 saves the card, and 1
					// (cancel) falls to default and only dismisses.
					switch (which) {
					case 0:
						String contentString = null;
					    if (isGroup) {
					    	contentString = mGroupInfo.getId();
					    } else {
					    	contentString = user.getId(); // 当前用户帐号
					    }
						// The id is chosen the same way as in onCreate, so the file name matches
						// the id encoded on the card.
						shotBarCardAndSaveAlbum(contentString);
						break;
					default:
						break;
					}
				}

			};
		}
		// The guard stops a second tap from re-showing an open dialog; the button list is rebuilt
		// on each show.
		if (!mShareDialog.isShowing()) {
			List<String> btns = new ArrayList<String>();
			btns.add(getString(R.string.label_save_barcode));
			btns.add(getString(R.string.cancel));
			mShareDialog.setBtns(btns);
			mShareDialog.show();
		}
	}

	private void shotBarCardAndSaveAlbum(String accountID) {
		//截图并保存到相册
		View screenView = findViewById(R.id.bar_code_content);
		// Enabling and building the drawing cache renders the view's current contents into a
		// bitmap; if getDrawingCache returns null, nothing is saved and no toast appears.
		screenView.setDrawingCacheEnabled(true);
		screenView.buildDrawingCache();
		Bitmap shotImg = screenView.getDrawingCache();
		if (shotImg != null) {
			// The path is SDCardRoot directly followed by YOUXIN_MEDIA, so SDCardRoot must end
			// with a separator. For example, id 1234 gives SDCardRoot +
			// YOUXIN_MEDIA/barcode_1234.jpeg.
			String filename=new StringBuilder(String.valueOf(FileUtils.SDCardRoot)).append("YOUXIN_MEDIA").append(File.separator).append("barcode_").append(accountID).append(".jpeg").toString();
			if (FileUtils.saveBitmapToJpg(shotImg, filename, 90)) {
				FloatToast.showShort(R.string.label_save_sc);
				// Asks the media scanner to index the new file so that gallery apps list it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename)));
			} else {
				FloatToast.showShort(R.string.label_save_fd);
			}
		}
		// Disabling the cache releases the cached bitmap; this runs whether or not a snapshot was
		// taken.
		screenView.setDrawingCacheEnabled(false);
	}
}
