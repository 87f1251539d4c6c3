/*
 * Edits a short mood text in one field, shows a live count of characters left, and returns the
 * text to the caller. The text, the title and the back label arrive as intent extras. Confirm sets
 * result code 905 and sends the text back under the extra key "mood". Back, or any other close,
 * returns mCmd as it stands, which processMessage may have set to 308 or 309. Because finish is
 * overridden, every way out sets the result first.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class EditMoodActivity extends RtxBaseActivity {
	public static final String CONTENT = "content";
	public static final String TITLE = "title";
	public static final String FROM_PAGE_NAME = "from";

	/**
	 * Used only for the counter display.
	 */
	private static final int MAX_TEXT_COUNT = 50;

	private String mContent = "";
	private String mTitle;
	private String mFrom;
	/**
	 * Result code reported on finish; it stays 0 unless confirm or processMessage changes it.
	 */
	private int mCmd = 0;
	private EditText entry;
	private TextView mTextCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_edit);
		mContent = getIntent().getStringExtra(CONTENT);
		mTitle = getIntent().getStringExtra(TITLE);
		mFrom = getIntent().getStringExtra(FROM_PAGE_NAME);
		initViews();
	}

	private void initViews() {
		entry = (EditText) findViewById(R.id.entry);
		mTextCount = (TextView) findViewById(R.id.text_count);
		mTextCount.setText(MAX_TEXT_COUNT + "");
		TextView textView = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		textView.setText(mTitle);
		// 左边按钮
		View back = findViewById(R.id.custom_title_bar_normal_left_container);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(mClickLis);
		textView = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		textView.setText(mFrom);
		ImageView img = null;
		// 右边按钮
		View right = findViewById(R.id.custom_title_bar_normal_right_container);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(mClickLis);
		img = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
		img.setVisibility(View.GONE);
		textView = (TextView) findViewById(R.id.custom_title_bar_normal_right_text);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.label_confirm);
		// The starting text is set before the watcher is attached, so the explicit updateTextCount
		// call after it is what counts that text.
		entry.setText(mContent);
		entry.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				updateTextCount();
			}
		});
		updateTextCount();
	}

	private void updateTextCount() {
		int inputTextCount = entry.getText().length();
		// For example, 12 characters leave 38; a longer text shows a negative number, because
		// nothing clamps it here.
		int leftCount = MAX_TEXT_COUNT - inputTextCount;
		mTextCount.setText(leftCount + "");
	}

	private View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				finish();
				break;

			case R.id.custom_title_bar_normal_right_container: {
				mCmd = 905;
				// The text is captured before finish, because finish reads mContent when it builds
				// the result.
				mContent = entry.getText().toString();
				finish();
			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void processMessage(Message msg) {
		try {
			switch (msg.what) {
			case 308:
				mCmd = 308;
				break;
			case 309:
				mCmd = 309;
				break;
			}
		} finally {
		}
	}

	@Override
	public void finish() {
		// Only the confirm path attaches data; other codes are returned without an intent.
		if (mCmd == 905) {
			setResult(mCmd, new Intent().putExtra("mood", mContent));
		} else {
			setResult(mCmd);
		}
		super.finish();
	}

}
