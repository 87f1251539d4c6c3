/*
 * Changes the user's password. Save needs a non-empty old and new password, and the old one must
 * equal the stored "password" value. It then sends the user id, the new password and the login
 * name through ModifyUserLogic. A success (id 1) stores the new password, updates the user object
 * and closes the screen; a failure only shows a toast.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyUserLogic;
import com.valvalio.youxin.tools.FloatToast;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key whose text becomes the title bar's back label.
	 */
	public final static String FROM_PAGE = "f";
	private EditText old_pwd, new_pwd;
	private Button save;
	private String mFromPage;
	/**
	 * Created lazily and reused; only one request runs at a time.
	 */
	private ModifyUserLogic mMoodLogic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd_activity);
		mFromPage = getIntent().getStringExtra(FROM_PAGE);
		View ll = findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(this);
		TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(mFromPage);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text)).setText(R.string.menu_pwd);
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
	}
	
	private void modifySign(final UserInfo user, final String password) {
		// A second save while a request is pending only shows a toast.
		if (mMoodLogic != null && mMoodLogic.isRequesting()) {
			FloatToast.showShort(R.string.toast_modify_gp_mood);
			return;
		}
		if (mMoodLogic == null) {
			mMoodLogic = new ModifyUserLogic();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("USR_REQ", user.getId());
		params.put("USR_CODE", password);
		params.put("ACC" ,DataApplication.self.getLoginName());
		mMoodLogic.modify(params, new AbsCallback() {
			@Override
			protected void onResult(int id, Object data) {
				if (id == 1) {
					// Same key as LoginActivity's stored password, so the next pre-filled login
					// uses the new one.
					RtxBaseActivity.dataHelper.putString("password", password);	
					user.setPwd(password);
					FloatToast.showShort("修改密码成功");
					ModifyPwdActivity.this.finish();
				}else{
					FloatToast.showShort("修改密码失败,请稍后重试");
				}
			}
		}, 1, -1);
	}

	@Override
	public void onClick(View view) {
		// Both inputs are trimmed, so a stored "abc" matches a typed " abc ". A rejected field is
		// cleared so the user can type it again.
		if(view.getId() == R.id.save){
			String editOldPwd = old_pwd.getText().toString().trim();
			if(editOldPwd.equals("")){
				FloatToast.showShort("请输入旧密码");
				old_pwd.setText("");
			}else{
				String editNewPwd = new_pwd.getText().toString().trim();
				if(editNewPwd.equals("")){
					FloatToast.showShort("请输入新密码");
					new_pwd.setText("");
				}else{
					String pwd = RtxBaseActivity.dataHelper.getString("password", "");
					if(editOldPwd.equals(pwd)){
						UserInfo u = DataApplication.self;
						modifySign(u, editNewPwd);
					}else{
						FloatToast.showShort("旧密码错误");
						old_pwd.setText("");
					}
				}
			}
		}else if(view.getId() == R.id.custom_title_bar_normal_left_container){
			finish();
		}
	}
	
	@Override
	public void finish() {
		// A pending request is cancelled and the logic dropped before the activity finishes.
		if (mMoodLogic != null && mMoodLogic.isRequesting()) {
			mMoodLogic.cancel();
		}
		mMoodLogic = null;
		super.finish();
	}
}
