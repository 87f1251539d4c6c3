/*
 * Backs a list of vote options, where each row shows the option text and a vote button labelled
 * with getCan(). The list belongs to the caller, so addAll and addItem change it directly. Tapping
 * the text unfolds it to multiple lines. Tapping vote stores the option as the app's current
 * option and, while the current task is not voted, opens VoteActivity for a result from the
 * hosting DetailActivity.
 */
package com.valvalio.jsvote.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.jsvote.activity.DetailActivity;
import com.valvalio.jsvote.activity.VoteActivity;
import com.valvalio.jsvote.entity.OptionObj;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<OptionObj> infos;
	Context context;

	public OptionAdapter(Context context, ArrayList<OptionObj> infos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.infos = infos;
	}
	/**
	 * Clears then refills the shared list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void addAll(List<OptionObj> os){
		infos.clear();
		infos.addAll(os);
	}
	public int getCount() {
		return infos.size();
	}
	public OptionObj getItem(int position) {
		return infos.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
	public void addItem(OptionObj obj) {
		infos.add(obj);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null)
			view = inflater.inflate(R.layout.list_item_detail, null);
		else
			view = convertView;
		
		// Final so the click listeners below capture this row's option.
		final OptionObj obj = getItem(position);
		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		text_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView)v).setEllipsize(null);
				((TextView)v).setSingleLine(false);
			}
		});
		TextView vote_btn = (TextView) view.findViewById(R.id.vote_btn);
		text_title.setText(obj.getOption_contents());
		vote_btn.setText(obj.getCan());
		// Set on every bind, so a recycled row's listener refers to this row's obj.
		vote_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the voted check, so even a voted task updates the current option.
				DataApplication.getInstance().concurrentOption = obj;
				if(!DataApplication.getInstance().concurrentTask.isVoted()){
					// The cast requires the adapter's context to be a DetailActivity, which
					// receives the VoteActivity result.
					Intent it= new Intent(context,VoteActivity.class);
					it.putExtra("option",obj);
					((DetailActivity)context).startActivityForResult(it,0);
				}
				
			}
		});
		return view;
	}
}
