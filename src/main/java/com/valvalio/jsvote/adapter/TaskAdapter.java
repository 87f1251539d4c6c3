/*
 * Adapts the caller's list of tasks to rows showing the subject, the sponsor, the valid date
 * formatted by DateFormatUtil, and a voted or not-voted icon. Rows are inflated once and reused
 * through convertView, and addItem appends straight to the shared list.
 */
package com.valvalio.jsvote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.jsvote.entity.TaskObj;
import com.valvalio.jsvote.util.DateFormatUtil;
import com.valvalio.youxin.R;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<TaskObj> infos;

	public TaskAdapter(Context context, ArrayList<TaskObj> taskData) {
		inflater = LayoutInflater.from(context);
		infos = taskData;
	}

	public int getCount() {
		return infos.size();
	}

	public TaskObj getItem(int position) {
		return infos.get(position);
	}

	/**
	 * Every row reports id 0, so callers must go by position.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public void addItem(TaskObj obj) {
		infos.add(obj);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Inflates only when there is no recycled row; every field below is reset, so reused rows
		// show the current task.
		if (convertView == null)
			view = inflater.inflate(R.layout.list_item_task, null);
		else
			view = convertView;
		
		TaskObj obj = getItem(position);
		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		TextView text_name = (TextView) view.findViewById(R.id.text_name);
		TextView text_time = (TextView) view.findViewById(R.id.text_time);
		ImageView iv_show =(ImageView) view.findViewById(R.id.iv_show);
		
		text_title.setText(obj.getSubject());
		text_name.setText("发起人 : " + obj.getSponsor());
		text_time.setText("截止时间 : " +DateFormatUtil.getTime( obj.getValid_date()));
		// Both branches set an image, so a recycled row never keeps the previous task's icon.
		if(obj.isVoted()){
			iv_show.setImageResource(R.drawable.voted);
		}
		else{
			iv_show.setImageResource(R.drawable.no_voted);
		}
		return view;
	}
}
