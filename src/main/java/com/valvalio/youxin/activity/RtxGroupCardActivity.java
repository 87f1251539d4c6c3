/*
 * Shows a group's info card (name, id, notice, member count and owner) and lets the user open
 * related screens, join, or leave the group. onCreate reads the Group from the intent and builds
 * the views. onResume re-reads the group from DataApplication.all_group, works out the owner, and
 * calls refresh to switch the owner-only controls and the join/exit buttons. Every click goes
 * through the shared mClickLis, which dispatches by view id. Edit screens report back through
 * onActivityResult, which starts the notice or owner update requests; a successful leave makes
 * finish return result 914 with the group.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyDeleteGroupMember;
import com.valvalio.youxin.logic.ModifyGroupInfo;
import com.valvalio.youxin.logic.ModifyGroupMember;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen state lives in the fields below. group and mManager are replaced as newer data arrives,
 * and the three request objects are created on first use and reused after that.
 */
public class RtxGroupCardActivity extends RtxBaseActivity {
    private ImageView mAdArrow;
    private ImageView mIcon;
    private TextView mNameText;
    private TextView mIdText;
    private View mAdBtn;
    private TextView mAdText;
    private View mGpCardBtn;
    private TextView mGpCardText;
    private View mGpMemBtn;
    private TextView mGpMemText;
    private View mGpManagerBtn;
    private TextView mGpManagerText;
    private View mGpSettingBtn;
    private TextView mGpSettingText;
    private View mHistory;
    private View mGpBarcodeBtn;
    private Button mExitBtn;
    private Button mJoinBtn;
    /**
     * The group being shown. It starts as the intent's copy and is swapped for the cached
     * all_group copy in onResume and in modifyAdmin.
     */
    private Group group;
    private DialogTwoButton mDelDialog;
    private DialogTwoButton mModDialog;
    /**
     * Created on first use. isRequesting() on each request object stops a second request of the
     * same kind while one is pending, and finish cancels any that are still running.
     */
    private ModifyDeleteGroupMember mDelLogic;
    private ModifyGroupMember mModAdminLogic;
    private ModifyGroupInfo mModifyGroupLogic;
    private UserInfo mInfo;
    /**
     * The owner as a full UserInfo. When it is null, the owner id and name are read from the
     * group's own admin fields instead.
     */
    private UserInfo mManager;
    /**
     * Result code that finish passes to setResult. It starts at 0 and is set to 914 only after a
     * successful leave.
     */
    private int cmd;

