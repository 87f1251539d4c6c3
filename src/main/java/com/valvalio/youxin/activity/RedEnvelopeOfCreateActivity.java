/*
 * Shows the red envelopes the current user has sent, reloading them through
 * RedEnvelopeOfCreateQueryLogic on every resume into an adapter backed by list. Tapping a row
 * opens one of two detail pages, chosen by the row's IF_SEND value. Result code 1002 from either
 * page closes this list as well.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.RedEnvelopeOfCreateAdapter;
import com.valvalio.http.entity.RedEnvelopeSendInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.RedEnvelopeOfCreateQueryLogic;
import com.valvalio.youxin.tools.FloatToast;

import java.util.ArrayList;
import java.util.List;

//我发出的红包列表
public class RedEnvelopeOfCreateActivity extends BaseActivity {

	public static final String	FROM_PAGE	= "f";
	public static final String	SEND_MSG	= "s";
	public static final String	DEL_MSG		= "d";

	private ListView pullrefershlistview;
	private RedEnvelopeOfCreateQueryLogic logic;
	private RedEnvelopeOfCreateAdapter adapter;
	
	/**
	 * Backing list handed to the adapter at construction; later loads go through adapter.update.
	 */
	private List<RedEnvelopeSendInfo> list = new ArrayList<RedEnvelopeSendInfo>();

	private View.OnClickListener mOnClikLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_title_bar_normal_left_container:
				finish();
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemCls=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			RedEnvelopeSendInfo info = (RedEnvelopeSendInfo) adapter.getItem(position);
			// Only the string "1" opens the full detail page, with the name "我". Any other value,
			// including null, opens the not-yet-claimed detail page.
			if("1".equals(info.getIF_SEND())){
				// 跳转到详情页面
				Intent t = new Intent(getApplicationContext(), RedEnvelopeOfCreateDetailActivity.class);
				t.putExtra("f", getString(R.string.label_red_envelope_of_mine));
				t.putExtra("info", info.getEVENT_ID());		
				t.putExtra("name", "我");
				startActivityForResult(t, 0);
			}else{
				// 跳转到详情页面 还没领取
				Intent t = new Intent(getApplicationContext(), RedEnvelopeOfCreateDetailNoneActivity.class);
				t.putExtra("f", getString(R.string.label_red_envelope_of_mine));
				t.putExtra("info", info.getEVENT_ID());
				startActivityForResult(t, 0);			
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_envelope_list_layout);
		String fromPage = getIntent().getStringExtra(FROM_PAGE);
		
		adapter = new RedEnvelopeOfCreateAdapter(this, this, list);
		initView( fromPage);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from a detail page.
		updateData();
	}


	private void initView(String f) {
		// title bar
		View lc = findViewById(R.id.custom_title_bar_normal_left_container);
		lc.setVisibility(View.VISIBLE);

		TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		// The caller's FROM_PAGE string is shown as the back label.
		lt.setText(f);

		lc.setOnClickListener(mOnClikLis);

		TextView tt = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		tt.setText(R.string.label_red_envelope_of_mine);
		
		// listview
		pullrefershlistview = (ListView) findViewById(R.id.pullrefershlistview);
		pullrefershlistview.setAdapter(adapter);
		pullrefershlistview.setOnItemClickListener(mOnItemCls);

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 1002 closes this list; any other result code leaves it open.
		switch (resultCode) { 
		case 1002:
			finish();
			break;
		}
	}

	private void updateData() {

		// One query object is created lazily and reused across resumes.
		if (logic == null) {	
			logic = new RedEnvelopeOfCreateQueryLogic();
		}

		AbsCallback callBack = new AbsCallback() {
			@SuppressWarnings("unchecked")
			@Override
			protected void onResult(int id, Object data) {
				// On failure or null data the previously shown rows stay, and a toast is shown.
				if (1 == id && data != null) {
					adapter.update((List<RedEnvelopeSendInfo>) data);
				}else{//失败
					FloatToast.showShort(R.string.label_red_envelope_of_mine_fail);
				}

			}
		};
		
		// Queries by the current user's id; onDestroy cancels the request.
		logic.query(DataApplication.self.id, callBack, 1, -1);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running query so its callback does not touch a destroyed screen.
		if (logic != null) {
			logic.cancel();
			logic = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent); 
	}

}
