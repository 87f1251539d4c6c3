/*
 * Shows the red-envelope failure message on the send-success layout, relabelling its send button
 * as a retry. Retrying validates the form state held statically in RedEnvelopeGpOrOrgLogic and, if
 * valid, calls confirm with a callback that either opens the creation detail screen or shows a
 * failure toast. The back text sets result code 1002, which RedEnvelopeHomeActivity treats as a
 * signal to close itself; the title-bar back button closes without setting that code.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.valvalio.http.entity.RedEnvelopeDetailArr;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;
import com.valvalio.youxin.tools.FloatToast;

import java.util.ArrayList;

public class RedEnvelopeFailActivity extends BaseActivity implements View.OnClickListener {
	private TextView text_back; // 返回
	private TextView text_send; // 再次发送
	private TextView editText3 ;
	
	
	@Override
	public void onClick(View arg0) {
		if(arg0==text_send){
			// validate returns a message to show when the stored input is invalid, and null when
			// it may be sent.
			String toast=RedEnvelopeGpOrOrgLogic.validate();
			if(toast!=null){
				FloatToast.showShort(toast);
			}else{
				AbsCallback callBack=new AbsCallback() {
					
					@Override
					protected void onResult(int id, Object data) {
					   // Success requires id 1 and non-null data; any other id, or null data,
					   // falls through to the failure toast.
					   if(1==id&&data!=null){
						   // finish only schedules this screen to close, so the detail activity
						   // below is still launched from it.
						   RedEnvelopeFailActivity.this.finish();
						   RedEnvelopeDetailArr detail=(RedEnvelopeDetailArr) data;
						   Intent t = new Intent(RedEnvelopeFailActivity.this.getApplicationContext(), RedEnvelopeOfCreateDetailNoneActivity.class);
						   t.putExtra("f", RedEnvelopeFailActivity.this.getString(R.string.lable_rd_ch_friend));
						   t.putExtra("info", detail.getEVENT_ID());
						   // The cast needs getLST to hold an ArrayList of Parcelable items at
						   // runtime, otherwise it throws ClassCastException.
						   t.putParcelableArrayListExtra("arr", (ArrayList<? extends Parcelable>) detail.getLST());
						   RedEnvelopeFailActivity.this.startActivity(t);
					   }else{
						  FloatToast.showShort(R.string.label_red_envelope_fail_title);
					   }
					}
				};
				RedEnvelopeGpOrOrgLogic.confirm(callBack);
			}
			
		}else if(arg0==text_back){
			RedEnvelopeFailActivity.this.setResult(1002);
			RedEnvelopeFailActivity.this.finish() ;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_envelope_send_succ);
		editText3 = (TextView)findViewById(R.id.editText3) ;
		text_send=(TextView)findViewById(R.id.text_send) ;
		text_send.setText(R.string.label_red_envelope_send_again);
		text_back = (TextView)findViewById(R.id.text_back) ;
		text_send.setOnClickListener(this);
		text_back.setOnClickListener(this);
		View ll = findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(listener4);
		TextView lc = (TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		lc.setText(R.string.label_back);
		TextView tp=(TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		tp.setText(R.string.label_red_envelope_fail_title);
		String text=getString(R.string.label_red_envelope_fail); 
		editText3.setText(text);
	}
	
	   private View.OnClickListener listener4 = new  View.OnClickListener() {
	        public void onClick(View v) {
	        	if(v.getId()==R.id.custom_title_bar_normal_left_container){
	        		 RedEnvelopeFailActivity.this.finish() ;
	        	}
	        
	        }
	    };
	
	public RedEnvelopeFailActivity(){
		super();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
