/*
 * Lists groups and discussion groups, each row showing an icon, a name and a member count.
 * Temporary groups count their loaded member list, while others parse a member-number string. When
 * face clicks are enabled, tapping the icon opens a group card or a discussion card screen for a
 * result. update replaces the list and redraws, and a null list reads as empty.
 */
package com.valvalio.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.RtxDiscussCardActivity;
import com.valvalio.youxin.activity.RtxGroupCardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 群组列表的adapter
 */
public class SendToGroupContentAdapter extends BaseAdapter {
    protected List<Group> list;
    protected LayoutInflater inflater;
    protected Context context;
    protected Activity activity;
    /**
     * Defaults to true. setCanClickFace affects only rows bound after the call, since listeners
     * are attached in getView.
     */
    private boolean canClickFace = true;

    public SendToGroupContentAdapter(Activity activity, Context context,
            List<Group> list) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.activity = activity;
    }

    public void setCanClickFace(boolean can) {
        canClickFace = can;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions.
        return position;
    }

    public void update(List<Group> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        if (convertView == null) {
            view = inflater.inflate(
                    R.layout.sendto_contact_list_item_for_troop, null);
            holder = new Holder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.text1);
            holder.count = (TextView) view.findViewById(R.id.text2);
            holder.check = (ImageView) view.findViewById(R.id.check);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }

        final Group group = (Group) getItem(position);
        int icount;
        // Temporary groups use the size of their groupers list, and a null list counts as 0.
        if (group.isTemp()) {
            holder.icon.setImageResource(R.drawable.icon_discuss);
            ArrayList<UserInfo> list = group.getGroupers();
            icount = list == null ? 0 : list.size();
        } else {
            holder.icon.setImageResource(R.drawable.icon_group);
            // The member number arrives as a string. An empty string counts as 0; otherwise
            // Integer.valueOf parses it, so "12" gives 12, and non-numeric text throws
            // NumberFormatException while the row is bound.
            icount = "".equals(group.getGrouperNum()) ? 0 : Integer
                    .valueOf(group.getGrouperNum());
        }
        holder.name.setText(group.getName());
        // A count of 0 leaves the field blank instead of printing zero; otherwise the format
        // string receives the count, for example 12.
        holder.count.setText(icount == 0 ? "" : activity.getString(
                R.string.format_mem_count, icount));

        if (canClickFace) {
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only type 2 opens the group card; every other type, temporary discussion
                    // groups included, opens the discussion card. Both screens get the group as
                    // GROUP_CARD and the same "f" label, and both use request code 0, so the host
                    // activity's onActivityResult sees either result under that code.
                    if (group.getType() == 2) {
                        Intent intent = new Intent(activity,
                                RtxGroupCardActivity.class);
                        intent.putExtra("GROUP_CARD", group);
                        intent.putExtra("f", activity.getString(R.string.lxr));
                        activity.startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(activity,
                                RtxDiscussCardActivity.class);
                        intent.putExtra("GROUP_CARD", group);
                        intent.putExtra("f", activity.getString(R.string.lxr));
                        activity.startActivityForResult(intent, 0);
                    }
                }
            });
        }
        return view;
    }

    private class Holder {
        ImageView icon;
        TextView name;
        ImageView check;
        TextView count;
    }
}
