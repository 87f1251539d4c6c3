/*
 * Settings screen with four toggle buttons for sound and vibration alerts on one-to-one and group
 * messages. Each button's selected state is loaded from SoundAndVibrateLogic at start. A click
 * flips the state, writes the new value back through the matching setter, and plays a sample of
 * the alert when the switch is turned on.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.SoundAndVibrateLogic;

public class SoundActivity extends RtxBaseActivity {

	private Button mPs;
	private Button mPv;
	private Button mGs;
	private Button mGv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound);
		
		View v=findViewById(R.id.custom_title_bar_normal_left_container);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tv=(TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		tv.setText(R.string.mainactivity_tab_setting);
		((TextView)findViewById(R.id.custom_title_bar_normal_center_text)).setText(R.string.label_setting_sound);
		
		mPs=(Button)findViewById(R.id.sound_p_s);
		mPv=(Button)findViewById(R.id.sound_p_v);
		mGs=(Button)findViewById(R.id.sound_g_s);
		mGv=(Button)findViewById(R.id.sound_g_v);
		mPs.setOnClickListener(mLis);
		mPv.setOnClickListener(mLis);
		mGs.setOnClickListener(mLis);
		mGv.setOnClickListener(mLis);
		
		// The selected state stands for "on", so each button starts from the stored flag.
		mPs.setSelected(SoundAndVibrateLogic.isOpenPeopleSound());
		mPv.setSelected(SoundAndVibrateLogic.isOpenPeopleVibrate());
		mGs.setSelected(SoundAndVibrateLogic.isOpenGroupSound());
		mGv.setSelected(SoundAndVibrateLogic.isOpenGroupVibrte());
	}
	
	private View.OnClickListener mLis=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Button b=(Button)v;
			// sel holds the state before the click, so !sel is the new value written below.
			boolean sel=b.isSelected();
			b.setSelected(!sel);
			
			// A sample plays only when a switch goes on, e.g. tapping sound_p_s while off calls
			// setPeopleSound(true) and then playSound; turning a switch off plays nothing.
			boolean playSound=false;
			boolean playVirb=false;
			switch (v.getId()) {
			case R.id.sound_p_v:
				playVirb=sel?false:true;
				SoundAndVibrateLogic.setPeopleVibrate(sel?false:true);
				break;
			case R.id.sound_g_v:
				playVirb=sel?false:true;
				SoundAndVibrateLogic.setGroupVibrate(sel?false:true);
				break;
			case R.id.sound_p_s:
				playSound=sel?false:true;
				SoundAndVibrateLogic.setPeopleSound(sel?false:true);
				break;
			case R.id.sound_g_s:
				playSound=sel?false:true;
				SoundAndVibrateLogic.setGroupSound(sel?false:true);
				break;
			}
			
			if(playSound){
				SoundAndVibrateLogic.playSound();
			}
			if(playVirb){
				SoundAndVibrateLogic.playVibrate();
			}
		}
	};
}
