/*
 * Shows friends as rows with a face image, name, mood and online-state icon, and opens
 * RtxPeopleCardActivity when a face is tapped. update replaces the list without calling
 * notifyDataSetChanged, so the caller must refresh. getView recycles rows through a Holder tag.
 * Any failure while binding is printed and then rethrown as a RuntimeException.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.RtxPeopleCardActivity;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;

public class UIFriendAdapter extends BaseAdapter {

	private ArrayList<UserInfo> data;
	private Context context;
	private LayoutInflater mInflater;

	public UIFriendAdapter(Context context, ArrayList<UserInfo> data) {
		this.data = data;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void update(ArrayList<UserInfo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// data must not be null, because it is read here without a check.
		return data.size();
	}

	@Override
	public UserInfo getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder h;
		final UserInfo info = getItem(position);
		try {
			if (convertView == null) {
				view = mInflater.inflate(R.layout.a_friend_content_item, null);
				h = new Holder();
				h.name = (TextView) view.findViewById(R.id.text1);
				h.mood = (TextView) view.findViewById(R.id.text2);
				h.stateicon = (ImageView) view.findViewById(R.id.stateicon);
				h.head = (ImageView) view.findViewById(R.id.icon);
				view.setTag(h);
			} else {
				view = convertView;
				h = (Holder) view.getTag();
			}
			CommonUtil.setUserFaceImg(h.head, info, true);
			h.name.setText(info.getName());
			h.mood.setText(info.getMood());
			/************** 显示状态 ********************/
			if (info.getStatus().contains("B")) { // 手机
				h.stateicon.setImageResource(R.drawable.st_android);
			} else { // PC
				h.stateicon.setImageResource(R.drawable.st_pc);
			}
			if (info.isOnline()) {
				h.stateicon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the icon's space in the row layout.
				h.stateicon.setVisibility(View.INVISIBLE);
			}
			final Holder holder = h;
			h.head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts only when the click came from this row's face view.
					if (v == holder.head) {
						Intent it= new Intent(context, RtxPeopleCardActivity.class);
						// The card receives a new UserInfo that holds only the fields copied
						// below. It is passed under the extra key INFO, with the lxr string passed
						// as the name extra.
						UserInfo u= new UserInfo();
						u.setId(info.getId());
						u.setHeadID(info.getHeadID());
						u.setMood(info.getMood());
						u.setStatus(info.getStatus());
						u.setOnline(info.isOnline());
						u.setName(info.getName());
						u.setSex(info.getSex());
						u.setMobile(info.getMobile());
						u.setDeptId(info.getDeptId());
						u.setEmail(info.getEmail());
						u.setDeptName(info.getDeptName());
						it.putExtra("INFO", u);
						it.putExtra("name",
								context.getString(R.string.lxr));
						context.startActivity(it);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping the exception in a RuntimeException lets checked exceptions leave getView,
			// whose signature declares none.
			throw new RuntimeException(e);
		}

		return view;
	}

	private class Holder {
		TextView name;
		TextView mood;
		ImageView head;
		ImageView stateicon;
	}

}
