/*
 * Shows the regular groups (entries whose isTemp() is false) from the shared
 * DataApplication.all_group map in a pull-to-refresh list, with a "no group" label shown when the
 * list is empty. Data comes from the local database when the map is empty on resume, and from
 * QueryUserGroupsLogic when the user pulls or forceUpdateFromNet runs; both paths end in
 * updaeFromMem. addGroup, removeGroup and modifyGroup only change the backing list, so callers
 * must call notifyDataSetChanged afterwards to redraw and set the empty label. The first query
 * result also calls queryMsgNums on the host, which must be an RtxActivity.
 */
package com.valvalio.scroll.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.GroupContentAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxActivity;
import com.valvalio.youxin.activity.RtxGroupActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryUserGroupsLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupContent extends ScrollContent implements AdapterView.OnItemClickListener {

    Group group;

    /**
     * Created on the first query and reused, so its isRequesting state carries over between pulls.
     */
    private QueryUserGroupsLogic mQueryUserGroupsLogic;

    /**
     * Set by the first query result of any id, so the host's queryMsgNums runs once per instance.
     */
    private boolean hasNotifyDataPrepare = false;

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshLis = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            queryGroups();
        }
    };

    protected PullToRefreshListView group_list;

    /**
     * Backing list given to the adapter; cleared and refilled by updaeFromMem and edited in place
     * by the add, remove and modify methods.
     */
    private ArrayList<Group> list;

    protected GroupContentAdapter adapter;

    /**
     * Empty-state label; updaeFromMem and notifyDataSetChanged make it visible when there are no
     * rows and hide it otherwise.
     */
    private TextView no_group;

    public GroupContent(Activity activity, int resourceID) {
        super(activity, resourceID);
        this.activity = activity;
        group_list = (PullToRefreshListView)findViewById(R.id.pullrefershlistview);
        list = new ArrayList<Group>();
        adapter = new GroupContentAdapter(activity, context, list);
        group_list.setAdapter(adapter);
        group_list.setOnItemClickListener(this);
        CommonUtil.makeTransparent(group_list.getRefreshableView());
        no_group = (TextView)findViewById(R.id.no_group);

        group_list.setOnRefreshListener(mOnRefreshLis);
        group_list.getLoadingLayoutProxy().setPullLabel(
                activity.getString(R.string.label_pull_down_to_refresh));
        group_list.getLoadingLayoutProxy().setReleaseLabel(
                activity.getString(R.string.label_pull_release_to_refresh));
        group_list.getLoadingLayoutProxy().setRefreshingLabel(
                activity.getString(R.string.label_pull_refreshing));
    }

    public String getGroup_del_id() {
        return group_del_id;
    }

    public void setGroup_del_id(String group_del_id) {
        this.group_del_id = group_del_id;
    }

    /**
     * Id of a group pending deletion; only stored and returned here, and none of the methods shown
     * read it.
     */
    private String group_del_id;
    /**
     * No adapter refresh here; call notifyDataSetChanged afterwards, and note a duplicate id is
     * added again.
     */
    public void addGroup(Group group) {
        list.add(group);
    }

    public void removeGroup(Group g) {
        // Removes the first element equal to g under Group.equals; nothing happens if none
        // matches.
        list.remove(g);
    }

    /**
     * Copies notice and name onto every list entry whose id matches; the screen changes only after
     * notifyDataSetChanged.
     */
    public void modifyGroup(Group g) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(g.getId())) {
                list.get(i).setNotice(g.getNotice());
                list.get(i).setName(g.getName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
        // the pull-to-refresh header occupies position 0
        group = (Group) adapter.getItem(arg2 - 1);
        // Unlike the discussion list, the group is sent unchanged, without setting temp or type.
        Intent intent1 = new Intent(context, RtxGroupActivity.class);
        intent1.putExtra("from", "group");
        intent1.putExtra("Bean", group);
        startActivityForResult(intent1, 0);
    }

    /**
     * Sets the empty label from the adapter's current count before notifying it, so with zero rows
     * the label shows and with one or more it hides.
     */
    public void notifyDataSetChanged() {
        if (adapter.getCount() == 0) {
            no_group.setVisibility(View.VISIBLE);
        } else {
            no_group.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public void forceUpdateFromNet() {
        // Does nothing while a pull refresh is running, since that refresh will rebuild the list
        // itself.
        if (!group_list.isRefreshing()) {
            queryGroups();
        }
    }

    private void queryGroups() {
        if (mQueryUserGroupsLogic == null) {
            mQueryUserGroupsLogic = new QueryUserGroupsLogic();
        }
        // Skips the call while a query is in flight, so a second pull does not start a duplicate
        // request.
        if (!mQueryUserGroupsLogic.isRequesting()) {
            mQueryUserGroupsLogic.query(DataApplication.getInstance(), DataApplication.self,
                    new AbsCallback() {
                        @Override
                        protected void onResult(int id, Object data) {
                            // Closes the refresh header for every result id, so it never stays
                            // open after a result arrives.
                            group_list.onRefreshComplete();
                            if (id == 1) {
                                // Only result id 1 rebuilds the list, and it reads the shared map
                                // rather than the callback data.
                                updaeFromMem(DataApplication.all_group);
                            }
                            if (!hasNotifyDataPrepare) {
                                hasNotifyDataPrepare = true;
                                ((RtxActivity)activity).queryMsgNums();
                            }
                        }
                    }, 1, -1);
        }
    }

    /**
     * 从数据库中来获取数据
     */
    private void getDataFromDatabase() {
        try {
            // Clears the shared map before filling it from the database rows for
            // DataApplication.self. This also affects the discussion list, which reads the same
            // map. A null result leaves the map empty and the screen untouched.
            List<Group> groups = GroupDao.getDBProxy(activity).findGroup(
                    DataApplication.self.getId());
            DataApplication.all_group.clear();
            if (groups != null) {
                for (Group g : groups) {
                    DataApplication.all_group.put(g.getId(), g);
                }
                updaeFromMem(DataApplication.all_group);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps entries whose isTemp() is false; for example, a map holding two groups and one
     * discussion yields two rows. An exception is printed and swallowed, which skips the adapter
     * update and the label change.
     */
    public void updaeFromMem(HashMap<String, Group> infos) {
        try {
            list.clear();
            Object[] keys = infos.keySet().toArray();
            for (Object key : keys) {
                Group info = infos.get(key);
                if(!info.isTemp()){
                    list.add(info);
                }
            }
            adapter.update(list);
            // Empty label follows the rebuilt list: visible for zero rows, hidden otherwise.
            no_group.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            group_list.getRefreshableView().setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads from the database when the shared map is empty; otherwise rebuilds from the map
        // unless a pull refresh is running, whose callback rebuilds it instead.
        if (DataApplication.all_group.size() == 0) {
            // 如果内容为空，就从数据库里来读取数据
            getDataFromDatabase();
        } else if (!group_list.isRefreshing()) {
            updaeFromMem(DataApplication.all_group);
        }
    }

}
