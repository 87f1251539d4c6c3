/*
 * Shows the amounts of newly created red envelopes in a grid and lets the user send them. The
 * amounts either arrive as a parcelable list under ENVELOPE_ARR or, when that list is missing or
 * empty, are fetched once by event id; either way the heading line is rewritten with the envelope
 * count. The send button calls the send logic and, on success, closes this screen and opens the
 * success screen, while the back text returns BACK_TO_TOP_VIEW to the caller.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.valvalio.custom.adapter.RedEnvelopeOfDetailGridAdapter;
import com.valvalio.http.entity.RedEnvelopeDetailNew;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.RedEnvelopeOfCreateDetailQueryLogic;
import com.valvalio.youxin.logic.RedEnvelopeSendLogic;
import com.valvalio.youxin.tools.FloatToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**  创建红包后的详情页面（网格显示红包金额）
 * @ClassName: RedEnvelopeOfCreateDetailNoneActivity 
 */
public class RedEnvelopeOfCreateDetailNoneActivity extends	BaseActivity  {
	public final static String SEND_MSG="s";
	public final static String DEL_MSG="d";	
	public final static String ENVELOPE_INFO="info";
	/**
	 * Extra key for a parcelable list of RedEnvelopeDetailNew; when it holds items, no query is
	 * made.
	 */
	public final static String ENVELOPE_ARR="arr";
	public final static String FROM_PAGE="f";
	
	private TextView text_back,e_succ;
	
	private RedEnvelopeOfDetailGridAdapter adapter;	
	private RedEnvelopeSendLogic sendLogic;    
	private RedEnvelopeOfCreateDetailQueryLogic logic;	
	
	/**
	 * Null until onCreate reads the extra, and it stays null if the extra is absent; the adapter
	 * is built over whatever was read.
	 */
	private List<RedEnvelopeDetailNew> list=null;
	private GridView gv_choise;
	private String event=null;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.red_envelope_create_detail_grid_layout);
		String fromPage = getIntent().getStringExtra(FROM_PAGE);
		event = getIntent().getStringExtra(ENVELOPE_INFO);
		list = getIntent().getParcelableArrayListExtra(ENVELOPE_ARR);
		adapter=new RedEnvelopeOfDetailGridAdapter(this,list);
		initView(fromPage);
		// Must come after initView, because both branches of updateData write to e_succ, which
		// initView looks up.
		updateData();
				
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	private void initView(String title) {
		//顶部
		View view = findViewById(R.id.custom_title_bar_normal_left_container);
		view.setVisibility(View.VISIBLE);
		TextView ttv = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		ttv.setText(title);
		view.setOnClickListener(mOnClikLis); 
		TextView tView1 = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		tView1.setText(R.string.label_red_detail);
		gv_choise=(GridView)findViewById(R.id.gv_choise);
		gv_choise.setAdapter(adapter);
		Button btn=(Button)findViewById(R.id.btn);
		btn.setOnClickListener(mOnClikLis);
		text_back=(TextView)findViewById(R.id.text_back);
		text_back.setOnClickListener(mOnClikLis);
		e_succ =(TextView)findViewById(R.id.edit_succ);	
		// Placeholder heading without a count; updateData replaces it once the count is known.
		e_succ.setText("恭喜您,成功创建红包,红包金额如下");
	}	
	
	private View.OnClickListener mOnClikLis = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case  R.id.custom_title_bar_normal_left_container:
					finish();
					break;	
				case R.id.btn:
					send();
					break;
				case R.id.text_back:
					// Hands BACK_TO_TOP_VIEW to the caller, so screens that forward this code also
					// close.
					setResult(RedEnvelopeSuccActivity.BACK_TO_TOP_VIEW);
					finish();
					break;
			}			
		}
	};
	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
		switch (resultCode) {
		case RedEnvelopeSuccActivity.BACK_TO_TOP_VIEW:
			setResult(RedEnvelopeSuccActivity.BACK_TO_TOP_VIEW);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送红包
	 */
	private void send() {
		if(this.sendLogic == null) {
			this.sendLogic = new RedEnvelopeSendLogic();
		}
		AbsCallback callBack = new AbsCallback () {
			@Override
			protected void onResult(int resultCode, Object data) {
				// Success needs result code 1 and non-null data; otherwise a toast is shown and
				// the screen stays open, so the button can be pressed again.
				if(1 == resultCode&&data!=null) {	
					finish();
					Intent i =new Intent(RedEnvelopeOfCreateDetailNoneActivity.this,RedEnvelopeSuccActivity.class);
					startActivityForResult(i,0); 
				}else{
					FloatToast.showShort(R.string.label_red_envelope_fail_title);	
				}
				
			}
		};
		this.sendLogic.create(DataApplication.self.id, event , callBack, 1, -1);
	}
	/**
	 *更新数据
	 */
	private void updateData() {
		// Only an absent or empty list triggers the query; a list passed in is shown as it is and
		// just counted.
		if(list==null||list.size()==0){
		if(this.logic == null) {
			this.logic = new RedEnvelopeOfCreateDetailQueryLogic();
		}
		AbsCallback callBack = new AbsCallback () {
			@Override
			protected void onResult(int resultCode, Object data) {
				if(1 == resultCode&&null!=data) {					
				    HashMap<String, Object> map = (HashMap<String, Object>) data;
					adapter.update((ArrayList)map.get("LST"));
					// With an LST of 3 items the heading becomes 恭喜您,成功创建3个红包,红包金额如下.
					e_succ.setText("恭喜您,成功创建"+((ArrayList)map.get("LST")).size()+"个红包,红包金额如下");
				}else{
					FloatToast.showShort(R.string.label_red_envelope_of_mine_fail);	
				}
				
			}
		};
		this.logic.query(DataApplication.self.id,event, callBack, 1, -1);
		}else{
			e_succ.setText("恭喜您,成功创建"+list.size()+"个红包,红包金额如下");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.logic != null) {
			this.logic.cancel();
			this.logic = null;
		}
		if(this.sendLogic != null) {
			this.sendLogic.cancel();
			this.sendLogic = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
}
