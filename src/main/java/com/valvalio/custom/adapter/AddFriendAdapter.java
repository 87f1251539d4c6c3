/*
 * Lists users for adding as friends, with each row showing a face image and a name; tapping the
 * face opens RtxPeopleCardActivity for that user. Rows are recycled through a Holder kept in the
 * view tag. The list is the caller's own reference, which update refreshes but addItem and
 * removeItem change without notifying.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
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
import java.util.List;

public class AddFriendAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Kept so a face tap can start the card activity and read the menu_addfd string.
     */
    private Activity ac;

    private List<UserInfo> list = new ArrayList<UserInfo>();

    public AddFriendAdapter(Activity ac, List<UserInfo> list) {

	inflater = LayoutInflater.from(ac);

	this.list = list;

	this.ac = ac;

    }

    public void update(List<UserInfo> list) {

	this.list = list;

	notifyDataSetChanged();

    }

    @Override
    public int getCount() {

	return list == null ? 0 : list.size();

    }

    @Override
    public UserInfo getItem(int position) {

	return list == null ? null : list.get(position);

    }

    @Override
    public long getItemId(int position) {

	// Every row reports id 0, so ids do not tell rows apart.
	return 0;

    }

    public void removeItem(UserInfo ui) {

	if (list != null) {

	    list.remove(ui);

	}

    }

    public void addItem(UserInfo ui) {

	if (list == null) {

	    list = new ArrayList<UserInfo>();

	}

	list.add(ui);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	Holder vo;

	if (convertView == null) {

	    vo = new Holder();

	    convertView = inflater.inflate(R.layout.add_friend_list_item, null);

	    vo.head = (ImageView) convertView.findViewById(R.id.face);

	    vo.name = (TextView) convertView.findViewById(R.id.name);

	    // Tagging the holder lets a recycled row skip the findViewById lookups.
	    convertView.setTag(vo);

	} else {

	    vo = (Holder) convertView.getTag();

	}

	final UserInfo u = getItem(position);

	CommonUtil.setUserFaceImg(vo.head, u, true);

	vo.name.setText(u.getName());

	// A new listener is set on every bind, so a recycled row opens the user now at this position
	// rather than the one it showed before.
	vo.head.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		Intent it = new Intent(ac.getApplicationContext(), RtxPeopleCardActivity.class);

		it.putExtra("INFO", u);

		// Besides the user under "INFO", the card receives the menu_addfd string under "name".
		it.putExtra("name", ac.getString(R.string.menu_addfd));

		ac.startActivity(it);

	    }

	});

	return convertView;

    }

    private class Holder {
	ImageView head;
	TextView name;
    };

}
