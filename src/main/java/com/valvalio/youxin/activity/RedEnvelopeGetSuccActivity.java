/*
 * Displays a received red envelope's amount and greeting, taken from the MONEY and HELLO intent
 * extras, under a title bar whose back button closes the screen.
 */
package com.valvalio.youxin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class RedEnvelopeGetSuccActivity extends Activity{
	
	/**
	 * Extra keys a caller must use when starting this activity; an absent extra gives null, which
	 * the TextView shows as empty text.
	 */
	public static String INTENT_MONEY = "MONEY";
	public static String INTENT_HELLO = "HELLO";
	
	private TextView money_input;
	private TextView text_input;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rd_envelope_get_succ_layout);
		money_input = (TextView)findViewById(R.id.money_input) ;
		text_input = (TextView)findViewById(R.id.text_input) ;
		
		//data
		Intent it = this.getIntent();
		String money = it.getStringExtra(INTENT_MONEY);
		String hello = it.getStringExtra(INTENT_HELLO);
		
		View ll = findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		// listener4 is assigned when the object is constructed, before onCreate runs, so it is
		// non-null here.
		ll.setOnClickListener(listener4);
		TextView lc = (TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		lc.setText(R.string.label_back_up);
		TextView tp=(TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		tp.setText(R.string.label_get_tribe);
		
		money_input.setText(money);
		text_input.setText(hello);
		
		
	}
	
	   private View.OnClickListener listener4 = new  View.OnClickListener() {
	        public void onClick(View v) {
	        	if(v.getId()==R.id.custom_title_bar_normal_left_container){
	        		 RedEnvelopeGetSuccActivity.this.finish() ;
	        	}
	        
	        }
	    };
	
	public RedEnvelopeGetSuccActivity(){
		super();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
