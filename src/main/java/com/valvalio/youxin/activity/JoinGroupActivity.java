/*
 * Shows a screen for asking to join a group. onCreate reads the group, an optional manager user
 * and a back-label text from the launching Intent, then initViews fills in the title bar and group
 * fields and attaches one shared click listener. That listener opens the manager's card, sends the
 * join request through NetService.con, or closes the screen. processMessage also reacts to result
 * codes 411 and 412.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.FloatToast;

public class JoinGroupActivity extends RtxBaseActivity {
    /**
     * Intent extra keys; launching code must use these constants for the values to be read in
     * onCreate.
     */
    public static final String GROUP = "g";
    public static final String MANAGER = "m";
    public static final String FROM_PAGE = "f";
    private Group mGroup;
    private ImageView mHead;
    private TextView mName;
    private TextView mId;
    private TextView mManager;
    private Button mJoinBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_gp_layout);
        Intent i = getIntent();
        // GROUP must be present, because initViews and the click actions dereference mGroup
        // without a null check.
        mGroup = (Group) i.getSerializableExtra(GROUP);
        // MANAGER may be absent; mManagerUser then stays null and the group's own admin id and
        // name are used instead.
        mManagerUser = (UserInfo) i.getSerializableExtra(MANAGER);
        // Shown as the back-label text in the title bar by initViews.
        mFromPage = i.getStringExtra(FROM_PAGE);
        initViews();
    }

    private String mFromPage;

    private void initViews() {

        View ll = findViewById(R.id.custom_title_bar_normal_left_container);
        ll.setVisibility(View.VISIBLE);
        ll.setOnClickListener(mLis);
        TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        lt.setText(mFromPage);
        TextView tv = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        tv.setText(R.string.label_gp_join);

        mHead = (ImageView) findViewById(R.id.head_icon);
        mHead.setImageResource(R.drawable.icon_group);

        mName = (TextView) findViewById(R.id.name);
        mName.setText(mGroup.getName());

        mId = (TextView) findViewById(R.id.id);
        mId.setText(mGroup.getId());

        mManager = (TextView) findViewById(R.id.manager_content);
        // Prefers the passed manager's name and falls back to the group's admin name.
        mManager.setText(mManagerUser == null ? mGroup.getAdminName() : mManagerUser.getName());
        View managerBtn = findViewById(R.id.manager_layout);
        managerBtn.setOnClickListener(mLis);

        mJoinBtn = (Button) findViewById(R.id.a_troop_join_btn);
        mJoinBtn.setOnClickListener(mLis);
    }

    private View.OnClickListener mLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks from any other view id are ignored.
            switch (v.getId()) {

                case R.id.manager_layout:
                    viewDetail();
                    break;
                case R.id.a_troop_join_btn:
                    joinGp();
                    break;
                case R.id.custom_title_bar_normal_left_container:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // join request sent
            case 411:
                finish();
                break;
            // join request failed
            case 412:
                FloatToast.showShort(R.string.toast_send_request_failed);
                break;
        }
    }

    private void joinGp() {
        // The group id is trimmed before sending; a true result counts as sent, and false shows
        // the failure toast and keeps the screen open.
        if (NetService.con.joinGP(mGroup.getId().trim(), "")) {
            FloatToast.showShort(R.string.toast_request_has_send);
            // Only a successful send records the group, keyed by its untrimmed id, in
            // DataApplication.addingGroups.
            DataApplication.addingGroups.put(mGroup.getId(), mGroup);
            finish();
        } else {
            FloatToast.showShort(R.string.toast_send_request_failed);
        }
    }

    private UserInfo mManagerUser;

    private void viewDetail() {
        UserInfo u;
        // Without a passed manager, a minimal UserInfo is built from the group's admin id and name
        // so the card can still open.
        if (mManagerUser == null) {
            u = new UserInfo();
            u.setId(mGroup.getAdminId());
            u.setName(mGroup.getAdminName());
        } else {
            u = mManagerUser;
        }
        Intent it = new Intent(JoinGroupActivity.this, RtxPeopleCardActivity.class);
        it.putExtra("INFO", u);
        // Passes this screen's title string under the "name" extra.
        it.putExtra("name", getString(R.string.label_gp_join));
        startActivity(it);
    }

}
