/*
 * Offers three red-envelope entry points from one page: the beauty view opens
 * RedEnvelopeOfMineActivity, the sound view opens RedEnvelopeOfCreateActivity, and logoutBtn opens
 * RedEnvelopeHomeActivity. Each launch passes this page's title string under the f extra, which
 * the target reads as its back-button label. The title bar's left container finishes this page.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.youxin.R;

/**
 * 红包发单选择框框
 */
public class RedEnvelopeManageActivity extends BaseActivity {
	
	/**
	 * Extra key for the back-button label text; a missing extra leaves the label with null text.
	 */
	public final static String FROM_PAGE="f";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_envelope_manage_page);
		Intent it = this.getIntent();
		String fromPage = it.getStringExtra(FROM_PAGE);
		initView(fromPage) ;
	}
	
	private void initView(String f){
		View lc = findViewById(R.id.custom_title_bar_normal_left_container);
		lc.setVisibility(View.VISIBLE);
		TextView lt =  (TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(f);
		lc.setOnClickListener(mOnClikLis);
		TextView tp =  (TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		tp.setText(R.string.label_money_tribe);
		
		View beauty = findViewById(R.id.beauty);
		beauty.setOnClickListener(mOnClikLis);
		View sound = findViewById(R.id.sound);
		sound.setOnClickListener(mOnClikLis);
		Button logoutBtn = (Button)findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(mOnClikLis);
	}
	
	private View.OnClickListener mOnClikLis = new View.OnClickListener() {	
		public void onClick(View v){
			// These launches use startActivity rather than startActivityForResult, so no result
			// code comes back here and this page stays in the back stack beneath the opened
			// screen.
			switch(v.getId()){
			case R.id.custom_title_bar_normal_left_container:
				RedEnvelopeManageActivity.this.finish();
				break;
			case R.id.beauty:
				String s2 = RedEnvelopeManageActivity.this.getString(R.string.label_money_tribe);
				Intent i2 = new Intent();
				i2.setClass(RedEnvelopeManageActivity.this.getApplicationContext(),RedEnvelopeOfMineActivity.class);
				i2.putExtra("f", s2);
				RedEnvelopeManageActivity.this.startActivity(i2);
			    break;
			case R.id.sound:
			   String s1 = RedEnvelopeManageActivity.this.getString(R.string.label_money_tribe);
			   Intent i1 = new Intent();
			   i1.setClass(RedEnvelopeManageActivity.this.getApplicationContext(),RedEnvelopeOfCreateActivity.class);
			   i1.putExtra("f", s1);
			   RedEnvelopeManageActivity.this.startActivity(i1);
				break;
			case R.id.logoutBtn:
				String s3 = RedEnvelopeManageActivity.this.getString(R.string.label_money_tribe);
				Intent i3 = new Intent();
				i3.setClass(RedEnvelopeManageActivity.this.getApplicationContext(),RedEnvelopeHomeActivity.class);
				i3.putExtra("f", s3);
				RedEnvelopeManageActivity.this.startActivity(i3);
				break;
			default:
				break;
			}
		}
		
	};
	
}
