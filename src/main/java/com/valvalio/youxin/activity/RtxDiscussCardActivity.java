/*
 * Shows a discussion's info screen for the group passed in the Serializable "GROUP_CARD" extra:
 * its name, a member count reloaded on every resume, and rows that open the member list, chat
 * history, the add-member screen or a leave confirmation. Leaving goes through a two-button dialog
 * and then ModifyDeleteDiscussionMember, which removes the signed-in user. On result code 1 the
 * activity stores 914 in cmd and finishes. finish() turns cmd into the activity result, then
 * closes the dialog and cancels any pending request.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyDeleteDiscussionMember;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.DialogTwoButton;

import java.util.ArrayList;

public class RtxDiscussCardActivity extends RtxBaseActivity {
    /**
     * Intent key for the caller's label, shown as the left title-bar text; child screens get this
     * screen's title under the same key.
     */
    public static final String FROM_PAGE = "f";
    private View mGpMemBtn;
    private View mGpSettingBtn;
    private View mHistory;
    private Button mExitBtn;
    private View mGpAddMemBtn;
    private TextView mGpCardText;
    private TextView mGpMemText;
    private TextView mGpSettingText;
    /**
     * Result code passed to setResult in finish; it stays 0 unless leaving succeeds, which sets it
     * to 914.
     */
    private int cmd;
    private Group group;
    private String mFromPage;
    private UserInfo mInfo;

    /**
     * Created on the first confirmed leave and then reused, so its isRequesting state can stop a
     * second request from being sent.
     */
    private ModifyDeleteDiscussionMember mDisLogic;
    private DialogTwoButton mDelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_troop_layout);
        Intent intent = getIntent();
        // group must be non-null: initViews, refresh, every click branch and finish all use it.
        group = (Group) intent.getSerializableExtra("GROUP_CARD");
        mFromPage = intent.getStringExtra(FROM_PAGE);
        // The signed-in user acts both as the requester and as the member being removed.
        mInfo = DataApplication.self;
        initViews();
    }

    private void initViews() {
        View leftContainer = findViewById(R.id.custom_title_bar_normal_left_container);
        leftContainer.setVisibility(View.VISIBLE);
        leftContainer.setOnClickListener(mClickLis);
        TextView leftText = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        leftText.setText(mFromPage);
        TextView centerText = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        centerText.setText(R.string.label_disc_info_title);
        
        mGpCardText = (TextView) findViewById(R.id.a_troop_content_name);
        mGpCardText.setText(group.getName());
        
        mGpMemBtn = findViewById(R.id.a_troop_label_gp_mems_layout);
        mGpMemBtn.setOnClickListener(mClickLis);
        mGpMemText = (TextView) findViewById(R.id.a_troop_content_gp_mems);
        
        mGpSettingBtn = findViewById(R.id.a_troop_setting_layout);
        mGpSettingBtn.setOnClickListener(mClickLis);
        mGpSettingText = (TextView) findViewById(R.id.a_troop_content_setting);
        
        mHistory = findViewById(R.id.a_troop_gp_history_layout);
        mHistory.setOnClickListener(mClickLis);
        
        mExitBtn = (Button) findViewById(R.id.a_troop_exit_btn);
        mExitBtn.setOnClickListener(mClickLis);
        mExitBtn.setText(R.string.label_exit_disc);
        mGpAddMemBtn = findViewById(R.id.a_troop_add_mem_layout);
        mGpAddMemBtn.setOnClickListener(mClickLis);
        
    }
    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on each resume, the count is reloaded after returning from the member
        // list or add-member screens.
        refresh();
    }

    private void refresh() {
        new AsyncTask<Integer, Integer, ArrayList<UserInfo>>() {
            @Override
            protected ArrayList<UserInfo> doInBackground(
                    Integer... params) {
                // Runs on a worker thread; members are looked up by the group id together with the
                // current user's id.
                GroupDao tb = GroupDao.getDBProxy(RtxDiscussCardActivity.this);
                ArrayList<UserInfo> mems = (ArrayList<UserInfo>) tb.findGroupMem(
                        group.getId(), mInfo.getId());

                return mems;
            }

            @Override
            protected void onPostExecute(ArrayList<UserInfo> mems) {
                // A null list shows as 0; a list of 5 users formats 5 into format_mem_count2.
                mGpMemText.setText(getString(
                        R.string.format_mem_count2, mems == null ? 0
                                : mems.size()));
            }
        }.execute(new Integer[] { 1 });
    }

    private View.OnClickListener mClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All clickable rows and the title-bar back area share this listener, which picks an
            // action from the view id.
            switch (v.getId()) {
            case R.id.custom_title_bar_normal_left_container:
                finish();
                break;
            case R.id.a_troop_gp_card_layout:
                viewDetail(mInfo);
                break;
            case R.id.a_troop_label_gp_mems_layout:
                viewMems();
                break;
            case R.id.a_troop_add_mem_layout:
                // The add-member screen gets the group under "g" and this screen's title as its
                // back label.
                Intent intent = new Intent(getApplicationContext(),AddDisOrGpMemberActivity.class);
                intent.putExtra("g", group);
                intent.putExtra(FROM_PAGE, getString(R.string.label_disc_info_title));
                startActivity(intent);
                break;
            case R.id.a_troop_gp_history_layout:
                viewHistory();
                break;
            case R.id.a_troop_exit_btn:
                exitDis();
                break;
            default:
                break;
            }
        }

    };

    private void exitDis() {
        // Builds the dialog title, a message that includes the discussion name, and the toast to
        // show on success, then hands them to delGp.
        String title = getString(R.string.label_exit_disc);
        String content = getString(R.string.label_exit_disc_content,
                group.getName());
        String succToast = getString(R.string.toast_exit_group_succ);
        delGp(title, content, succToast);
    }

    private void delGp(String mTitle, String msg,
            final String successToast) {
        // While an earlier request is still running, only a toast appears and no dialog opens, so
        // repeated taps cannot queue duplicate removals.
        if (mDisLogic != null && mDisLogic.isRequesting()) {
            FloatToast.showShort(R.string.toast_request_has_send);
        } else {
            // The dialog is kept in mDelDialog so finish can dismiss it if it is still showing.
            mDelDialog = new DialogTwoButton(this, mTitle, msg) {
                @Override
                protected void OnRightBtnClick() {
                    dismiss();
                }

                @Override
                protected void OnLeftBtnClick() {
                    // The left button closes the dialog and starts the removal; the right button
                    // only closes it.
                    dismiss();
                    if (mDisLogic == null) {
                        mDisLogic = new ModifyDeleteDiscussionMember();
                    }
                    // The user's own id is passed as both requester and removed member, which
                    // makes this a leave rather than a kick; only code 1 counts as success.
                    mDisLogic.delDiscussionMember(mInfo.getId(), group.getId(), mInfo.getId(), new AbsCallback() {

                        @Override
                        protected void onResult(int code, Object o) {
                            if (code == 1) {
                                FloatToast.showShort(successToast);
                                // result code reported when the user has left the discussion
                                cmd = 914;
                                finish();
                            } else {
                                FloatToast.showShort(R.string.toast_exit_group_failed);
                            }
                        }
                    }, 1, -1);
                }
            };
            mDelDialog.setBtnsText(R.string.ok,
                    R.string.cancel);
            mDelDialog.show();
        }
    }

    private void viewDetail(UserInfo userInfo) {
        if (userInfo != null) {
            Intent intent = new Intent(this, RtxPeopleCardActivity.class);
            intent.putExtra("INFO", userInfo);
            intent.putExtra("name", getString(R.string.label_gp_info_title));
            startActivity(intent);
        }
    }
    private void viewHistory() {
        Intent intent = new Intent(this, RtxHistoryActivity.class);
        intent.putExtra("CHAT_TYPE", 3);
        intent.putExtra("TARGET_ID", group.getId());
        // The history screen is opened with chat type 3 and the group id as its target.
        startActivityForResult(intent, 0);
    }
    private void viewMems() {
        Intent intent = new Intent(this, RtxGrouperListActivity.class);
        intent.putExtra("GROUP", group);
        intent.putExtra("f", getString(R.string.label_disc_info_title));
        startActivityForResult(intent, 0);
    }

    @Override
    public void finish() {
        // Only the leave result carries the group under "group", so the caller learns which
        // discussion was left; otherwise cmd is returned as is, usually 0.
        if (cmd == 914) {
            setResult(cmd,
                    new Intent().putExtra("group", group));
        } else {
            setResult(cmd);
        }
        super.finish();
        // Cleanup runs after super.finish(): an open dialog is dismissed, a running request is
        // cancelled, and both fields are cleared.
        if (mDelDialog != null && mDelDialog.isShowing()) {
            mDelDialog.dismiss();
        }
        mDelDialog = null;
        if (mDisLogic != null && mDisLogic.isRequesting()) {
            mDisLogic.cancel();
        }
        mDisLogic = null;
    }
}
