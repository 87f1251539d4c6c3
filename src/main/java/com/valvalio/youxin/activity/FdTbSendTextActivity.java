/*
 * Collects a short text entry with a countdown of the characters remaining out of 140 and returns
 * it to the caller. The text watcher calls updateTextCount on every edit, which refreshes the
 * counter and shows the confirm text only for non-empty input. submit hands the text back under
 * DATA_RES_STRING with RESULT_OK. The left title button finishes without setting a result.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class FdTbSendTextActivity extends BaseActivity {
	public static final String FROM_PAGE_NAME = "f";

	public static final String DATA_RES_STRING = "r";
	private EditText entry;
	private static final int MAX_TEXT_COUNT = 140;
	private TextView mRightText;
	private TextView mTextCount;
	private String mFrom;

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
	    mTextCount.setText(String.valueOf(MAX_TEXT_COUNT));
	    TextView v = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
	    v.setText(getString(R.string.label_fd_tb_send_text));
	    View vv = findViewById(R.id.custom_title_bar_normal_left_container);
	    vv.setVisibility(View.VISIBLE);
	    vv.setOnClickListener(mClickLis);
	    v = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
	    v.setText(mFrom);
	    vv = findViewById(R.id.custom_title_bar_normal_right_container);
        vv.setVisibility(View.VISIBLE);
        vv.setOnClickListener(mClickLis);
        ((ImageView)findViewById(R.id.custom_title_bar_normal_right_icon)).setVisibility(View.GONE);
        mRightText = (TextView) findViewById(R.id.custom_title_bar_normal_right_text);
        // Starts hidden; the updateTextCount call at the end of initViews sets the real state.
        mRightText.setVisibility(View.INVISIBLE);
        mRightText.setText(R.string.label_confirm);
	    
        entry.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				updateTextCount();
			}
		});
        // Sets the initial counter and confirm visibility before any edit happens.
        updateTextCount();
	}
	
	private void updateTextCount(){
        int len = entry.getText().length();
        mRightText.setVisibility(len > 0 ?View.VISIBLE:View.INVISIBLE);
        // The remaining count is 140 minus the current length, e.g. 12 typed characters show 128.
        len = MAX_TEXT_COUNT - len;
        mTextCount.setText(len + "");
	}
	
	private void submit(){
		// Acts only while confirm is visible, which means the entry is non-empty.
		if(View.INVISIBLE != mRightText.getVisibility()){
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	// Closes the soft keyboard before the activity finishes.
	    	imm.hideSoftInputFromWindow(entry.getWindowToken(), 0);
			String c = entry.getText().toString();
			Intent i = new Intent();
			i.putExtra(DATA_RES_STRING, c);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	private View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				finish();
				break;
			case R.id.custom_title_bar_normal_right_container:
				submit();
				break;
			default:
				break;
			}
		};
	};
}
