/*
 * Collects the share count, total amount, greeting and minimum per share for a group or
 * organisation red envelope, storing them in static fields of RedEnvelopeGpOrOrgLogic. Those
 * fields outlive this screen and are written back into the inputs on every onResume, so the form
 * keeps its values when the user returns. A valid form opens RedEnvelopeMemberActivity for a
 * result, and a result code of 1002 closes this screen as well.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;
import com.valvalio.youxin.tools.FloatToast;

/**
 * 红包群组或组织发单首页
 */
public class RedEnvelopeHomeActivity extends BaseActivity {

	/**
	 * Extra key whose string becomes the back-button label; RedEnvelopeManageActivity passes its
	 * own title under it.
	 */
	public final static String FROM_PAGE="f";
	public final static String SEND_MSG="s";
	public final static String DEL_MSG="d";
	
	
	private EditText et_money;
	private EditText et_number;
	private EditText et_hi;
	private EditText et_min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Panning keeps the focused input visible above the keyboard without resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rd_envelope_home_layout);
		Intent it = this.getIntent();
		String fromPage = it.getStringExtra(FROM_PAGE);
		initView(fromPage);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeData();
	}
	/**
	 * 设置上次填写的值
	 */
	private void resumeData(){
		et_hi.setText(RedEnvelopeGpOrOrgLogic.CONTENT);
		et_number.setText(RedEnvelopeGpOrOrgLogic.number);
		et_money.setText(RedEnvelopeGpOrOrgLogic.money);
		et_min.setText(RedEnvelopeGpOrOrgLogic.min);
	}
	
	private void initView(String f) {
		View lc = findViewById(R.id.custom_title_bar_normal_left_container);
		lc.setVisibility(View.VISIBLE);
		TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(f);
		lc.setOnClickListener(mOnClikLis);

		TextView tp = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		tp.setText(R.string.label_money_tribe);
		et_money=(EditText)findViewById(R.id.money_input);
		et_number=(EditText)findViewById(R.id.number_input);
		et_hi=(EditText)findViewById(R.id.text_input);
		et_min=(EditText)findViewById(R.id.min_input);
		Button btn_text=(Button)findViewById(R.id.btn_text);
		btn_text.setOnClickListener(mOnClikLis);
	}

	private View.OnClickListener mOnClikLis = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				 RedEnvelopeHomeActivity.this.finish();
				break;
			case R.id.btn_text:
				// The inputs are saved before validation, so even a rejected form is restored by
				// resumeData.
				RedEnvelopeGpOrOrgLogic.CONTENT=et_hi.getText().toString();
				RedEnvelopeGpOrOrgLogic.number=et_number.getText().toString(); 
			    RedEnvelopeGpOrOrgLogic.money=et_money.getText().toString();
			    RedEnvelopeGpOrOrgLogic.min=et_min.getText().toString(); 
			    
			    // Checks run in order: number, money, minimum; each failure shows one toast and
			    // breaks out of the switch, skipping the launch.
			    if("".equals(RedEnvelopeGpOrOrgLogic.number)){
			    	FloatToast.showShort(R.string.toast_please_input_number);
			    	 break;
			    }
			    if("".equals(RedEnvelopeGpOrOrgLogic.money)){
			    	FloatToast.showShort(R.string.toast_please_input_money);
			    	break;
			    }
			    if("".equals(RedEnvelopeGpOrOrgLogic.min)){
			    	FloatToast.showShort(R.string.toast_please_input_money_min);
			    	break;
			    }
			    if(!"".equals(RedEnvelopeGpOrOrgLogic.min)){
			    	int number, money, min;
			    	try{
			    		// Non-integer text, including decimals such as 10.5, fails parsing and
			    		// shows the money prompt whichever field was wrong.
			    		number=Integer.parseInt(RedEnvelopeGpOrOrgLogic.number);
			    		money=Integer.parseInt(RedEnvelopeGpOrOrgLogic.money);
			    		min=Integer.parseInt(RedEnvelopeGpOrOrgLogic.min);
			    	}catch(NumberFormatException e){
			    		FloatToast.showShort(R.string.toast_please_input_money);
			    		break;
			    	}
			    	// Zero shares is rejected before the division below.
			    	if(number==0){
			    		FloatToast.showShort(R.string.toast_please_input_number);
			    		break;
			    	}
			    	// Integer division rounds down: money 100 with number 3 gives 33, so a minimum
			    	// of 34 is rejected and 33 is accepted.
			    	if(min>(money/number)){
			    		FloatToast.showShort(R.string.toast_please_input_min);
			    		break;
			    	}
			    }
				Intent t = new Intent(RedEnvelopeHomeActivity.this.getApplicationContext(), RedEnvelopeMemberActivity.class);
				t.putExtra("f", RedEnvelopeHomeActivity.this.getString(R.string.lable_rd_ch_friend));
				RedEnvelopeHomeActivity.this.startActivityForResult(t, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the request code and data are ignored, and any other
		// code keeps this screen open.
		switch (resultCode) {
		case 1002:
			RedEnvelopeHomeActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
