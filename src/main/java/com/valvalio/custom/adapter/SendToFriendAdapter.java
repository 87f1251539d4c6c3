/*
 * Lists users as rows with a face image and a name; tapping the face opens that user's card
 * screen. update swaps in a new list and redraws, while addItem and removeItem change the held
 * list in place without notifying. A null list reads as empty.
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

public class SendToFriendAdapter extends BaseAdapter {

    /**
     * The empty list is only an initial value; the constructor overwrites it with whatever is
     * passed, null included.
     */
    private List<UserInfo> list = new ArrayList<UserInfo>();
    private LayoutInflater inflater;
    private Activity activity;

    public SendToFriendAdapter(Activity activity, List<UserInfo> list) {
        inflater = LayoutInflater.from(activity);
        this.list = list;
        this.activity = activity;
    }

    public void update(List<UserInfo> data) {
        list = data;
        this.notifyDataSetChanged();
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
        return 0;
    }

    public void removeItem(UserInfo ui) {
        if (list != null) {
            list.remove(ui);
        }
    }

    public void addItem(UserInfo ui) {
        // Creating the list on demand lets addItem work after the adapter was given, or updated
        // with, a null list.
        if (list == null) {
            list = new ArrayList<UserInfo>();
        }
        list.add(ui);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.add_friend_list_item, null);
            holder.head = (ImageView) convertView.findViewById(R.id.face);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // getItem returns null only when the list is null, and then getCount is 0, so no row is
        // bound.
        final UserInfo u = getItem(position);
        CommonUtil.setUserFaceImg(holder.head, u, true);
        holder.name.setText(u.getName());
        // The listener is set on every bind and captures this row's user, so a recycled face view
        // never opens the previously shown user.
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(),
                        RtxPeopleCardActivity.class);
                // Passing the UserInfo object as an extra needs it to be Serializable or
                // Parcelable for this putExtra overload to apply. The "name" extra carries the
                // add-friend menu text.
                intent.putExtra("INFO", u);
                intent.putExtra("name",
                        activity.getString(R.string.menu_addfd));
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private class Holder {
        ImageView head;
        TextView name;
    }

}
