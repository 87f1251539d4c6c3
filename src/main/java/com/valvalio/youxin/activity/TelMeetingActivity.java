/*
 * Entry screen for phone meetings: the title bar's back label shows the text passed in under
 * FROM_PAGE, and taps either finish the screen or open the history or create-contacts screen. Both
 * forward paths pass the localized "back" string under the same key, so the next screen's back
 * label reads that string.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.youxin.R;

/**
 * 电话会议
 */
public class TelMeetingActivity extends BaseActivity {
	/**
	 * Intent extra key for the back-label text; the history and contacts screens declare their own
	 * keys with the same value "f", so the text put here is what they display.
	 */
	public static final String FROM_PAGE = "f";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_meeting_activity);
		String frompage = getIntent().getStringExtra(FROM_PAGE);
		initView(frompage);
	}

	private void initView(String frompage) {
		View title_left = findViewById(R.id.custom_title_bar_normal_left_container);
		title_left.setVisibility(View.VISIBLE);
		TextView back_label = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		back_label.setText(frompage);
		title_left.setOnClickListener(mOnClikLis);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text))
				.setText(R.string.label_meeting_tribe);
		View history_label = findViewById(R.id.history_label);
		history_label.setOnClickListener(mOnClikLis);
		Button createBtn = (Button) findViewById(R.id.createBtn);
		createBtn.setOnClickListener(mOnClikLis);
	}

	private View.OnClickListener mOnClikLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fetched on every tap, including the back tap that does not use it; it becomes the
			// back label of whichever screen is opened next.
			String backText = getString(R.string.label_back);
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				finish();
				break;
			case R.id.history_label:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						TelMeetingHistoryActivity.class);
				intent.putExtra(FROM_PAGE, backText);
				startActivity(intent);
				break;
			case R.id.createBtn:
				intent = new Intent();
				intent.setClass(getApplicationContext(),
						TelMeetingContactsActivity.class);
				intent.putExtra(FROM_PAGE, backText);
				startActivity(intent);
				break;
			}
		}
	};
}
