/*
 * Shows an admin view of a group's members in a pull-to-refresh swipe list that leaves out the
 * current user. onCreate binds an adapter with no list to the group from the "g" extra; every
 * onResume and every pull then runs queryGroupsByHttp, which does nothing while a query is still
 * running. On result code 1 the callback removes the current user via filter and gives the rest to
 * the adapter; any other code only shows a failure toast. Tapping a member opens a chat, except on
 * one's own entry.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.custom.adapter.GrouperForAdminAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryGroupMemLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.SwipeListView;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class RtxGrouperListForAdminActivity extends RtxBaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String FROM_PAGE = "f";
    /**
     * Intent extra key carrying the Group to manage.
     */
    public static final String DATA_REQ_GP = "g";
    /** 跳转来源页 */
    private String mFromPage;

    /** 本人 */
    private UserInfo self;

    /** 组成员列表 */
    private GrouperForAdminAdapter adapter;

    /** 查询组成员请求 */
    private QueryGroupMemLogic mQueryGroupMemLogic;

    /** 同事人员列表 */
    private PullToRefreshSwipeListView groupers_list;

    /** 数据库接口 */
    private GroupDao groupDao;

    /**
     * Group from the "g" extra; its id drives the member query and the adapter holds it through
     * setGroup.
     */
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grouper_list_for_admin);
        Intent it = getIntent();
        mFromPage = it.getStringExtra(FROM_PAGE);
        group = (Group) it.getSerializableExtra(DATA_REQ_GP);
        View ll = findViewById(R.id.custom_title_bar_normal_left_container);
        ll.setVisibility(View.VISIBLE);
        ll.setOnClickListener(this);
        ImageView iv = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
        iv.setImageResource(R.drawable.add);
        TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        lt.setText(mFromPage);
        TextView tilte = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        tilte.setText(group.getName());

        groupers_list = (PullToRefreshSwipeListView) findViewById(R.id.chat_list);
        CommonUtil.makeTransparent(groupers_list.getRefreshableView());
        // The adapter starts with no list; queryGroupsByHttp fills it through setList.
        adapter = new GrouperForAdminAdapter(this, null);
        // After the adapter reports a deletion, the swiped row's right-hand actions are hidden
        // again.
        adapter.setOnDelCallback(new GrouperForAdminAdapter.OnDelCallBack() {
            @Override
            public void onDel() {
                groupers_list.getRefreshableView().hiddenRight();
            }
        });
        adapter.setGroup(group);
        groupers_list.setAdapter(adapter);
        groupers_list.setOnItemClickListener(this);
        CommonUtil.makeTransparent(groupers_list.getRefreshableView());
        groupDao = GroupDao.getDBProxy(this);
        self = DataApplication.self;
        groupers_list.setOnRefreshListener(mOnRefreshLis);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying here rather than in onCreate reloads the members each time the screen returns
        // to the foreground.
        queryGroupsByHttp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_bar_normal_left_container:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is one below the click position, so position 1 maps to adapter item 0.
        UserInfo us = adapter.getItem(position - 1);
        if (us.getId().equals(self.getId())) {
            FloatToast.showShort(R.string.toast_cant_not_talk_with_self);
        } else {
            Intent intent = new Intent(this, RtxChatActivity.class);
            intent.putExtra("from", "friend");
            intent.putExtra("Bean", us);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * 通过HTTP请求查询组成员列表
     */
    public void queryGroupsByHttp() {
        if (mQueryGroupMemLogic == null) {
            mQueryGroupMemLogic = new QueryGroupMemLogic();
        }

        // Unlike the non-admin screen, a running query is left alone and this call returns, so a
        // pull made during it sends no second request.
        if (mQueryGroupMemLogic.isRequesting()) {
            return;
        }

        mQueryGroupMemLogic.query(groupDao, self, group.getId(), new AbsCallback() {
            @Override
            protected void onResult(int id, Object data) {
                // The pull indicator is reset on both success and failure.
                groupers_list.onRefreshComplete();
                // Success here is code 1, the value passed to query right after the callback.
                if (id == 1) {
                    Object data1 = data != null ? (Group) data : null;
                    adapter.setList(filter((Group) data1));
                    FloatToast.showShort(R.string.toast_modify_gp_mem);
                } else {
                    FloatToast.showShort(R.string.toast_send_request_failed);
                }
            }
        }, 1, -1);
    }

    private PullToRefreshBase.OnRefreshListener<SwipeListView> mOnRefreshLis =
            new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                    queryGroupsByHttp();
                }
            };

    /**
     * Returns null for a null group, which setList receives as is; otherwise a new list of every
     * member whose id differs from self's, e.g. members A, self, B give [A, B].
     */
    private List<UserInfo> filter (Group g) {
        if (g == null) {
            return null;
        }
        List<UserInfo> res = new ArrayList<>();
        for (UserInfo u : g.getGroupers()) {
            if (!u.getId().equals(self.getId())) {
                res.add(u);
            }
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        // The pending member query is cancelled and released along with the activity.
        super.onDestroy();
        if (mQueryGroupMemLogic != null) {
            mQueryGroupMemLogic.cancel();
            mQueryGroupMemLogic = null;
        }
    }
}
