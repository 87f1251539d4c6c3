/*
 * Lets the user type a comment and returns it to the caller as an activity result. The back-button
 * label comes from the intent's "f" extra, and a counter shows 140 minus the typed length,
 * refreshed after every edit. The right title-bar button returns non-empty text under
 * DATA_RES_STRING with RESULT_OK; the left button closes without a result.
 */
package com.valvalio.youxin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class FdTbCommentActivity extends BaseActivity {

	public static final String FROM_PAGE_NAME = "f";
	public static final String DATA_RES_STRING = "r";
	private static final int MAX_TEXT_COUNT = 140;
	private String mFrom;
	private TextView mTextCount;
	private EditText entry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fd_tb_commment_layout);
		mFrom = getIntent().getStringExtra(FROM_PAGE_NAME);
		initViews();
	}

	private void initViews() {
		entry = (EditText) findViewById(R.id.entry);
		mTextCount = (TextView) findViewById(R.id.text_count);
		// Placeholder until updateTextCount runs at the end of initViews.
		mTextCount.setText(MAX_TEXT_COUNT + "");
		TextView title = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		title.setText(getString(R.string.label_comment));

		View leftBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(mClickLis);
		TextView left_title = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		left_title.setText(mFrom);

		View rightBtn = findViewById(R.id.custom_title_bar_normal_right_container);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(mClickLis);
		ImageView right_icon = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
		right_icon.setVisibility(View.GONE);
		TextView right_title = (TextView) findViewById(R.id.custom_title_bar_normal_right_text);
		right_title.setVisibility(View.VISIBLE);
		right_title.setText(R.string.label_confirm);

		entry.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recounts after each edit, including pastes and deletions.
				updateTextCount();
			}
		});
		updateTextCount();
	}

	private void updateTextCount() {
		int len = entry.getText().length();
		// Shows characters left, e.g. 100 typed gives 40 and 150 typed gives -10.
		len = MAX_TEXT_COUNT - len;
		mTextCount.setText(len + "");
	}

	private void submit() {
		String text = entry.getText().toString();
		// Empty text keeps the screen open and returns nothing.
		if (text == null || text.equals("")) {
			return;
		}
		Intent intent = new Intent();
		// FdImgDetailActivity reads the text back with this same key.
		intent.putExtra(DATA_RES_STRING, text);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Finishing without setResult leaves no data, which callers treat as cancelled.
			case R.id.custom_title_bar_normal_left_container:
				finish();
				break;
			case R.id.custom_title_bar_normal_right_container:
				submit();
				break;
			default:
				break;
			}
		}
	};

}
