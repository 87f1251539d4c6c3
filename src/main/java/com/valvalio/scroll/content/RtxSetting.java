/*
 * Settings page whose constructor looks up each option row and the logout button, registers this
 * object as their click listener, and shows the current user's name and face from
 * DataApplication.self. onClick tells the sources apart by reference and starts the matching
 * screen. The logout branch first tears down the session state held in static fields, then hands
 * over to LoginActivity.
 */
package com.valvalio.scroll.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.AboutActivity;
import com.valvalio.youxin.activity.BackpicActivity;
import com.valvalio.youxin.activity.CaptureActivity;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.LoginActivity;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.activity.RtxPeopleCardActivity;
import com.valvalio.youxin.activity.SmsShare;
import com.valvalio.youxin.activity.SoundActivity;
import com.valvalio.youxin.activity.SugessionActivity;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;

public class RtxSetting extends ScrollContent 
implements View.OnClickListener{
	/**
	 * Option rows; onClick matches each one by reference, not by id.
	 */
	RelativeLayout my_card,sound,smsshare,sao,sugession,about,beauty;
	public Button logoutBtn;
	private TextView title;
	private ImageView mHead;
	private TextView mName;
	Activity activity;
	/**
	 * DataApplication.self must be non-null here, because its name is read directly for the
	 * header.
	 */
	public RtxSetting(Activity activity, int resourceID) {
		super(activity, resourceID);
		this.activity = activity;
		title = (TextView) findViewById(R.id.ivTitleName);
		title.setText(R.string.mainactivity_tab_setting);
		my_card = (RelativeLayout) findViewById(R.id.my_profile);
		my_card.setOnClickListener(this);
		beauty=(RelativeLayout)findViewById(R.id.beauty);
		beauty.setOnClickListener(this);
		sound=(RelativeLayout)findViewById(R.id.sound);
		sound.setOnClickListener(this);
		smsshare = (RelativeLayout) findViewById(R.id.smsshare);
		smsshare.setOnClickListener(this);
		sao = (RelativeLayout) findViewById(R.id.scan);
		sao.setOnClickListener(this);
		sugession = (RelativeLayout) findViewById(R.id.sugession);
		sugession.setOnClickListener(this);
		about = (RelativeLayout) findViewById(R.id.about);
		about.setOnClickListener(this);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(this);
		mName = (TextView) findViewById(R.id.name);
		mHead = (ImageView) findViewById(R.id.head);
		UserInfo user = DataApplication.self;
		CommonUtil.setUserFaceImg(mHead, user, false);
		mName.setText(user.getName());
	}
	public void onClick(View v) {
		// The teardown steps share one try, so an exception stops the rest. logout() has its own
		// catch, so a failed network logout still lets self be replaced and transportWorker be
		// closed. The caches below are cleared either way.
		if (v==logoutBtn) {
			try
			{
				RtxBaseActivity.dataHelper.clear();
				try
				{
					NetService.con.logout();
				}
				catch (Exception e1)
				{
					FloatToast.showShort("清空线程异常");
				}
				// Code that reads DataApplication.self afterwards gets this new object. Objects
				// that copied the old reference, such as OrganizationalContent's self field, keep
				// the previous user.
				DataApplication.self=new UserInfo();
				NetService.transportWorker.close();
			}
			catch (Exception e)
			{
				FloatToast.showShort("清空线程异常");
			}
			// These static collections are read by other screens; the friend list, for example,
			// fills from all_user. Clearing them means the next session starts with them empty.
			DataApplication.addingGroups.clear();
			DataApplication.all_group.clear();
			DataApplication.all_user.clear();
			DataApplication.near_list.clear();
			DataApplication.queryFriends.clear();
			DataApplication.downloadFileList.clear();
			DataApplication.downloadFileStateList.clear();
			DataApplication.all_fileInfo.clear();
			// The hosting activity is finished first, so it is removed from the back stack before
			// the login screen is started through this content's own startActivity.
			activity.finish();
			Intent intent=new Intent(activity, LoginActivity.class);
			this.startActivity(intent);
		} else if (v == about) {
			Intent intent = new Intent(activity, AboutActivity.class);
			this.startActivity(intent);
		}
		else if (v == my_card) {
			// Passes the current user under "INFO" and the settings label under "name". Like the
			// scan screen, it is started for a result with request code 0.
			Intent it = new Intent(activity, RtxPeopleCardActivity.class);
			it.putExtra("INFO", DataApplication.self);
			it.putExtra("name", activity.getString(R.string.label_settings));
			startActivityForResult(it,0);
		} else if (v == smsshare) {
			Intent intent = new Intent(activity, SmsShare.class);
			this.startActivity(intent);
		} else if (v == sugession) {
			Intent intent = new Intent(activity,SugessionActivity.class);
			this.startActivity(intent);
		}else if (v==beauty) {
			Intent intent = new Intent(activity,BackpicActivity.class);
			this.startActivity(intent);
		}
		else if (v==sound) {
			Intent intent = new Intent(activity,SoundActivity.class);
			this.startActivity(intent);

		}else if (v == sao) {
			Intent intent = new Intent(activity, CaptureActivity.class);
			// The "f" extra carries the settings tab title string.
			intent.putExtra("f", activity.getString(R.string.mainactivity_tab_setting));
			this.startActivityForResult(intent, 0);
		}
	}

}
