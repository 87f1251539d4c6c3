/*
 * Lets the user choose where to forward a file message: to a friend, a discussion group or a
 * group. onCreate sets up the title bar and routes the back control and the four target rows to
 * onClick, then reads the flag, content, file name and user from the intent extras. The friend row
 * passes all four values on; the discussion and group rows open the member picker for a result,
 * with "i" telling them apart. onActivityResult reads a "result" string: a value starting with
 * "http" is opened for viewing, any other value is treated as a user id and added as a friend,
 * except oneself or an existing friend.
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

/**
 * 文件转发界面
 */

public class FileSendToActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Target rows; onClick tells them apart by comparing the clicked view with these references.
	 */
	private RelativeLayout sendtoFri;
	private RelativeLayout sendtoGro;
	private RelativeLayout sendtodiss;
	private RelativeLayout sendtogp;
	/**
	 * Passed through unchanged to SendToFriendActivity under "flagActivity".
	 */
	private String addFriendl;
	private View leftBtn;
	private UserInfo mUserInfo;
	private String mContent;
	private String mfileName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_sendto_activity);
        // 标题
        TextView ct = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        ct.setText(R.string.label_file_sendto);
        leftBtn = findViewById(R.id.custom_title_bar_normal_left_container);
        leftBtn.setVisibility(View.VISIBLE);
        TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        lt.setText(R.string.label_back);
        sendtoFri = (RelativeLayout)findViewById(R.id.sendto_friend);
        sendtoGro = (RelativeLayout)findViewById(R.id.sendto_group);
        sendtodiss = (RelativeLayout)findViewById(R.id.sendto_disc);
        sendtogp = (RelativeLayout)findViewById(R.id.sendto_gp); 
        
        leftBtn.setOnClickListener(this);
        
        sendtoFri.setOnClickListener(this);
        sendtoGro.setOnClickListener(this);
        sendtodiss.setOnClickListener(this);
        sendtogp.setOnClickListener(this);
        getSession();
    }
    /**
     * Requires the launching intent to carry extras; the getString calls run on that bundle
     * without a null check.
     */
    private void getSession(){
    	Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		addFriendl = bundle.getString("flagActivity");
		mContent = bundle.getString("content");
		mfileName = bundle.getString("filename");
		mUserInfo = (UserInfo) bundle.getSerializable("userinfo");
    }
	@Override
	public void onClick(View v) {
		if(v == sendtoFri){
			Intent intent = new Intent(FileSendToActivity.this,SendToFriendActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flagActivity",addFriendl);
			bundle.putString("content",mContent);
			bundle.putString("filename",mfileName);
			bundle.putSerializable("userinfo", mUserInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == sendtoGro){
			
		}else if(v == leftBtn){
			finish();
		}else if(v == sendtodiss){
			// 转发到讨论组
            Intent t = new Intent(getApplicationContext(), SendToGrpOrDisgrpMemberActivity.class);
            // "f" carries the picker's label and "i" is true for discussion groups and false for
            // groups.
            t.putExtra("f", getString(R.string.contactactivity_tab_discussion));
            t.putExtra("i",true);
            t.putExtra("content", mContent);
            t.putExtra("filename", mfileName);
            startActivityForResult(t, 0);
		}else if(v == sendtogp){
			// 转发到群
            Intent t = new Intent(getApplicationContext(), SendToGrpOrDisgrpMemberActivity.class);
            t.putExtra("f", getString(R.string.contactactivity_tab_troop));
            t.putExtra("i",false);
            t.putExtra("content", mContent);
            t.putExtra("filename", mfileName);
            startActivityForResult(t, 0);
		}
	}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// 处理结果
			if (resultCode == RESULT_OK) {
				String scanResult = data.getExtras().getString("result");
				// The "http" prefix also matches "https" values, which are handed to whatever app
				// handles ACTION_VIEW.
				if (scanResult.startsWith("http")) {
					Uri uri = Uri.parse(scanResult);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else {
					// 开始加好友
					final UserInfo self = DataApplication.self;
					// A result equal to one's own id is refused with a toast before any request.
					if (scanResult.equals(self.getId())) {
						FloatToast.showShort(R.string.toast_can_not_add_self);// 不能加自己
						return;
					}

					// 如果本地已有好友，就不能再加好友了
					HashMap<String, UserInfo> friends = DataApplication.all_user;
					// Continues only when the friend cache is missing or lacks this id; a known
					// friend is refused with a toast.
					if (friends == null
							|| friends.get(scanResult) == null) {// 不存在

					} else {
						FloatToast.showShort(R.string.toast_can_not_add_frd);// 不能已添加的好友
						return;
					}
					// 调用添加好友的接口
					final UserInfo u = new UserInfo();
					u.setId(scanResult);

					new 	ModifyAddContact().addContact(self.getId(), u,
							new AbsCallback() {

								@Override
								protected void onResult(int id, Object data) {
									FloatToast
											.showShort(1 == id ? R.string.toast_add_friend_sc
													: R.string.toast_add_friend_fd);
									// 添加成功后刷新好友列表
									if (id == 1) {
										new QueryFriendsLogic().query(
												UserInfoDao
														.getDBProxy(FileSendToActivity.this),
												self, null, 1, -1);
									}
								}
							}, 1, -1);
				}
			}
		}
}
