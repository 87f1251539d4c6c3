/*
 * Shows the detail of one red envelope event. The event id, sender name and back-button text
 * arrive as intent extras, and each time the screen resumes, a query for that event fills the
 * total, the time, a summary line and the adapter's rows. The list view is bound to an adapter
 * over an initially empty list, so rows appear only after a query succeeds. A child screen that
 * returns BACK_TO_TOP_VIEW makes this screen pass the same code up and close, and onDestroy
 * cancels both logic objects.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.RedEnvelopeOfDetailAdapter;
import com.valvalio.http.entity.RedEnvelopeDetailNew;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.RedEnvelopeOfCreateDetailQueryLogic;
import com.valvalio.youxin.logic.RedEnvelopeSendLogic;
import com.valvalio.youxin.tools.FloatToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**  红包详细页面
 * @ClassName: RedEnvelopeOfCreateDetailActivity 
 */
public class RedEnvelopeOfCreateDetailActivity extends	BaseActivity  {
	public final static String SEND_MSG="s";
	public final static String DEL_MSG="d";	
	/**
	 * Extra key for the event id; RedEnvelopeOfMineActivity puts the event id under it, and
	 * updateData sends it as the event argument of the query.
	 */
	public final static String ENVELOPE_INFO="info";
	/**
	 * Extra key for the text shown on the title bar's left back button.
	 */
	public final static String FROM_PAGE="f";
	public final static String SENDER_NAME="name";
	private ListView pullrefershlistview;	
	private TextView tv_total_money;
	
	private RedEnvelopeOfDetailAdapter adapter;	
	private RedEnvelopeSendLogic sendLogic;    
	private RedEnvelopeOfCreateDetailQueryLogic logic;	
	private TextView tv_time;
	private TextView tv_name;
	private TextView tv_dept;
	private String event,name;
	/**
	 * Given to the adapter at construction; it stays empty until the first successful query hands
	 * rows to adapter.update.
	 */
	private List<RedEnvelopeDetailNew> list=new ArrayList<RedEnvelopeDetailNew>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.red_envelope_create_detail_layout);
		String fromPage = getIntent().getStringExtra(FROM_PAGE);
		event = getIntent().getStringExtra(ENVELOPE_INFO);
		name = getIntent().getStringExtra(SENDER_NAME);
		adapter=new RedEnvelopeOfDetailAdapter(this,list);
		initView(fromPage);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Querying here rather than in onCreate refreshes the header and rows every time the
		// screen comes back to the front, including after a child screen closes.
		updateData();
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
		pullrefershlistview = (ListView) findViewById(R.id.pullrefershlistview);
		pullrefershlistview.setAdapter(adapter);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time= (TextView) findViewById(R.id.tv_time);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_name.setText("发送人:"+name);
	}	
	
	private View.OnClickListener mOnClikLis = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case  R.id.custom_title_bar_normal_left_container:
					finish();
					break;				
				default:
					break;
			}			
		}
	};
	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
		// Only the result code is checked. When a child returns BACK_TO_TOP_VIEW, the same code is
		// set here before finishing, so each screen in the chain that handles it this way closes
		// in turn.
		switch (resultCode) {
		case RedEnvelopeSuccActivity.BACK_TO_TOP_VIEW:
			setResult(RedEnvelopeSuccActivity.BACK_TO_TOP_VIEW);
			finish();
			break;
		default:
			break;
		}
	}
	private void send() {
		if(this.sendLogic == null) {
			this.sendLogic = new RedEnvelopeSendLogic();
		}
		AbsCallback callBack = new AbsCallback () {
			@Override
			protected void onResult(int resultCode, Object data) {
				if(1 == resultCode&&data!=null) {					
					Intent i =new Intent(RedEnvelopeOfCreateDetailActivity.this,RedEnvelopeSuccActivity.class);
					startActivityForResult(i,0); 
				}else{
					Intent i =new Intent(RedEnvelopeOfCreateDetailActivity.this,RedEnvelopeFailActivity.class);
					startActivityForResult(i,0); 
				}
				
			}
		};
		this.sendLogic.create(DataApplication.self.id, event , callBack, 1, -1);
	}
	
	private void updateData() {
		if(this.logic == null) {
			this.logic = new RedEnvelopeOfCreateDetailQueryLogic();
		}
		AbsCallback callBack = new AbsCallback () {
			
			
			@Override
			protected void onResult(int resultCode, Object data) {
				
				// Success needs result code 1 and a non-null payload, which is read as a map keyed
				// TOTAL_MONEY, EVENT_TIME, OBJ_NAME, PACKAGE_NUM and LST; any other outcome leaves
				// the views as they are and shows a short toast.
				if(1 == resultCode&&null!=data) {					
					HashMap<String, Object> map = (HashMap<String, Object>) data;
					tv_total_money.setText((String)map.get("TOTAL_MONEY"));
					tv_time.setText((String)map.get("EVENT_TIME"));
					// With OBJ_NAME "A" and PACKAGE_NUM "5" this line reads 在A发送5个红包.
					tv_dept.setText("在"+(String)map.get("OBJ_NAME")+"发送"+(String)map.get("PACKAGE_NUM")+"个红包");
					adapter.update((ArrayList)map.get("LST"));	
					
				}else{
					FloatToast.showShort(R.string.label_red_envelope_of_mine_fail);	
				}
				
			}
		};
		// Queries by the current user's id from DataApplication.self and the event id taken from
		// the extras.
		this.logic.query(DataApplication.self.id,event, callBack, 1, -1);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels whatever each logic object still has in progress and drops the reference, since
		// their callbacks write into this screen's views.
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
