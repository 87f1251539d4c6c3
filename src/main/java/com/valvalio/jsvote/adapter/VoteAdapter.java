package com.valvalio.jsvote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.jsvote.entity.CandidateObj;
import com.valvalio.youxin.R;

import java.util.ArrayList;

/**
 * Shows candidates in a grid over the list passed in and draws each name with a pressed or normal
 * background according to its chosen flag. changeItem remembers the last tapped position and
 * clears that item's flag, so the caller's toggle of the new item leaves one choice at a time.
 */
public class VoteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CandidateObj> infos;
	/**
	 * -1 means no item has been tapped yet.
	 */
	private int lastPos=-1;

	public VoteAdapter(Context context, ArrayList<CandidateObj> infos) {
		inflater = LayoutInflater.from(context);
		this.infos = infos;
	}

	public int getCount() {
		return infos.size();
	}

	public CandidateObj getItem(int position) {
		return infos.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public void addItem(CandidateObj obj) {
		infos.add(obj);
	}
	/**
	 * Must run before the caller toggles the new item; when pos equals lastPos it clears that same
	 * item.
	 */
	public void changeItem(int pos) {
		// 列表可能已因搜索变短，越界的旧位置不再处理
		if(lastPos != -1 && lastPos < infos.size()){
			getItem(lastPos).setChoused(false);
		}
		lastPos = pos;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null)
			view = inflater.inflate(R.layout.grid_view_item, null);
		else
			view = convertView;
		
		 CandidateObj obj = getItem(position);
		 TextView name = (TextView) view.findViewById(R.id.name);
		 name.setText(obj.getCandidate_name());
		 // Both branches set a background, so recycled cells reflect the current item's flag.
		 if(obj.isChoused()){
				name.setBackgroundResource(R.drawable.check_press);
		 }
		 else{
				name.setBackgroundResource(R.drawable.check_normal);
		 }
		return view;
	}
}
