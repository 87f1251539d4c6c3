/*
 * Shows a grid of chat background thumbnails and remembers the chosen one. A tap stores the
 * position as a string under "db_background" and highlights it. onResume reads that key back and
 * highlights the saved choice, so the grid shows the current setting each time the screen comes to
 * the front.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.valvalio.custom.adapter.BackPicGridAdapter;
import com.valvalio.youxin.R;

import java.util.ArrayList;
import java.util.List;

public class BackpicActivity extends RtxBaseActivity {

	private String background;
	private BackPicGridAdapter mAdapter;
	private GridView mGridView;
	private OnItemClickListener mOnItemClickLis=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The stored value is the grid position, so its meaning depends on the order in which
			// onCreate adds the drawables.
			dataHelper.putString("db_background",String.valueOf(arg2));
			mAdapter.setSelect(arg2);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liaotian_page);
		View ll=findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView text=(TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		text.setText(R.string.mainactivity_tab_setting);
		text=(TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		text.setText(R.string.label_setting_beauty);
		mGridView = (GridView) findViewById(R.id.liaotian_gridview);
		List<Integer> imgIds = new ArrayList<Integer>();
		// Position 0 is the pure-colour background, which is also the choice shown when nothing is
		// stored.
		imgIds.add(R.drawable.chat_bg_pure_color);
		imgIds.add(R.drawable.chat_bg_1_1_thumb);
		imgIds.add(R.drawable.chat_bg_2_1_thumb);
		imgIds.add(R.drawable.chat_bg_3_1_thumb);
		imgIds.add(R.drawable.chat_bg_4_1_thumb);
		imgIds.add(R.drawable.chat_bg_5_1_thumb);
		imgIds.add(R.drawable.chat_bg_6_1_thumb);
		imgIds.add(R.drawable.chat_bg_7_1_thumb);
		imgIds.add(R.drawable.chat_bg_8_1_thumb);
		mAdapter = new BackPicGridAdapter(imgIds, this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mOnItemClickLis);

	}

	public void processMessage(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		background = dataHelper.getString("db_background", "");
		// An empty stored value means no choice yet and maps to 0; otherwise the string is parsed
		// as decimal, so "3" selects the fourth thumbnail.
		id3 = background.equals("") ? 0 : Integer.parseInt(background,10);
		mAdapter.setSelect(id3);
	}
}
