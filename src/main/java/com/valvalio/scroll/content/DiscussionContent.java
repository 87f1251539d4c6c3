/*
 * Shows the discussions (groups flagged as temporary) held in the shared DataApplication.all_group
 * map as a pull-to-refresh list, and opens RtxGroupActivity when one is tapped. On resume the list
 * is filled from the local database if that map is empty, and from the map otherwise. A pull
 * gesture or forceUpdateFromNet starts QueryUserDiscussionLogic, whose callback rebuilds the list
 * from the map. The first callback also asks the host RtxActivity for message counts, so the host
 * activity must be an RtxActivity.
 */
package com.valvalio.scroll.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvalio.custom.adapter.GroupContentAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxActivity;
import com.valvalio.youxin.activity.RtxGroupActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryUserDiscussionLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscussionContent extends ScrollContent implements AdapterView.OnItemClickListener {

    /**
     * Last tapped discussion, kept after it is passed to RtxGroupActivity.
     */
    Group group;

    private QueryUserDiscussionLogic mQueryUserDisLogic;

    /**
     * Becomes true on the first query result, whatever its id, so queryMsgNums is called at most
     * once per instance.
     */
    private boolean hasNotifyDataPrepare = false;

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshLis = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            queryDiscussion();
        }
    };

    protected PullToRefreshListView group_list;

    /**
     * Backing list handed to the adapter; updateDiscussionList clears and refills it, and the add,
     * remove and rename methods edit it in place.
     */
    private ArrayList<Group> list;

    protected GroupContentAdapter adapter;

    public DiscussionContent(Activity activity, int resourceID) {
        super(activity, resourceID);
        group_list = (PullToRefreshListView)findViewById(R.id.pullrefershlistview);
        list = new ArrayList<Group>();
        adapter = new GroupContentAdapter(activity, context, list);
        group_list.setAdapter(adapter);
        group_list.setOnItemClickListener(this);
        CommonUtil.makeTransparent(group_list.getRefreshableView());

        group_list.setOnRefreshListener(mOnRefreshLis);
        group_list.getLoadingLayoutProxy().setPullLabel(
                activity.getString(R.string.label_pull_down_to_refresh));
        group_list.getLoadingLayoutProxy().setReleaseLabel(
                activity.getString(R.string.label_pull_release_to_refresh));
        group_list.getLoadingLayoutProxy().setRefreshingLabel(
                activity.getString(R.string.label_pull_refreshing));
    }

    /**
     * Appends without checking ids, so adding the same group twice lists it twice.
     */
    public void addDiscussion(Group group) {
        list.add(group);
        adapter.update(list);
    }

    /**
     * Matches by id rather than by reference; a null argument does nothing, not even an adapter
     * refresh.
     */
    public void removeDiscussion(Group g) {
        if (g != null) {
            for (Group gg : list) {
                if (gg != null && gg.getId().equals(g.getId())) {
                    list.remove(gg);
                    // Stopping after the first removal keeps the for-each loop from running on
                    // after the list changed under it, which would throw
                    // ConcurrentModificationException; any later entries with the same id stay.
                    break;
                }
            }
            adapter.update(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
        // the pull-to-refresh header occupies position 0
        group = (Group) adapter.getItem(arg2 - 1);
        // The tapped group is marked temporary and given type 3 before being sent as the "Bean"
        // extra, with request code 0.
        group.setTemp(true);
        group.setType(3);
        Intent intent1 = new Intent(context, RtxGroupActivity.class);
        intent1.putExtra("from", "group");
        intent1.putExtra("Bean", group);
        startActivityForResult(intent1, 0);
    }

    /**
     * Keeps only entries whose isTemp() is true; order follows HashMap iteration, so it is not
     * stable between rebuilds. Any exception, such as one from a null map value, is printed and
     * swallowed, and then the adapter update and scroll are skipped.
     */
    public void updateDiscussionList(HashMap<String, Group> infos) {
        try {
            list.clear();
            // Copying the keys to an array lets the loop read the map without holding a live
            // key-set iterator.
            Object[] keys = infos.keySet().toArray();
            for (Object key : keys) {
                Group info = infos.get(key);
                if (info.isTemp()) {
                    list.add(info);
                }
            }
            adapter.update(list);
            // Jumps back to the first row after every rebuild.
            group_list.getRefreshableView().setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames every entry with a matching id, not just the first; entries must have non-null ids
     * or equals throws.
     */
    public void modifyDISGroup(Group g) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(g.getId())) {
                list.get(i).setName(g.getName());
            }
        }
        adapter.update(list);
    }

    public void forceUpdateFromNet() {
        // Skipped while a pull refresh is already running, since that refresh's callback rebuilds
        // the list.
        if (!group_list.isRefreshing()) {
            queryDiscussion();
        }
    }

    /**
     * Creates the query logic lazily on first use and starts a new query only when none is in
     * flight, so repeated pulls do not stack requests.
     */
    private void queryDiscussion() {
        if (mQueryUserDisLogic == null) {
            mQueryUserDisLogic = new QueryUserDiscussionLogic();
        }
        if (!mQueryUserDisLogic.isRequesting()) {
            mQueryUserDisLogic.query(DataApplication.getInstance(), DataApplication.self,
                    new AbsCallback() {
                        @Override
                        protected void onResult(int id, Object data) {
                            // The refresh header is closed for any result id, so it does not stay
                            // spinning when the id is not 1.
                            group_list.onRefreshComplete();
                            if (1 == id) {
                                // Only result id 1 rebuilds the list, and it rebuilds from the
                                // shared map, not from the callback's data.
                                updateDiscussionList(DataApplication.all_group);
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
        // Replaces the whole shared map with the rows stored for the logged-in user. GroupContent
        // reads that map too, so it sees the change. If findGroup returns null the map stays empty
        // and the list is left as it was.
        try {
            List<Group> groups = GroupDao.getDBProxy(activity).findGroup(
                    DataApplication.self.getId());
            DataApplication.all_group.clear();
            if (groups != null) {
                for (Group g : groups) {
                    DataApplication.all_group.put(g.getId(), g);
                }
                updateDiscussionList(DataApplication.all_group);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty shared map triggers a database load; otherwise the list is rebuilt from the map
        // unless a pull refresh is running, whose callback does that instead.
        if (DataApplication.all_group.size() == 0) {
            // 如果内容为空，就从数据库里来读取数据
            getDataFromDatabase();
        } else if (!group_list.isRefreshing()) {
            updateDiscussionList(DataApplication.all_group);
        }
    }

}
