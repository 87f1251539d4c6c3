/*
 * Share screen that shows a share text with its link highlighted and clickable, plus a button that
 * opens the SMS composer prefilled with the same text. The title bar's left container closes the
 * screen.
 */
package com.valvalio.youxin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class SmsShare extends BaseActivity {
	private TextView send_msg;
	private TextView urlText;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share01);

		// 发送短信
		send_msg = (TextView) findViewById(R.id.send_msg);
		send_msg.setOnClickListener(listener3);
		urlText = (TextView) findViewById(R.id.editText3);
		String s = getString(R.string.share_smscontent1);

		View backBtn=findViewById(R.id.custom_title_bar_normal_left_container);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener4);
		TextView backText=(TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		backText.setText(R.string.label_settings);
		TextView titleText=(TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		titleText.setText("分享");

		SpannableString ss = new SpannableString(s);
		// The URL is taken as everything from the first "http:" through the end of the text, so
		// the link must come last in the string.
		int s0 = s.indexOf("http:");
		int e0 = s.length();
		URLSpan span = new URLSpan(s.substring(s0, e0));
		ss.setSpan(span, s0, e0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.parseColor("#0ea6e6"));
		// The colour span covers the same range as the URL span.
		ss.setSpan(foregroundColorSpan, s0, e0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		urlText.setText(ss);
		urlText.setMovementMethod(LinkMovementMethod.getInstance());
		// 如果不添加这行语句，则超链接不起作用
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener listener4 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.custom_title_bar_normal_left_container){
				finish();
			}
		}
	};

	/** 点击发送短信 */
	private View.OnClickListener listener3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// "smsto:" with no number leaves the choice of recipient to the user, and sms_body
			// prefills the message.
			Uri uri = Uri.parse("smsto:");
			Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);
			intent1.putExtra("sms_body", getString(R.string.share_smscontent1));
			// If no app handles the intent, the exception is logged and the click does nothing.
			try {
				startActivity(intent1);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	};
}
