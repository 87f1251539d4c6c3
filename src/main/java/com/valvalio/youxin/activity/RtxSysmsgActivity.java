/*
 * Lists system messages for the current user, reloading them from the database each time the
 * screen resumes. onCreate binds an initially empty list to the adapter; onResume finds the
 * current user, then fetches messages and swaps them into the adapter. After each load the
 * unread-message mark is decremented.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.SystemMsgAdapter;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.UnReadMsgSignLogic;
import com.valvalio.youxin.tools.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息界面
 */
public class RtxSysmsgActivity extends BaseActivity {

	ListView list_view;
	SystemMsgAdapter adapter;
	List<MessageInfo> list_data;
	UserInfo self;
	private UserInfoDao userInfoDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.system_message);

		View ll = findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.custom_title_bar_normal_left_text))
				.setText(R.string.mainactivity_tab_conversation);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text))
				.setText(R.string.system_msg);
		list_view = (ListView) findViewById(R.id.systemList);
		list_data = new ArrayList<MessageInfo>();
		adapter = new SystemMsgAdapter(this, this, list_data);
		list_view.setAdapter(adapter);
		userInfoDao = UserInfoDao.getDBProxy(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		initSelf();
		getMessage();
	}

	public void initSelf() {
		try {
			// Rebuilt on every resume so a change of the current user is picked up.
			self = DataApplication.self;
		} catch (Exception e) {
			e.printStackTrace();
			self = null;
		}

		// 当前用户信息不完整时，按保存的id重新查找
		if (self == null || self.getName() == null) {
			self = userInfoDao.findSelf(RtxBaseActivity.dataHelper.getString("id", ""));
		}
	}

	/**
	 * Loads messages for the current user with sender id "SYS00001" and type 4 on the UI thread,
	 * and depends on initSelf having set self first; each load also decrements the unread mark
	 * once.
	 */
	private void getMessage() {
		List<MessageInfo> l = DatabaseManager.getInstance().select(
				self.getId(), "SYS00001", 4);
		adapter.updateItems(l);
		adapter.notifyDataSetChanged();
		UnReadMsgSignLogic.notifyDecUnRead();
	}
}
