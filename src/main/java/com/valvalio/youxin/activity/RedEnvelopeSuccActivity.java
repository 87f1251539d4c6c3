/*
 * Confirms a successful send, showing a count and an amount read from static fields of
 * RedEnvelopeGpOrOrgLogic and then resetting them. Both action texts return BACK_TO_TOP_VIEW,
 * which the detail screens forward upward before closing, while the title-bar back container
 * closes without setting a result.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;

/**
 * @ClassName: RedEnvelopeSuccActivity 
 */
public class RedEnvelopeSuccActivity extends BaseActivity implements View.OnClickListener{
	private TextView text_back,text_send,editText3;
	public static final int SEND_CONTINUE = 1001;
	/**
	 * Result code that the red envelope detail screens check for in onActivityResult so they close
	 * too.
	 */
	public static final int BACK_TO_TOP_VIEW = 1002;
	
	@Override
	public void onClick(View v) {
		if(v == text_send){
			setResult(BACK_TO_TOP_VIEW);
			finish();
		}
		else if(v == text_back){
			setResult(BACK_TO_TOP_VIEW);
			finish();
		}		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.red_envelope_send_succ);
		editText3 = (TextView)findViewById(R.id.editText3);
		text_send = (TextView)findViewById(R.id.text_send);
		text_back = (TextView)findViewById(R.id.text_back);
		text_send.setOnClickListener(this);
		text_back.setOnClickListener(this);
		View view = findViewById(R.id.custom_title_bar_normal_left_container);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this.listener); 
		TextView ttv = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		ttv.setText(R.string.label_back);
		TextView tView1 = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		tView1.setText(R.string.label_red_envelope_succ_title);
		// Fills the string resource's format arguments with number and then money, so these must
		// be set before this screen is created.
		String text = getString(R.string.label_red_envelope_succ, RedEnvelopeGpOrOrgLogic.number,RedEnvelopeGpOrOrgLogic.money);
		editText3.setText(text);
		// Reset runs only after both values are read into the text; calling it earlier would
		// format whatever reset leaves behind.
		RedEnvelopeGpOrOrgLogic.reset();
	}
	private View.OnClickListener listener = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_bar_normal_left_container:
                finish();
                break;
            default:
                break;
            }
        }
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
