/*
 * Lists the red envelope records for the current user and opens a detail screen for the tapped
 * one. Each onResume queries by user id and, on success, hands the returned
 * List<RedEnvelopeGetInfo> to the adapter; the item listener then reads rows back from that
 * adapter by position. The detail screen receives the row's event id and user name, plus this
 * screen's label as its back text.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.RedEnvelopeOfMineAdapter;
import com.valvalio.http.entity.RedEnvelopeGetInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.RedEnvelopeOfMineQueryLogic;
import com.valvalio.youxin.tools.FloatToast;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RedEnvelopeOfMineActivity 
 */
public class RedEnvelopeOfMineActivity extends	BaseActivity  {
	public final static String SEND_MSG="s";
	public final static String DEL_MSG="d";	
	public final static String FROM_PAGE="f";
	private ListView pullrefershlistview;	
	private RedEnvelopeOfMineAdapter adapter;
	/**
	 * Passed to the adapter at construction and empty until the first successful query.
	 */
	private List<RedEnvelopeGetInfo> list=new ArrayList<RedEnvelopeGetInfo>();	
	
	RedEnvelopeOfMineQueryLogic logic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.red_envelope_list_layout);
		String fromPage = getIntent().getStringExtra(FROM_PAGE);
		adapter=new RedEnvelopeOfMineAdapter(this,this,list);
		initView(fromPage) ;	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Querying again on each resume keeps the list current after returning from a detail
		// screen.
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
		tView1.setText(R.string.label_red_envelope_of_get);
		pullrefershlistview = (ListView) findViewById(R.id.pullrefershlistview);
		pullrefershlistview.setAdapter(adapter);
		pullrefershlistview.setOnItemClickListener(this.mOnItemCls);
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
	private AdapterView.OnItemClickListener mOnItemCls = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?>  adapterView, View view, int position, long paramInt)
		{
			// The position maps straight to the adapter row because no header views are added to
			// this list view.
			RedEnvelopeGetInfo info = (RedEnvelopeGetInfo) adapter.getItem(position);
				Intent intent=new Intent(getApplicationContext(),RedEnvelopeOfCreateDetailActivity.class);  
				intent.putExtra(RedEnvelopeOfCreateDetailActivity.FROM_PAGE, getString(R.string.label_red_envelope_of_mine));
				// The event id is what the detail screen sends in its query, and USR_NAME is shown
				// there as the sender.
				intent.putExtra(RedEnvelopeOfCreateDetailActivity.ENVELOPE_INFO, info.getEVENT_ID());
				intent.putExtra(RedEnvelopeOfCreateDetailActivity.SENDER_NAME, info.getUSR_NAME());
				RedEnvelopeOfMineActivity.this.startActivityForResult(intent, 0);
			
		}
	};
	private void updateData() {
		if(this.logic == null) {
			this.logic = new RedEnvelopeOfMineQueryLogic();
		}
		AbsCallback callBack = new AbsCallback () {
			@Override
			protected void onResult(int resultCode, Object data) {
				// A result code of 1 with non-null data counts as success, and the data is cast to
				// the row list; otherwise the current rows stay and a toast is shown.
				if(1 == resultCode&&data!=null) {					
					adapter.update((List<RedEnvelopeGetInfo>)data);
				}else{
					FloatToast.showShort(R.string.label_red_envelope_of_mine_fail);	
				}
				
			}
		};
		this.logic.query(DataApplication.self.id, callBack, 1, -1);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the logic object's pending work and drops it before the screen goes away.
		if(this.logic != null) {
			this.logic.cancel();
			this.logic = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
}
