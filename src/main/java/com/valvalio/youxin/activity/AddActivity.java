/*
 * Shows the add-and-create menu: add a friend or group, create a discussion or group, or scan a
 * code. A scanned value that begins with http opens in a viewer. Any other value is treated as a
 * user id and sent to ModifyAddContact, unless it is the current user's id or already in the
 * known-user map. A successful add refreshes the friend list through QueryFriendsLogic. The
 * flagActivity extra received at start is passed unchanged to AddFriendActivity.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyAddContact;
import com.valvalio.youxin.logic.QueryFriendsLogic;
import com.valvalio.youxin.tools.FloatToast;

import java.util.HashMap;

public class AddActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	
	private RelativeLayout addFri;
	private RelativeLayout addGro;
	private RelativeLayout crediss;
	private RelativeLayout creatgp;
	private RelativeLayout scan;
	private View leftBtn;
	private String addFriendl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_content_activity);
		
		TextView addMsg = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		addMsg.setText(R.string.label_add_and_create);
		leftBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		leftBtn.setVisibility(View.VISIBLE);
		TextView text = ((TextView)findViewById(R.id.custom_title_bar_normal_left_text));
		text.setText(R.string.lxr);
		addFri = (RelativeLayout) this.findViewById(R.id.add_friend);
		addGro = (RelativeLayout) this.findViewById(R.id.add_group);
		crediss = (RelativeLayout) this.findViewById(R.id.creat_disc);
		creatgp = (RelativeLayout) this.findViewById(R.id.creat_gp);
		scan = (RelativeLayout) this.findViewById(R.id.scan_friend);
		
		leftBtn.setOnClickListener(this);
		addFri.setOnClickListener(this);
		addGro.setOnClickListener(this);
		crediss.setOnClickListener(this);
		scan.setOnClickListener(this);
		creatgp.setOnClickListener(this);
		getSession();
	}
	
	/**
	 * Reads flagActivity from the starting intent, so the intent must carry extras; without them
	 * getExtras() returns null and the getString call throws.
	 */
	private void getSession(){
		Intent intent = getIntent();
		this.addFriendl = intent.getExtras().getString("flagActivity");
	}
	
	@Override
	public void onClick(View view) {
		if (view == addFri) {
			Intent intent = new Intent(this,AddFriendActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flagActivity", addFriendl);
			intent.putExtras(bundle);
			startActivity(intent);
		
		}else if(view == addGro){
			Intent intent = new Intent(this,AddGroupActivity.class);
			startActivity(intent);
		}else if(view ==leftBtn){
			this.finish();
		}else if(view==scan){
			Intent intent = new Intent(getApplicationContext(),
					CaptureActivity.class);
			// Starts the scanner for a result and passes the title text as extra f; the reply is
			// handled in onActivityResult.
			intent.putExtra("f",getString(R.string.label_add_and_create));
			startActivityForResult(intent, 0);
		}else if (view == crediss){
			Intent intent = new Intent(this,CreateDisOrGpActivity.class);
			// Both create buttons open the same screen: f is true for a discussion here and false
			// for a group below.
			intent.putExtra("f",true);
			startActivity(intent);
		}else if (view == creatgp){
			// When the current user's group limit is 0, group creation is refused with a toast.
			if(DataApplication.self.getLmtPerNumGp()==0){
				FloatToast.showShort(R.string.label_can_not_cr_group);
			}
			else{
				Intent intent = new Intent(this,CreateDisOrGpActivity.class);
				intent.putExtra("f",false);
				startActivity(intent);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner is the only activity started for a result here, so every RESULT_OK reply is
		// read as a scan, with its text in the result extra.
		if (RESULT_OK == resultCode) {
			String scanResult = data.getExtras().getString("result");
			if (scanResult.startsWith("http")) {
				Uri uri = Uri.parse(scanResult);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else {
				final UserInfo self = DataApplication.self;
				// Rejects the user's own id and, when the known-user map is loaded, any id already
				// in that map.
				if (scanResult.equals(self.getId())){
					FloatToast.showShort(R.string.toast_can_not_add_self);
					return;
				}
				HashMap<String, UserInfo> friends = DataApplication.all_user;
				if (friends != null) {
					if (friends.get(scanResult) != null) {
						FloatToast.showShort(R.string.toast_can_not_add_frd);
						return;
					}
				}
				UserInfo u = new UserInfo();
				u.setId(scanResult);
				
				new ModifyAddContact().addContact(self.getId(), u, new AbsCallback() {
					@Override
					protected void onResult(int id, Object data) {
						FloatToast.showShort(1 == id ? R.string.toast_add_friend_sc
								: R.string.toast_add_friend_fd);
						if (id == 1) {
							new QueryFriendsLogic().query(UserInfoDao.getDBProxy(AddActivity.this), self, null, 1,-1);
						}
					}
				},1,-1);
			}
		}
	}
}
