/*
 * Shows the members of one group taken from the launching intent, titled with the group's name,
 * and opens a chat with any member tapped other than the current user. onCreate reads the group,
 * resolves the current user, then calls queryGroupsByHttp, which picks the discussion or the group
 * member query by the "D" prefix of the group id. A successful query sends the members on with
 * code 328, the same code processMessage handles by storing them in gplist and posting UpdateUI; a
 * failed one falls back to members read from GroupDao. UpdateUI sorts the members and rebuilds the
 * adapter, while processMessage also patches the list on member add and remove events.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.GrouperAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.infos.UserInfoSort;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryDiscMemLogic;
import com.valvalio.youxin.logic.QueryGroupMemLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.RotateAnim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RtxGrouperListActivity extends RtxBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {


    /**
     * Intent extra key for the text put on the left side of the title bar, beside the back
     * container.
     */
    public static final String FROM_PAGE = "f";

    /** 数据库UserInfo读写接口 */
    private UserInfoDao userInfoDao;

    /** 跳转来源页 */
    private String mFromPage;

    /** 本人 */
    protected UserInfo self;

    /** 组成员列表 */
    protected GrouperAdapter adapter;

    /** 查询组成员请求 */
    private QueryDiscMemLogic mQueryDiscMemLogic;

    /** 查询组成员请求 */
    private QueryGroupMemLogic mQueryGroupMemLogic;

    /** 关闭页面时返回的结果码 */
    private int cmd;

    /** 加载提示动画 */
    private Animation operatingAnim;

    /**
     * Spinner image that RotateAnim animates with operatingAnim while a member query runs; each
     * query callback stops it.
     */
    private ImageView loading;

    /** 同事人员列表 */
    protected ListView groupers_list;

    /** 数据库接口 */
    private GroupDao groupDao;

    /**
     * 消息处理句柄
     */
    private Handler handler = new Handler();

    /** 聊天输入框 */
    protected EditText chat_input;

    /**
     * Group whose members are shown, read from the "GROUP" intent extra; its groupers list is
     * replaced by UpdateUI and patched in place by messages 324 and 327.
     */
    protected Group group;

    /** 同事人员列表 */
    protected ArrayList<UserInfo> gplist;

    /**
     * Member removed from the adapter when message 322 arrives.
     */
    protected UserInfo info;

    /**
     * Key under which dataHelper holds the current user's id, used to load that user from the
     * database when DataApplication.self has none.
     */
    private final String db_id = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grouper_list);
        Intent it = getIntent();
        mFromPage = it.getStringExtra(FROM_PAGE);
        group = (Group) it.getSerializableExtra("GROUP");
        // The left title-bar container acts as the back button: onClick finishes the activity when
        // it is tapped.
        View ll = findViewById(R.id.custom_title_bar_normal_left_container);
        ll.setVisibility(View.VISIBLE);
        ll.setOnClickListener(this);
        ImageView iv = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
        iv.setImageResource(R.drawable.add);
        TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        lt.setText(mFromPage);
        TextView tilte = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        tilte.setText(group.getName());

        loading = (ImageView) findViewById(R.id.loading);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        groupers_list = (ListView) findViewById(R.id.chat_list);
        CommonUtil.makeTransparent(groupers_list);
        groupers_list.setOnItemClickListener(this);
        application = DataApplication.getInstance();
        userInfoDao = UserInfoDao.getDBProxy(this);
        groupDao = GroupDao.getDBProxy(this);

        // Ids starting with "D" mark the group as temporary; queryGroupsByHttp uses the same
        // prefix to choose the discussion-member query over the group-member query.
        if (group != null) {
            if (group.getId().startsWith("D")) {
                group.setTemp(true);
            } else
                group.setTemp(false);

        }

        // The in-memory user is preferred; the database record is used only when it is missing or
        // has no id.
        self = DataApplication.self;
        if (self == null || self.getId() == null)
            self = userInfoDao.findSelf(dataHelper.getString(db_id, ""));

        this.queryGroupsByHttp();
    }

    @Override
    public void processMessage(Message msg) {

        switch (msg.what) {
            case 308:
                cmd = 308;
                break;
            case 309:
                cmd = 309;
                break;
            case 322: // 删除组成员成功
                queryGroupsByHttp();
                adapter.removeItem(info);
                adapter.notifyDataSetChanged();
                makeTextShort("删除组成员成功!");

                break;
            case 323: // 删除组成员失败
                String errmsg = (String) msg.obj;
                makeTextShort("删除组成员失败|" + errmsg);
                break;
            case 324: // 组成员被删除通知
                String sub = (String) msg.obj;

                // The payload is "groupId\tuserId"; the -1 limit keeps empty trailing fields, so
                // "G1\t" splits into ["G1", ""] and index 1 still exists.
                String gid = sub.split("\t", -1)[0];
                String uid = sub.split("\t", -1)[1];

                // Events for other groups are ignored, and the adapter is only touched when the
                // member was found and a list has already been built.
                if (group.getId().equals(gid)) {
                    UserInfo u = group.getGrouperById(uid);
                    group.getGroupers().remove(u);
                    if (u != null && adapter != null) {
                        adapter.removeItem(u);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 327: // 添加新的组成员
                String ss = (String) msg.obj;
                String gp = ss.split("\t", -1)[0];
                String us = ss.split("\t", -1)[1];

                if (group.getId().equals(gp)) {
                    // Only the id comes with the event, so the new member gets head id 0 and is
                    // marked online until a reload replaces the list.
                    UserInfo u = new UserInfo();
                    u.setId(us);
                    u.setHeadID(0);
                    u.setOnline(true);
                    group.getGroupers().add(u);
                    if (adapter != null) {
                        adapter.addItem(u);
                        adapter.notifyDataSetChanged();
                    }
                }

                // 显示一条通知消息
                HashMap<String, Group> groupMap = DataApplication.all_group;
                // This toast runs for every 327 event, including those for other groups, using
                // names from the global maps when known and the raw ids otherwise.
                Group tempGroup = groupMap.get(gp);
                HashMap<String, UserInfo> userMap = DataApplication.all_user;
                UserInfo tempUser = userMap.get(us);

                if (tempGroup != null) {
                    if (tempUser != null) {
                        FloatToast.showShort("[" + tempUser.getName() + "]加入[" + tempGroup.getName() + "]群");
                    } else {
                        FloatToast.showShort("[" + us + "]加入[" + tempGroup.getName() + "]群");
                    }
                } else {
                    if (tempUser != null) {
                        FloatToast.showShort("[" + tempUser.getName() + "]的管理员把[" + gp + "]群");
                    } else {
                        FloatToast.showShort("[" + us + "]的管理员把[" + gp + "]群");
                    }
                }
                break;
            case 328:
                //群成员列表
                gplist = (ArrayList<UserInfo>) msg.obj;
                // Posting through the handler created with the activity runs the sort and adapter
                // rebuild on the main thread.
                handler.post(new UpdateUI());
                break;
            case 329:
                makeTextShort("更新组成员信息失败!");
                break;
            default:
                break;
        }

    }

    /**
     * The result code is cmd, which is 308 or 309 only if processMessage saw that code, and 0
     * otherwise.
     */
    @Override
    public void finish() {
        setResult(cmd);
        super.finish();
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
        // Tapping your own entry only shows a toast; any other member opens RtxChatActivity with
        // that user as the "Bean" extra.
        UserInfo us = adapter.getItem(position);
        if (us.getId().equals(self.getId())) {
            FloatToast.showShort("不能和自己聊天");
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
        // The spinner starts before the request, and only the callbacks below stop it.
        RotateAnim.startAnim(loading, operatingAnim);
        if (group.getId().startsWith("D")) {
            if (mQueryDiscMemLogic == null) {
                mQueryDiscMemLogic = new QueryDiscMemLogic();
            }
            // A query still in flight is cancelled and replaced with a new logic object, so each
            // call starts a fresh request instead of waiting on the old one.
            if (mQueryDiscMemLogic.isRequesting()) {
                mQueryDiscMemLogic.cancel();
                mQueryDiscMemLogic = new QueryDiscMemLogic();
            }
            // This query takes the group id before self, the reverse of the group query below; 328
            // is the code the callback treats as success.
            mQueryDiscMemLogic.query(groupDao, group.getId(), self, new AbsCallback() {
                @Override
                protected void onResult(int id, Object data) {
                    RotateAnim.stopAnim(loading);
                    if (id == 328) {
                        // Success passes the member list on with code 328, the code processMessage
                        // stores into gplist.
                        sendMsgToHandler(id, ((Group) data).getGroupers());
                    } else {
                        FloatToast.showShort(R.string.toast_send_request_failed);
                        // On failure the members cached in the database are shown instead; an
                        // empty cache leaves the current list as it was.
                        gplist = (ArrayList<UserInfo>) groupDao.findGroupMem(group.getId(), self.getId());
                        if (gplist.size() > 0) {
                            handler.post(new UpdateUI());
                        }
                    }
                }
            }, 328, -1);
        } else {
            if (mQueryGroupMemLogic == null) {
                mQueryGroupMemLogic = new QueryGroupMemLogic();
            }
            if (mQueryGroupMemLogic.isRequesting()) {
                mQueryGroupMemLogic.cancel();
                mQueryGroupMemLogic = new QueryGroupMemLogic();
            }
            mQueryGroupMemLogic.query(groupDao, self, group.getId(), new AbsCallback() {
                @Override
                protected void onResult(int id, Object data) {
                    RotateAnim.stopAnim(loading);
                    if (id == 328) {
                        sendMsgToHandler(id, ((Group) data).getGroupers());
                    } else {
                        FloatToast.showShort(R.string.toast_send_request_failed);
                        gplist = (ArrayList<UserInfo>) groupDao.findGroupMem(group.getId(), self.getId());
                        if (gplist.size() > 0) {
                            handler.post(new UpdateUI());
                        }
                    }
                }
            }, 328, -1);
        }
    }

    /**
     * Wraps the code and payload in a pooled Message and hands it to RtxBaseActivity's static
     * sendMessage.
     */
    private void sendMsgToHandler(int id, Object data) {
        Message msg = Message.obtain();
        msg.what = id;
        msg.obj = data;
        RtxBaseActivity.sendMessage(msg);
    }

    /**
     * Cancels and drops whichever member query objects this activity created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueryDiscMemLogic != null) {
            mQueryDiscMemLogic.cancel();
            mQueryDiscMemLogic = null;
        }
        if (mQueryGroupMemLogic != null) {
            mQueryGroupMemLogic.cancel();
            mQueryGroupMemLogic = null;
        }
    }

    // 更新UI线程，在UI线程里面去排序数据
    class UpdateUI implements Runnable {
        /**
         * Sorts gplist with UserInfoSort, copies the current user's role from the matching entry
         * into self, and builds a fresh adapter over a copy of the list, so the adapter and the
         * group (which keeps gplist) hold separate list objects.
         */
        @Override
        public void run() {
            Collections.sort(gplist, new UserInfoSort());
            List<UserInfo> list = new ArrayList<UserInfo>();
            for (UserInfo user : gplist) {
                if (self != null && user.getId().equals(self.id)) {
                    self.setRole(user.getRole());
                }
                list.add(user);
            }

            adapter = new GrouperAdapter(RtxGrouperListActivity.this, list);
            groupers_list.setAdapter(adapter);
            adapter.setGroupName(group.getName());
            group.setGroupers(gplist);

            adapter.notifyDataSetChanged();
        }
    }
}
