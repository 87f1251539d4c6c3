/*
 * Screen where the user types a name and creates either a discussion or a group, chosen by a
 * boolean intent extra. init wires up the title bar, the button and the loading spinner. create
 * checks the name and sends the request through the matching logic class. It spins the loader
 * until the shared callback reports success or failure with a toast.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyNewDiscussion;
import com.valvalio.youxin.logic.ModifyNewGroup;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.RotateAnim;

public class CreateDisOrGpActivity extends RtxBaseActivity implements View.OnClickListener{
	
	/**
	 * Intent extra key; when it is absent, the screen creates a group.
	 */
	public static final String FLAG_IS_DIS= "f";
	
	private boolean isDis; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatdis);
		
		isDis = getIntent().getBooleanExtra(FLAG_IS_DIS, false);

		init();
	}
	
	private TextView editText;
	private Button create;
	private ImageView loading;
	private Animation operatingAnim;
	private void init(){

		editText = (TextView) findViewById(R.id.edit);
		TextView text = (TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		text.setText(isDis? R.string.label_creat_disc : R.string.label_creat_group);
		View back = findViewById(R.id.custom_title_bar_normal_left_container);
		back.setVisibility(View.VISIBLE);
		text = (TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		text.setText(R.string.label_add_and_create);
		back.setOnClickListener(this);
		
		create = (Button) findViewById(R.id.btn);
		create.setOnClickListener(this);
		
		loading = (ImageView)findViewById(R.id.loading);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
	}
	
	private void create(){
		final String condition = editText.getText().toString().trim();
		// A blank or whitespace-only name is refused before any request is sent.
		if(condition == null || condition.equals("")){
			FloatToast.showShort(R.string.toast_please_input_name);
			return;
		}
		// The field is cleared at once, but the name stays in the final local so the result toast
		// can still show it.
		editText.setText("");
		AbsCallback call = new AbsCallback() {
			@Override
			protected void onResult(int type, Object obj) {
				RotateAnim.stopAnim(loading);
				// Result type 1 means success; any other value is reported as a failure.
				if(type == 1){
					FloatToast.showShort(getString(isDis? R.string.format_creat_dis_sc: R.string.format_creat_gp_sc, condition));
				}else{
					FloatToast.showShort(getString(isDis? R.string.format_creat_dis_fd : R.string.format_creat_gp_fd, condition));
				}
			}
		};
		if(isDis){
			ModifyNewDiscussion logic = new ModifyNewDiscussion();
			// The name goes in a different argument slot for discussions than for groups, so keep
			// the argument order of each call as it is.
			logic.create(DataApplication.getInstance(), DataApplication.self.getId(), null, condition, call, 1, -1);
		}else{
			ModifyNewGroup l = new ModifyNewGroup();
			l.create(DataApplication.getInstance(), DataApplication.self.getId(), condition, null, call, 1, -1);
		}
		RotateAnim.startAnim(loading, operatingAnim);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn:
			create();
			break;
		case R.id.custom_title_bar_normal_left_container:
			finish();
			break;
		}
	}

}
