/*
 * Lets the user search people by keyword, lists the matches without the user and their current
 * contacts, and sends a contact request after a confirm dialog. A search click disables the button
 * and clears the list, queryPerson runs the lookup, and its callback filters the results into the
 * adapter and re-enables the button. Tapping a row goes through add, which reuses one dialog and
 * records the chosen person in mAddUser for the dialog's confirm handler. onDestroy cancels any
 * pending query or add request and drops the dialog.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.AddFriendAdapter;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyAddContact;
import com.valvalio.youxin.logic.QueryPersonLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendActivity extends RtxBaseActivity implements	OnClickListener {

	private TextView editText1;
	private View mCancel;
	private ListView friends_list;
	private AddFriendAdapter adapter;
	private QueryPersonLogic  mQueryPersonLogic;
	/**
	 * Current user's id, read in onCreate; it is sent with each query and used by filter to drop
	 * the user's own entry.
	 */
	private String self_id="";
	private Button mSearchBtn;
	private ModifyAddContact  mAddLogic;
	private DialogTwoButton   mAddDailog;
	/* 当前对话框要添加的人员 */
	private UserInfo mAddUser;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		self_id=dataHelper.getString("id", "");
		init();
		addListener();
	}

	private void init() {

		TextView tv = (TextView) this.findViewById(R.id.custom_title_bar_normal_center_text);
		tv.setText(R.string.menu_addfd);
		View backBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		backBtn.setVisibility(View.VISIBLE);
		((TextView) this.findViewById(R.id.custom_title_bar_normal_left_text)).setText(R.string.label_add_and_create);
		backBtn.setOnClickListener(this);
		
		editText1 = (TextView) findViewById(R.id.search_text);
		
		mCancel= findViewById(R.id.clear_btn);

		
		friends_list=(ListView)findViewById(R.id.friends_list);
		CommonUtil.makeTransparent(this.friends_list);
		adapter=new AddFriendAdapter(this, null);
		friends_list.setAdapter(adapter);
		mSearchBtn=(Button)findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String keyword=editText1.getText().toString();
				if(keyword==null||keyword.equals("")){
					FloatToast.showShort(R.string.toast_please_input_search_kecode);
				}else{
					// Stays disabled until the query callback re-enables it, so a second search
					// cannot start while one is running; the old results are cleared first.
					mSearchBtn.setEnabled(false);
					adapter.update(null);
					queryPerson(keyword);
				}
			}
		});
		friends_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				  add(adapter.getItem(arg2));
			}
		});
	}
	private void add(final UserInfo u) {
		// Ignores taps while the dialog is already open, so mAddUser is not replaced under a
		// pending confirmation.
		if (u == null||(mAddDailog!=null&&mAddDailog.isShowing())) {
			return;
		} else {
			if (mAddDailog == null) {
				// Built only on the first tap; the content text passed here is overwritten by
				// setContent on every call below.
				mAddDailog = new DialogTwoButton(this, this.getString(R.string.label_add_friend),
						this.getString(R.string.label_add_friend_content, u.getName())) {
					protected void OnLeftBtnClick() {
						dismiss();
						// Reads the field rather than u, because this handler is created once and
						// u would stay the first person ever tapped.
						final UserInfo target = mAddUser;
						// One ModifyAddContact instance is kept; while it still has a request in
						// flight, a tap only shows a toast and sends nothing.
						if (mAddLogic != null && mAddLogic.isRequesting()) {
							FloatToast.showShort(R.string.toast_request_has_send);// 请求已发送,请不要重发
								return;
						} else {
							if (mAddLogic == null) {
								mAddLogic = new ModifyAddContact();
							}
							final UserInfo self = DataApplication.self;
							mAddLogic.addContact(self.getId(), target, new AbsCallback() {
								protected void onResult(int id, Object data) {
									// A result id of 1 is taken as success and any other id as
									// failure; both toasts name the target.
									if (1 == id) {
										FloatToast.showShort(getString(R.string.toast_add_friend_success, target.getName()));
									} else {
										FloatToast.showShort(getString(R.string.toast_add_friend_failed, target.getName()));
									}
								}
							}, 1, -1);

						}
					}

					@Override
					protected void OnRightBtnClick() {
						dismiss();
					}
				};
			}
			mAddUser = u;
			mAddDailog.setContent(this.getString(R.string.label_add_friend_content, u.getName()));
			mAddDailog.setBtnsText(R.string.ok, R.string.cancel);
			mAddDailog.show();
		}
	}
	/**
	 * 监听
	 */
	private void addListener() {
		mCancel.setOnClickListener(this);

		// The clear button shows only while the field holds text; clearing through onClick also
		// fires this watcher and hides the button.
		editText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 String ss=s.toString();
				if(ss!=null&&!ss.equals("")){
					mCancel.setVisibility(View.VISIBLE);
				}else{
					mCancel.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_bar_normal_left_container:
			finish();
			break;
		case R.id.clear_btn:
			editText1.setText("");
			// Empties the list along with the text so stale results are not left under an empty
			// search box.
			adapter.update(null);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据关键词查找人员
	 */
	public void queryPerson(String keyword) {
		if(mQueryPersonLogic==null){
			mQueryPersonLogic=new QueryPersonLogic();
		}
		// A lookup still in flight is cancelled and replaced by a fresh instance before the new
		// keyword is sent.
		if(mQueryPersonLogic.isRequesting()){
			mQueryPersonLogic.cancel();
			mQueryPersonLogic=new QueryPersonLogic();
		}
		mQueryPersonLogic.query(application, self_id, keyword, new AbsCallback() {
			protected void onResult(int id, Object data) {
				// Id 1 means data is a user list, which is filtered before display; on any other
				// id the list is emptied, and either way the search button is enabled again.
				if(id==1){
					adapter.update(filter((List<UserInfo>)data));
				}else{
					adapter.update(null);
				}
				mSearchBtn.setEnabled(true);
			}
		}, 1, -1);
 	}
	/**
	 * 去掉本人和已是好友的人员
	 */
	private List<UserInfo> filter(List<UserInfo> data) {

		// Returns null for null input; otherwise keeps users whose id is neither self_id nor a key
		// of DataApplication.all_user. Example: self_id "7", all_user holding "9", and results
		// with ids 7, 9 and 12 give a list with only 12; if all_user is null, only the user's own
		// entry is dropped.
		List<UserInfo> res=null;
		if(data==null){
			res=null;
		}else{
			res=new ArrayList<UserInfo>();
				HashMap<String, UserInfo> all=DataApplication.all_user;
				for(UserInfo u:data){
					if(u.getId().equals(self_id)||(all!=null&&all.containsKey(u.getId()))){
						//本人或以为好友
					}else{
						res.add(u);
					}
				}
		}
		return res;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding work so no callback touches the adapter or shows a toast after the
		// screen is gone.
		if(mQueryPersonLogic!=null){
			mQueryPersonLogic.cancel();
			mQueryPersonLogic=null;
		}
		if(mAddDailog!=null&&mAddDailog.isShowing()){
			mAddDailog.dismiss();
		}mAddDailog=null;
		if(mAddLogic!=null&&mAddLogic.isRequesting()){
			mAddLogic.cancel();
		}mAddLogic=null;
		
	}
	
	
	
	
	
	

}
