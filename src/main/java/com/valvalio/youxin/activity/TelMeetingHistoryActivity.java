/*
 * Lists the current user's saved phone meetings, loaded once from TelMeetingDao when the screen is
 * created, or shows a placeholder when there are none. A swipe delete closes the row's right-hand
 * panel and removes the record from the DAO by user id and meeting id. The DAO is opened in
 * onCreate before the views are built and released in onDestroy.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvalio.custom.adapter.TelMeetingHistoryListAdapter;
import com.valvalio.data.infos.MeetingInfo;
import com.valvalio.data.trans.TelMeetingDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshSwipeListView;

import java.util.List;

/**
 * 电话会议历史
 */
public class TelMeetingHistoryActivity extends BaseActivity {
	public static final String FROM_PAGE = "f";
	private PullToRefreshSwipeListView list_view;
	private TelMeetingHistoryListAdapter list_adapter;
	private View no_content;
	/**
	 * Opened in onCreate before initView, which reads from it, and released in onDestroy.
	 */
	private TelMeetingDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_meeting_history_activity);
		String frompage = getIntent().getStringExtra(FROM_PAGE);
		if(dao == null){
			dao = TelMeetingDao.getDBProxy(this);
		}
		initView(frompage);
	}

	private void initView(String frompage) {
		View title_left = findViewById(R.id.custom_title_bar_normal_left_container);
		title_left.setVisibility(View.VISIBLE);
		TextView back_label = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		back_label.setText(frompage);
		title_left.setOnClickListener(mOnClikLis);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text))
				.setText(R.string.label_meeting_history);
		list_view = (PullToRefreshSwipeListView) findViewById(R.id.history_list);
		no_content = findViewById(R.id.no_content);
		no_content.setVisibility(View.GONE);
		list_adapter = new TelMeetingHistoryListAdapter(getLayoutInflater());
		list_view.setAdapter(list_adapter);
		list_adapter.setOnDelCallback(new TelMeetingHistoryListAdapter.OnDelCallBack() {
			
			@Override
			public void onUpdate() {
				
			}
			
			@Override
			public void onDel(int id) {
				// Closes the open swipe panel first, then deletes the record for the current user.
				list_view.getRefreshableView().hiddenRight();
				dao.delete(DataApplication.self.id,id);
			}
		});
		CommonUtil.makeTransparent(list_view.getRefreshableView());
		
		// Only a non-empty result reaches the adapter; otherwise the list is hidden, the
		// placeholder shown, and setData is never called.
		List<MeetingInfo> list = dao.findAll(DataApplication.self.id);
		if(list.size()>0){
			list_view.setVisibility(View.VISIBLE);
			no_content.setVisibility(View.GONE);
			list_adapter.setData(list);
		}else{
			list_view.setVisibility(View.GONE);
			no_content.setVisibility(View.VISIBLE);
		}
	}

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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DAO only if one was obtained.
		if(dao!=null){
			dao.destroy();
		}
	}
}
