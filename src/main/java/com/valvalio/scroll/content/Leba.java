/*
 * Shows a fixed menu of eight app entries, each a label and icon, in a plain ListView and launches
 * a different activity for each row. The rows are added in the constructor and never change.
 * onItemClick picks the target from the row position alone, so that order and the switch cases
 * must stay in step. Some targets get extras: the current tab label as "f", the user's login name
 * as "acc", or a check-in URI built from ProtocolConst.HOST.
 */
package com.valvalio.scroll.content;

import com.valvalio.data.trans.ProtocolConst;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvalio.custom.adapter.AppListAdapter;
import com.valvalio.data.infos.AppInfo;
import com.valvalio.jsvote.activity.MainActivity;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.CheckInActivity;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.FriendTribeHomeActivity;
import com.valvalio.youxin.activity.MeetingFilesActivity;
import com.valvalio.youxin.activity.PresentActivity;
import com.valvalio.youxin.activity.RedEnvelopeManageActivity;
import com.valvalio.youxin.activity.TelMeetingActivity;
import com.valvalio.youxin.activity.WeatherActivity;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class Leba extends ScrollContent implements AdapterView.OnItemClickListener {

    private ListView list_view;

    /**
     * Fixed entries whose index is the position that onItemClick switches on; reordering them
     * without reordering the cases opens the wrong screen.
     */
    private List<AppInfo> list;

    private AppListAdapter adapter;

    /**
     * Taken once, when the instance is built.
     */
    public DataApplication application = DataApplication.getInstance();

    @SuppressWarnings("deprecation")
    public Leba(Activity activity, int resourceID) {
        super(activity, resourceID);
        this.list = new ArrayList<AppInfo>();

        list.add(new AppInfo(activity.getString(R.string.label_leba_meeting), R.drawable.vote));
        list.add(new AppInfo(activity.getString(R.string.label_leba_weather), R.drawable.ic_weather));
        list.add(new AppInfo(activity.getString(R.string.label_fd_tribe), R.drawable.fd_icon));
        list.add(new AppInfo(activity.getString(R.string.label_leba_vote), R.drawable.vote));
        list.add(new AppInfo(activity.getString(R.string.label_money_tribe), R.drawable.money_icon));
        list.add(new AppInfo(activity.getString(R.string.label_present_tribe), R.drawable.present_icon));
        list.add(new AppInfo(activity.getString(R.string.label_meeting_tribe), R.drawable.icon_tel_meeting));
        list.add(new AppInfo(activity.getString(R.string.label_service_checkIn), R.drawable.icon_checkin));
        // No pull-to-refresh wrapper is used here, so list positions start at 0 with no header
        // offset, unlike the group lists.
        list_view = (ListView)findViewById(R.id.leba_list);
        adapter = new AppListAdapter(context);
        adapter.setList(list);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(this);
        CommonUtil.makeTransparent(list_view);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The position is used as-is; for example, a tap on the fourth row (position 3) opens
        // MainActivity with the login name.
        switch (position) {
            case 0:
                Intent i1 = new Intent();
                i1.setClass(activity.getApplicationContext(), MeetingFilesActivity.class);
                startActivity(i1);
                break;
            case 1:
                Intent intent=new Intent(activity,WeatherActivity.class);
                startActivity(intent);
                break;
            case 2:
                // Passes the tab's label string as "f" to the tribe screen.
                String f = activity.getString(R.string.mainactivity_tab_leba);
                Intent i = new Intent();
                i.setClass(activity.getApplicationContext(), FriendTribeHomeActivity.class);
                i.putExtra("f", f);
                // Started through the host activity directly rather than through this class's
                // startActivity.
                activity.startActivity(i);
                break;
            case 3:
                // Needs DataApplication.self set, or reading the login name throws.
                Intent intent1 = new Intent(activity, MainActivity.class);
                intent1.putExtra("acc", DataApplication.self.getLoginName());
                startActivity(intent1);
                break;
            case 4:
                String f1 = activity.getString(R.string.mainactivity_tab_leba);
                Intent ii = new Intent();
                ii.setClass(activity.getApplicationContext(), RedEnvelopeManageActivity.class);
                ii.putExtra("f", f1);
                activity.startActivity(ii);
                break;
            case 5:
                Intent i5 = new Intent();
                i5.setClass(activity.getApplicationContext(), PresentActivity.class);
                startActivity(i5);
                break;
            case 6:
                Intent i6 = new Intent();
                i6.setClass(activity.getApplicationContext(), TelMeetingActivity.class);
                // The telephone meeting screen gets the same tab label under "f" as the tribe
                // screens.
                String f2 = activity.getString(R.string.mainactivity_tab_leba);
                i6.putExtra("f", f2);
                startActivity(i6);
                break;
            case 7:
                Intent intent7 = new Intent(activity, CheckInActivity.class);
                // The check-in target URI is built from the shared protocol host at launch time,
                // so a change to ProtocolConst.HOST takes effect on the next tap.
                intent7.setData(Uri
                        .parse("http://" + ProtocolConst.HOST + ":7000/CheckIn/checkin?"));
                startActivity(intent7);
            // Positions outside 0 to 7 do nothing.
            default:
                break;
        }

    }
}
