/*
 * Shows a network error page whose back-button label comes from the LEFT_TITLE_TEXT extra set by
 * the caller. Both the title-bar back button and the system back key close the screen through
 * finish.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class CheckNetWorkActivity extends BaseActivity {
	/**
	 * Extra key the caller uses to pass the text shown beside the back arrow.
	 */
	public static final String LEFT_TITLE_TEXT = "left_title_text";
	private String mLeftTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_error);
		mLeftTitleText = getIntent().getStringExtra(LEFT_TITLE_TEXT);
		initTitle();
	}

	private void initTitle() {
		View left = findViewById(R.id.custom_title_bar_normal_left_container);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		left.setVisibility(View.VISIBLE);

		TextView leftText = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		leftText.setText(mLeftTitleText);

		TextView text = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		text.setText(R.string.label_CheckNetWorkPage);
	}

	@Override
	public void onBackPressed() {
		// Routes the back key to finish, which plays the slide-out animation that BaseActivity
		// adds.
		finish();
	}

}