    /**
     * Intent extra key. Its string value is shown as the title bar's left (back) text.
     */
    public static final String FROM_PAGE = "f";
    private String mFromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_troop);

        Intent it = getIntent();
        // Must be present, because initViews and onResume dereference group without a null check.
        group = (Group) it.getSerializableExtra("GROUP_CARD");

        mFromPage = it.getStringExtra(FROM_PAGE);

        // The signed-in user. Its id is the requester id in every request and is compared with the
        // group's admin id to decide who the owner is.
        mInfo = DataApplication.self;

        initViews();
    }

    private void initViews() {
        // The left title bar area acts as the back control, and clicking it calls finish().
        View ll = findViewById(R.id.custom_title_bar_normal_left_container);
        ll.setVisibility(View.VISIBLE);
        ll.setOnClickListener(mClickLis);
        TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        lt.setText(mFromPage);
        TextView center = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        center.setText(R.string.label_gp_info_title);

        mIcon = (ImageView) findViewById(R.id.p_troop_img);
        mIcon.setImageResource(R.drawable.icon_group);
        mNameText = (TextView) findViewById(R.id.p_troop_name);
        mNameText.setText(group.getName());
        mIdText = (TextView) findViewById(R.id.p_troop_id);
        mIdText.setText(group.getId());
        // The notice row gets its click listener only in refresh, and only when the current user
        // is the owner.
        mAdBtn = findViewById(R.id.p_troop_ad_layout);
        mAdText = (TextView) findViewById(R.id.a_troop_content_ad);
        mAdText.setText(group.getNotice());
        mAdArrow = (ImageView) findViewById(R.id.ad_arrow);
        mGpCardBtn = findViewById(R.id.a_troop_gp_card_layout);
        mGpCardBtn.setOnClickListener(mClickLis);
        mGpCardText = (TextView) findViewById(R.id.a_troop_content_myname);
        mGpCardText.setText(mInfo.getName());
        mGpMemBtn = findViewById(R.id.a_troop_label_gp_mems_layout);
        mGpMemBtn.setOnClickListener(mClickLis);
        mGpMemText = (TextView) findViewById(R.id.a_troop_content_gp_mems);
        mGpManagerBtn = findViewById(R.id.a_troop_gp_manager_layout);
        mGpManagerBtn.setOnClickListener(mClickLis);
        mGpManagerText = (TextView) findViewById(R.id.a_troop_content_gp_manager);
        mGpSettingBtn = findViewById(R.id.a_troop_setting_layout);
        mGpSettingBtn.setOnClickListener(mClickLis);
        mGpSettingText = (TextView) findViewById(R.id.a_troop_content_setting);

        mHistory = findViewById(R.id.a_troop_gp_history_layout);
        mHistory.setOnClickListener(mClickLis);

        // The barcode row is shown but disabled, and no click listener is attached to it here.
        mGpBarcodeBtn = findViewById(R.id.a_troop_bar_layout);
        mGpBarcodeBtn.setEnabled(false);
        mGpBarcodeBtn.setVisibility(View.VISIBLE);
        mExitBtn = (Button) findViewById(R.id.a_troop_exit_btn);
        mJoinBtn = (Button) findViewById(R.id.a_troop_join_btn);
        mExitBtn.setOnClickListener(mClickLis);
        mJoinBtn.setOnClickListener(mClickLis);
        mExitBtn.setText(R.string.label_gp_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        mGpManagerText.setText("");
        // Prefers the cached copy, which can be newer than the intent's copy after member or owner
        // changes. If the group is not cached, the intent's copy is kept.
        Group gp = DataApplication.all_group.get(group.getId());

        if (gp != null) {
            group = gp;
        }

        // mManager is filled here only when the current user owns the group. Otherwise the admin
        // id and name are read from the group itself. It is cleared only when it no longer matches
        // the group's admin, so a value set by modifyAdmin survives later resumes.
        if (group.getAdminId().equals(mInfo.getId())) {
            mManager = mInfo;
        } else if ((mManager != null) && !group.getAdminId().equals(mManager.getId())) {
            mManager = null;
        }

        String mN = null;

        if (mManager == null) {
            mN = group.getAdminName();
        } else {
            mN = mManager.getName();
        }

        // Example: if the current user is the admin, mManager is mInfo, so mI is the user's own id
        // and refresh turns the owner controls on. If someone else is the admin and mManager is
        // null, mI and mN come from the group's admin fields.
        String mI = mManager == null ? group.getAdminId() : mManager.getId();
        refresh(mI, mN);
    }

    private void refresh(String managerId, String managerName) {
        // A null or empty member count leaves the text blank. Otherwise the count string is
        // inserted into the format_mem_count2 resource.
        if ((group.getGrouperNum() != null) && !group.getGrouperNum().equals("")) {
            mGpMemText.setText(getString(R.string.format_mem_count2,
                                         group.getGrouperNum()));
        } else {
            mGpMemText.setText("");
        }

        // The manager text was cleared at the start of onResume, so a null name here leaves it
        // blank rather than stale.
        mGpManagerText.setText(managerName);

        // This block turns owner controls on: notice editing, its arrow and the add-member
        // button. The else branch turns them off again when the user does not own the group.
        if (managerId.equals(mInfo.getId())) {
            mAdBtn.setOnClickListener(mClickLis);
            mAdBtn.setClickable(true);
            mAdArrow.setVisibility(View.VISIBLE);

            // The right title bar button opens the add-member screen. It is shown only to the
            // owner.
            View mRightBtn = findViewById(R.id.custom_title_bar_normal_right_container);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setOnClickListener(mClickLis);
            ImageView rightImg = (ImageView) findViewById(R.id.custom_title_bar_normal_right_icon);
            rightImg.setImageResource(R.drawable.add);
        } else {
            mAdBtn.setClickable(false);
            mAdArrow.setVisibility(View.INVISIBLE);
            findViewById(R.id.custom_title_bar_normal_right_container).setVisibility(View.GONE);
        }

        // Join is hidden first, then exactly one of exit or join is made visible. The exit button
        // shows when the group is in all_group; otherwise the join button shows.
        mJoinBtn.setVisibility(View.GONE);

        if (DataApplication.all_group.get(group.getId()) != null) {
            mExitBtn.setVisibility(View.VISIBLE);
        } else {
            mJoinBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出讨论组，群主权限转让。
     */
    private void exitGp() {
        // The member count decides the path. For example, "5" parses to 5, so an owner is sent to
        // modGp. An empty, null or unparsable count is treated as 1, which goes straight to delGp.
        int n;
        String gpn = group.getGrouperNum();

        if ((gpn != null) && !gpn.equals("")) {
            try {
                n = Integer.parseInt(gpn);
            } catch (Exception e) {
                n = 1;
            }
        } else {
            n = 1;
        }

        // An owner whose group still has other members must choose between handing ownership over
        // and simply leaving. Everyone else gets the plain leave confirmation.
        if ((group != null) && group.getAdminId().equals(mInfo.getId()) && (n > 1)) {
            modGp();
        } else {
            String t = getString(R.string.label_gp_exit);
            String c = getString(R.string.label_gp_exit_content,
                                 group.getName());
            delGp(t, c, getString(R.string.toast_del_group_succ));
        }
    }

    private void modGp() {
        // The right button opens ModifyGpAdminActivity for a result, passing the group as "g". The
        // left button falls back to delGp with the toast_del_group_drop message.
        mModDialog = new DialogTwoButton(RtxGroupCardActivity.this,
                                         R.string.label_gp_exit,
                                         R.string.label_gp_exit_for_admin) {
            protected void OnRightBtnClick() {
                dismiss();
                Intent i = new Intent(RtxGroupCardActivity.this.getApplicationContext(),
                                      ModifyGpAdminActivity.class);
                i.putExtra("g", group);
                RtxGroupCardActivity.this.startActivityForResult(i, 0);
            }

            protected void OnLeftBtnClick() {
                dismiss();

                String title = RtxGroupCardActivity.this.getString(R.string.label_gp_exit);
                String content = RtxGroupCardActivity.this.getString(R.string.label_gp_exit_content,
                                           group.getName());
                String toast = RtxGroupCardActivity.this.getString(R.string.toast_del_group_drop);
                delGp(title, content, toast);
            }
        };
        // The label resource ids are given in the order label_drop_gp, then label_give_gp.
        mModDialog.setBtnsText(R.string.label_drop_gp, R.string.label_give_gp);
        mModDialog.show();
    }

    private void delGp(String t, String c, final String f) {
        // Only one leave request may be in flight. A repeated tap while one is pending shows a
        // toast instead of opening a second dialog.
        if ((mDelLogic != null) && mDelLogic.isRequesting()) {
            FloatToast.showShort(R.string.toast_request_has_send);
        } else {
            mDelDialog = new DialogTwoButton(RtxGroupCardActivity.this, t, c) {
                protected void OnRightBtnClick() {
                    dismiss();
                }

                protected void OnLeftBtnClick() {
                    dismiss();

                    if (mDelLogic == null) {
                        mDelLogic = new ModifyDeleteGroupMember();
                    }

                    // The current user's id is passed both as the requester and as the member to
                    // remove, so the request removes the user from the group. A callback id of 1
                    // means success; any other id shows the failure toast and the activity stays
                    // open.
                    mDelLogic.delGroupMember(mInfo.getId(),
                                             group.getId(),
                                             mInfo.getId(),
                                             new AbsCallback() {
                                                 protected void onResult(
                                                     int id, Object data) {
                                                     if (1 == id) {
                                                         FloatToast.showShort(f);
                                                         // cmd must be set before finish(), because finish
                                                         // reads it to choose result 914 and to attach the
                                                         // group.
                                                         cmd = 914;
                                                         RtxGroupCardActivity.this.finish();
                                                     } else {
                                                         FloatToast.showShort(R.string.toast_del_group_failed);
                                                     }
                                                 }
                                             }, 1, -1);
                }
            };
            mDelDialog.setBtnsText(R.string.ok, R.string.cancel);
            mDelDialog.show();
        }
    }

    /**
     * 加入讨论组。
     */
    private void JoinGp() {
        // Passes the group as "g" and the group-info title as "f" for the join screen. This is
        // started without a result.
        Intent i = new Intent(getApplicationContext(),
                              JoinGroupActivity.class);
        i.putExtra("g", group);
        i.putExtra("f",
                   getString(R.string.label_gp_info_title));
        startActivity(i);
    }

    private void viewManagerDetail() {
        UserInfo u = null;

        // Without mManager, a UserInfo carrying only the group's admin id and name is built for
        // the people card.
        if (mManager == null) {
            u = new UserInfo();
            u.setId(group.getAdminId());
            u.setName(group.getAdminName());
        } else {
            u = mManager;
        }

        Intent it = new Intent(this, RtxPeopleCardActivity.class);
        it.putExtra("INFO", u);
        it.putExtra("name",
                    getString(R.string.label_gp_info_title));
        startActivity(it);
    }

    private void viewMyDetail() {
        Intent it = new Intent(this, RtxPeopleCardActivity.class);
        it.putExtra("INFO", mInfo);
        it.putExtra("name",
                    getString(R.string.label_gp_info_title));
        startActivity(it);
    }

    private void editAd() {
        Intent it = new Intent(this, EditMoodActivity.class);
        // Sends the current notice text to the editor. The edited text comes back in
        // onActivityResult with result code 905 under "mood".
        it.putExtra("content", mAdText.getText());
        it.putExtra("title", getString(R.string.label_group_ad));
        it.putExtra("from",
                    getString(R.string.label_gourp_card));
        startActivityForResult(it, 0);
    }

    private void viewHistory() {
        Intent intent = new Intent(this, RtxHistoryActivity.class);
        // Opens the chat history for this group by passing the group id as TARGET_ID.
        intent.putExtra("CHAT_TYPE", 2);
        intent.putExtra("TARGET_ID", group.getId());
        startActivityForResult(intent, 0);
    }

    private void viewMems() {
        // The owner gets the admin member list, started without a result, with the group under
        // "g". Other users get the plain list, started for a result, with the group under "GROUP".
        if (group.getAdminId().equals(mInfo.getId())) {
            Intent t = new Intent(this, RtxGrouperListForAdminActivity.class);
            t.putExtra("g", group);
            t.putExtra("f", getString(R.string.label_gp_info_title));
            startActivity(t);
        } else {
            Intent t = new Intent(this, RtxGrouperListActivity.class);
            t.putExtra("GROUP", group);
            t.putExtra("f", getString(R.string.label_gp_info_title));
            startActivityForResult(t, 0);
        }
    }

    /**
     * One listener serves every clickable view on the screen. Ids it does not know fall through to
     * the default case and are ignored.
     */
    private View.OnClickListener mClickLis = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i;

            switch (v.getId()) {
                case R.id.a_troop_join_btn:
                    JoinGp();
                    break;
                case R.id.p_troop_ad_layout:
                    editAd();
                    break;
                case R.id.custom_title_bar_normal_left_container:
                    finish();
                    break;
                case R.id.custom_title_bar_normal_right_container:
                    i = new Intent(getApplicationContext(),
                                   AddDisOrGpMemberActivity.class);
                    i.putExtra("g", group);
                    i.putExtra("f",
                               getString(R.string.label_gp_info_title));
                    startActivity(i);
                    break;
                case R.id.a_troop_gp_card_layout:
                    viewMyDetail();
                    break;
                case R.id.a_troop_gp_manager_layout:
                    viewManagerDetail();
                    break;
                case R.id.a_troop_label_gp_mems_layout:
                    viewMems();
                    break;
                case R.id.a_troop_gp_history_layout:
                    viewHistory();
                    break;
                case R.id.a_troop_exit_btn:
                    exitGp();
                    break;
                case R.id.a_troop_bar_layout:
                    i = new Intent(getApplicationContext(),
                                   RtxBarCodeCardActivity.class);
                    i.putExtra("p", getString(R.string.label_gourp_card));
                    i.putExtra("f", true);
                    i.putExtra("g", group);
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void finish() {
        // 914: the user has left the group
        if (914 == cmd) {
            // Only a leave attaches the group to the result. Any other finish passes cmd alone,
            // which is 0 unless it was changed.
            setResult(914, new Intent().putExtra("group", group));
        } else {
            setResult(cmd);
        }

        // After the activity finishes, open dialogs are dismissed and pending requests are
        // cancelled, and each field is nulled.
        super.finish();

        if ((mDelDialog != null) && mDelDialog.isShowing()) {
            mDelDialog.dismiss();
        }

        mDelDialog = null;

        if ((mModDialog != null) && mModDialog.isShowing()) {
            mModDialog.dismiss();
        }

        mModDialog = null;

        if ((mDelLogic != null) && mDelLogic.isRequesting()) {
            mDelLogic.cancel();
        }

        mDelLogic = null;

        if ((mModAdminLogic != null) && mModAdminLogic.isRequesting()) {
            mModAdminLogic.cancel();
        }

        mModAdminLogic = null;

        if ((mModifyGroupLogic != null) && mModifyGroupLogic.isRequesting()) {
            mModifyGroupLogic.cancel();
        }

        mModifyGroupLogic = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 905 carries the edited notice, and 1000 carries the chosen new owner as a
        // UserInfo under "d". Both assume data is non-null.
        if (resultCode == 905) {
            String mood = data.getStringExtra("mood");
            mAdText.setText(mood);
            // The screen and the local group take the new notice before the request is sent, and
            // they are not rolled back if the request fails.
            group.setNotice(mood);
            modifyMood(mood);
        } else if (resultCode == 1000) {
            UserInfo u = (UserInfo) data.getSerializableExtra("d");
            modifyAdmin(u);
        }
    }

    private void modifyMood(String note) {
        // If an earlier notice update is still pending, this note is not sent and a toast is shown
        // instead. The new text stays on screen anyway.
        if ((mModifyGroupLogic != null) && mModifyGroupLogic.isRequesting()) {
            FloatToast.showShort(R.string.toast_modify_gp_mood);
        } else {
            if (mModifyGroupLogic == null) {
                mModifyGroupLogic = new ModifyGroupInfo();
            }

            // Sends the current user as requester, the group id and the new note. A callback id of
            // 1 means success; any other id shows the toast_modify_gp_admin_failed message.
            mModifyGroupLogic.modifyNote(mInfo.getId(), group.getId(), note,
                                         new AbsCallback() {
                                             protected void onResult(int id,
                                                 Object data) {
                                                 if (id == 1) {
                                                     FloatToast.showShort(R.string.toast_modify_gp_mood_success);
                                                 } else {
                                                     FloatToast.showShort(R.string.toast_modify_gp_admin_failed);
                                                 }
                                             }
                                         }, 1, -1);
        }
    }

    private void modifyAdmin(final UserInfo u) {
        if ((mModAdminLogic != null) && mModAdminLogic.isRequesting()) {
            FloatToast.showShort(R.string.toast_modify_gp_admin);
        } else {
            if (mModAdminLogic == null) {
                mModAdminLogic = new ModifyGroupMember();
            }

            // The request names the current user as requester, this group, and the chosen user
            // with GPM_ROLE set to "2".
            Map<String, String> params = new HashMap<String, String>();
            params.put("USR_REQ", mInfo.getId());
            params.put("GP_ID", group.getId());
            params.put("USR_ID", u.getId());
            params.put("GPM_ROLE",
                       "2");

            mModAdminLogic.addContact(params, new AbsCallback() {
                                          protected void onResult(int id,
                                              Object data) {
                                              if (id == 1) {
                                                  FloatToast.showShort(R.string.toast_modify_gp_admin_success);
                                                  // Storing u means later onResume calls keep showing
                                                  // u as owner until the group's admin id stops
                                                  // matching u's id.
                                                  mManager = u;

                                                  // Writes the new owner into the cached group and
                                                  // saves it through GroupDao under the current user's
                                                  // id. This way, the next onResume reads the updated
                                                  // owner from all_group.
                                                  Group cache = DataApplication.all_group
                                                                    .get(group.getId());
                                                  cache.setAdminId(u.getId());
                                                  cache.setAdminName(u.getName());
                                                  group = cache;

                                                  GroupDao.getDBProxy(getApplicationContext())
                                                          .saveGroup(group,
                                                              mInfo.getId());

                                                  mGpManagerText.setText(u.getName());
                                                  // The current user is no longer the owner after the
                                                  // handover, so notice editing is switched off here.
                                                  mAdBtn.setClickable(false);
                                                  mAdArrow.setVisibility(View.INVISIBLE);
                                                  // Refreshing with the new owner's id, which is not
                                                  // the current user's, hides the add-member button
                                                  // and leaves the owner-only controls off.
                                                  refresh(mManager.getId(), mManager.getName());
                                              } else {
                                                  FloatToast.showShort(R.string.toast_modify_gp_admin_failed);
                                              }
                                          }
                                      }, 1, -1);
        }
    }
}
