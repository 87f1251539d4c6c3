/*
 * Feedback screen where the user types a message of limited length plus an optional phone number.
 * A TextWatcher trims any input beyond the limit and keeps a live count of what remains. On send,
 * the text is prefixed with device and app version details, wrapped in a one-element XML string,
 * and queued as a packet through NetService.messageWorker to the fixed recipient 90001. The sender
 * comes from DataApplication.self, or from the stored user record as a fallback.
 */
package com.valvalio.youxin.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DisplayUtil;
import com.valvalio.youxin.tools.FloatToast;

public class SugessionActivity extends RtxBaseActivity implements
		View.OnClickListener {
	/**
	 * The limit is measured by length(), not by char count: 200 means 100 Chinese characters or
	 * 200 other characters.
	 */
	private static final int MAX_COUNT = 200;
	/**
	 * DataHelper key holding the user's own id, used when DataApplication.self has no name.
	 */
	private static final String db_id = "id";
	private RelativeLayout ivTitleBtnLeft;
	private RelativeLayout send;
	private EditText edit = null;
	private EditText editText4 = null;
	private String receiveID;
	private UserInfo target;
	private UserInfo selfInfo;
	private UserInfoDao userInfoDao;
	public String sysVersion = "";
	public String YouxinVersion = "";//优信版本
	public String isPad = "";
	public String SysMessage = "";
	/**
	 * 显示剩余可输入的字数
	 */
	private TextView mTextView = null;

	private TextWatcher mTextWatcher = new TextWatcher() {
		// 记录输入框的开始和结束的游标
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 获得当前输入框中字符的游标、
			editStart = edit.getSelectionStart();
			// The listener is removed before editing s so that the deletions below do not re-enter
			// afterTextChanged.
			editEnd = edit.getSelectionEnd();
			// 先移除监听器
			edit.removeTextChangedListener(mTextWatcher);
			// 如果输入框中输入的字符大于字符的最大长度
			while (length(s.toString()) > MAX_COUNT) {
				// Deletes the character before the cursor and moves the cursor back, repeating
				// until the text fits. Example: 199 units plus one Chinese character typed at the
				// end gives 201, so that character is removed and the text returns to 199.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// 设置输入框中的游标
			edit.setSelection(editStart);
			// 重新设置监听器
			edit.addTextChangedListener(mTextWatcher);
			// 实时通知编辑框剩下的字符数
			setLeftCount();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugession);
		
		sysVersion = Build.VERSION.RELEASE;
		try{
			PackageManager pmanager = application.getPackageManager();// 获取包管理器
			PackageInfo info = pmanager.getPackageInfo(getPackageName(), 0);// 获取当前应用的包信息
			YouxinVersion = info.versionName;//得到版本信息
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}

		if(DisplayUtil.isPad()){//判断是否是平板
			isPad = "平板";
		}else{
			isPad = "手机";
		}
		
		// Built once in onCreate and prepended to every message sent from this screen.
		SysMessage = "终端类型:"+isPad+";"+
				"操作系统版本:Android "+sysVersion+";" +
				"优信版本:"+YouxinVersion+"。";
		receiveID = "90001";

		target = new UserInfo();
		target.setId(receiveID);
		target.setName("优信团队");
		send = (RelativeLayout) this.findViewById(R.id.ivTitleBtnRightText);
		edit = (EditText) this.findViewById(R.id.editText3);
		editText4 = (EditText) this.findViewById(R.id.editText4);
		edit.addTextChangedListener(mTextWatcher);// 添加内容监听器
		edit.setSelection(edit.length());
		mTextView = (TextView) this.findViewById(R.id.textview3);
		setLeftCount();
		edit.setSingleLine(false);
		send.setOnClickListener(this);
		ivTitleBtnLeft = (RelativeLayout) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		userInfoDao = UserInfoDao.getDBProxy(this);
		try {
			// Uses the in-memory self user when it has a name; otherwise it looks the user up by
			// the stored id. Exceptions are only printed, which can leave selfInfo unset.
			selfInfo = DataApplication.self;
			if (selfInfo == null || selfInfo.getName() == null)
				selfInfo = userInfoDao.findSelf(dataHelper.getString(db_id, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/** 
	 * 字符计算方法，汉字算2个字符，其他字符算一个字符
	 */
	public static int length(String value) {
		 int valueLength = 0;
		 String chinese = "[\u4e00-\u9fa5]";
		 for (int i = 0; i < value.length(); i++) {
			 String temp = value.substring(i, i + 1);
			 if (temp.matches(chinese)) {
				 valueLength += 2;
			 } else {
				 valueLength += 1;
			 }
		 }
		 return valueLength;
	}

	/**
	 * 设置剩余可输入字数
	 */
	private void setLeftCount() {
		mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	/**
	 * 获取用户输入内容的字数
	 * 
	 * @return
	 */
	private long getInputCount() {
		return length(edit.getText().toString());
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	

	/**
	 * 发送意见数据到服务器
	 */
	private void SendmessageToServer() {
		String msg = edit.getText().toString().trim();
		String tel = editText4.getText().toString().trim();//接收用户输入的手机号码
		// The length check uses only the user's own text, before the device details and phone
		// number are added.
		boolean tooLong = length(msg) > MAX_COUNT;
		msg = SysMessage+"------以上为提交意见的用户信息------"+msg+":"+tel;
		if (tooLong) {
			FloatToast.showShort(R.string.toast_input_msg_too_long);
		} else if (!msg.equals("") && msg.length() != 0) {
			// The combined text is escaped by CommonUtil.replaceXml and placed in a CD attribute,
			// with T set to 0.
			msg = "<T=\"" + 0 + "\" CD=\"" + CommonUtil.replaceXml(msg) + "\"/>";
			//往服务器提交用户建议
			DataPacket dataPacket = new DataPacket(
					(byte) 40,
					(byte) 100, selfInfo.getId(), "90001");
			dataPacket.setRandomNum(CommonUtil.createRandom());
			dataPacket.setName(selfInfo.getName());
			dataPacket.setSubType((byte) 0);
			dataPacket.setSubField(msg);

			// The packet is only queued; nothing here waits for the server to answer.
			NetService.messageWorker.addPacket(new SendDataPacket(dataPacket));
		} else {
			FloatToast.showShort(R.string.toast_input_msg_is_null);
		}

	}

        
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    public void onClick(View v) {
        if (v == send) {
            if ("".equals(edit.getText().toString().trim())) {
                FloatToast.showShort(R.string.toast_input_msg_is_null);
                return;
            } else {
                // 向服务器发送的数据
                SendmessageToServer();
				FloatToast.showShort(R.string.toast_sugession_send_suc);
				finish();
            }
        }
        if (v == ivTitleBtnLeft) {
            finish();
        }

    }

    @Override
    public void processMessage(Message msg) {

    }

}
