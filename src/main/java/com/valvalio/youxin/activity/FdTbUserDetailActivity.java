/*
 * Shows one user's friend-circle posts in a pull-to-refresh list whose adapter also draws a header
 * with the user and a background image. onCreate reads the title label and the UserInfo from the
 * intent, builds the views, asks the server for the newest posts from start id "0", and either
 * shows the user at once or fetches their details first. onResume restores the saved header
 * background path and reloads posts from the local database. Pulling down replaces the list from
 * "0"; pulling up appends from the last shown message id. Tapping the header picks a photo, crops
 * it to the header's size, saves it as JPEG and records the path in SharedPreferences.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.custom.adapter.FdTbUserDetailAdapter;
import com.valvalio.custom.adapter.FdTbWebViewActivity;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryFdTbMsgsLogic;
import com.valvalio.youxin.logic.QueryUserLogic;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase;
import com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友圈好友详细页
 */
public class FdTbUserDetailActivity extends BaseActivity {
    
    /**
     * Intent extra key for the text shown in the title bar's left label next to the back control.
     */
    public static final String FROM_PAGE = "f";
    
    /**
     * Intent extra key for the serialized UserInfo; initView and onCreate read its name and id, so
     * callers must supply it.
     */
    public static final String DATA_REQ = "d";
    
    /** 顶部背景记录 */
    private static final String SP_FD_TB_TOP_BG = "sp_fd_tb_top_bg";
    
    /** 顶部背景记录的标签 */
    private static final String SP_LABEL_FD_TB_TOP_BG = "sp_la_fd_tb_top_bg";
    
    /** 选择背景的Req */
    private static final int REQ_CODE_TOP_BG = 10000;
    
    /** 图片剪切 */
    private static final int REQ_CODE_CROP_BG = 10001;
    
    /** 列表 */
    private PullToRefreshListView mListView;
    
    /**
     * Holds the post list, the header user and the header background; created in initView, so
     * every later method relies on initView having run.
     */
    private FdTbUserDetailAdapter mAdapter;
    
    private QueryUserLogic mQryUserLogic;
    
    private QueryFdTbMsgsLogic mQueryMsgsLogic;
    
    /**
     * Starts as the intent's user; swapped for DataApplication.self when the ids match, or for the
     * first server result in queryUserInfo.
     */
    private UserInfo mTheUser;
    
    /**
     * Only the title bar's left container is handled, and it closes the activity.
     */
    private View.OnClickListener mOnClikLis = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
            case R.id.custom_title_bar_normal_left_container: {// 返回
                FdTbUserDetailActivity.this.finish();
            }
                break;
            }
        }
    };
    
    private FdTbUserDetailAdapter.Listener mLis = new FdTbUserDetailAdapter.Listener() {
        
        @Override
        public void onClickTopBg(View v) {
            // 选择顶部背景图
            Intent i = new Intent();
            // Each handler below passes the viewed user's name, or "" when it is null, under the
            // "f" extra.
            i.putExtra("f", mTheUser.getName() == null ? "" : mTheUser.getName());
            i.putExtra("b", false);
            i.putExtra("r", getString(R.string.ok));// 确定
            i.setClass(getApplicationContext(), ShowPhotoActivity.class);
            // The picked paths come back in onActivityResult under REQ_CODE_TOP_BG as the "z"
            // string list.
            startActivityForResult(i, REQ_CODE_TOP_BG);
        }
        
        @Override
        public void onClickItemUrl(View v, ShareMessage sm) {
            // Posts without a URL ignore the tap instead of opening an empty web view.
            if (sm.getUrl() != null) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), FdTbWebViewActivity.class);
                i.putExtra("f", mTheUser.getName() == null ? "" : mTheUser.getName());
                i.putExtra("r", sm.getUrl());
                startActivity(i);
            }
        }
        
        @Override
        public void onClickItemImg(View v, ShareMessage sm, int index) {
            Intent i = new Intent();
            i.putExtra("f", mTheUser.getName() == null ? "" : mTheUser.getName());
            i.putExtra("q", sm);
            // The index tells the image page which of the post's pictures was tapped.
            i.putExtra("c", index);
            i.setClass(getApplicationContext(), FdImgDetailActivity.class);
            startActivity(i);
        }
        
        @Override
        public void onClickItemContent(View v, ShareMessage sm) {
            Intent i = new Intent();
            i.setClass(getApplicationContext(), FdTbMsgDetailActivity.class);
            i.putExtra("f", mTheUser.getName() == null ? "" : mTheUser.getName());
            i.putExtra("q", sm);
            startActivity(i);
        }
    };
    
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshLis = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            
            // 1. 从网络刷新
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // Start id "0" makes queryMsgs replace the adapter data instead of appending.
            queryMsgs("0");
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            int c = mAdapter.getCount();
            // With an empty list there is no last id, so no request is made.
            if (c > 0) {
                // The next page continues from the mid of the last post shown.
                String id = mAdapter.getItem(c - 1).getMid();
                queryMsgs(id);
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd_tb_user_detail_layout);
        String fromPage = getIntent().getStringExtra(FROM_PAGE);
        mTheUser = (UserInfo) getIntent().getSerializableExtra(DATA_REQ);
        
        // 1. 界面初始化
        initView(fromPage);
        
        // 2. 从服务器上下载数据
        queryMsgs("0");
        
        // When viewing one's own page, the app's self object is used so the header shows the
        // current profile.
        if (mTheUser != null && mTheUser.getId().equals(DataApplication.self.getId())) {
            mTheUser = DataApplication.self;
        }
        
        // The user is shown directly only if the name is non-null and non-empty and headID is
        // non-zero; a user with name "" or headID 0 triggers a server lookup instead.
        if (!(mTheUser.getName() == null || mTheUser.getHeadID() == 0) && !"".equals(mTheUser.getName())) {
            mAdapter.setUser(mTheUser);
        }
        else {
            queryUserInfo();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The path is the one stored by the crop branch of onActivityResult; the exists check
        // skips a path whose file has been removed.
        SharedPreferences sp = getSharedPreferences(SP_FD_TB_TOP_BG, MODE_PRIVATE);
        String p = sp.getString(SP_LABEL_FD_TB_TOP_BG, null);
        if (p != null && new File(p).exists()) {
            mAdapter.setBackImg(p);
        }
        
        // 3. 从数据库中加载
        loadFromDb();
    }
    
    private void initView(String f) {
        
        // title
        View lc = findViewById(R.id.custom_title_bar_normal_left_container);
        lc.setVisibility(View.VISIBLE);
        TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        lt.setText(f);
        lc.setOnClickListener(mOnClikLis);
        TextView ct = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        ct.setText(mTheUser.getName() == null ? "" : mTheUser.getName());
        
        // list
        mListView = (PullToRefreshListView) findViewById(R.id.content_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(mOnRefreshLis);
        mAdapter = new FdTbUserDetailAdapter(this, mLis);
        mListView.setAdapter(mAdapter);
        
        mListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.str_refresh_pull));// 正在下拉
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.str_refresh_loadding));// 正在加载
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.str_refresh_release));// 释放刷新
        
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
    }
    
    /**
     * 从数据库中加载
     * 
     */
    private void loadFromDb() {
        // Reloads at least as many rows as are shown, so paging is not lost: after two pages of 8
        // the query asks for 16; an empty list asks for 8.
        int c = mAdapter.getCount();
        if (c == 0) {
            c = 8;
        }
        List<ShareMessage> list = DatabaseManager.getInstance().qryAllFdMsg(DataApplication.self.getId(), mTheUser.getId(), c);
        mAdapter.setData(list);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQ_CODE_TOP_BG: {
            // 选择图片后返回
            if (data != null) {
                // Only the first picked path is used, and cropping starts only when the adapter
                // can report the header's size.
                ArrayList<String> ps = data.getStringArrayListExtra("z");
                if (ps != null && ps.size() > 0) {
                    String p = ps.get(0);// 第一幅
                    int[] size = mAdapter.getBackImgSize();
                    if (size != null) {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(Uri.fromFile(new File(p)), "image/*");
                        intent.putExtra("crop", "true");
                        // aspectX aspectY 是宽高的比例
                        intent.putExtra("aspectX", size[0]);
                        intent.putExtra("aspectY", size[1]);
                        // outputX outputY 是裁剪图片宽高
                        intent.putExtra("outputX", size[0]);
                        intent.putExtra("outputY", size[1]);
                        // Asks the cropper to return the bitmap itself in the "data" extra, which
                        // the REQ_CODE_CROP_BG branch reads.
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, REQ_CODE_CROP_BG);
                    }
                    
                }
            }
        }
            break;
        case REQ_CODE_CROP_BG: {// 剪切背景图后返回
            
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // 保存起来
                    String f = new StringBuilder().append(FileUtils.SDCardRoot).append(File.separator)
                            .append(ProtocolConst.PHOTO_PATH).append(File.separator).append(System.currentTimeMillis())
                            .append("fd_tb_top_bg.jpg").toString();
                    FileUtils.saveBitmapToJpg(photo, f, 90);
                    // 记录到SharedPreferences里边
                    SharedPreferences pre = getSharedPreferences(SP_FD_TB_TOP_BG, MODE_PRIVATE);
                    // commit writes synchronously, so the path is stored before onResume reads it
                    // again.
                    pre.edit().putString(SP_LABEL_FD_TB_TOP_BG, f).commit();
                    // 图片加载上
                    mAdapter.setBackImg(new BitmapDrawable(photo), f);
                }
            }
        }
            break;
        default:
            break;
        }
    }
    
    /**
     * 查询好友圈的数据
     * 
     * @param startId 开始的位置
     */
    private void queryMsgs(final String startId) {
        
        // Created lazily and reused; the isRequesting check drops a pull while a previous query is
        // still running.
        if (mQueryMsgsLogic == null) {
            mQueryMsgsLogic = new QueryFdTbMsgsLogic();
        }
        
        if (!mQueryMsgsLogic.isRequesting()) {// 正在执行查询，就不重复调用
            
            mQueryMsgsLogic.query(startId, "-1", mTheUser.getId(), 8, new AbsCallback() {
                
                @SuppressWarnings("unchecked")
                @Override
                protected void onResult(int id, Object data) {
                    // Stops the refresh animation whatever the outcome.
                    mListView.onRefreshComplete();
                    if (1 == id) {
                        List<ShareMessage> r = (List<ShareMessage>) data;
                        // A pull from the top ("0") replaces the data; any other start id appends
                        // the next page.
                        if (startId.equals("0")) {
                            mAdapter.setData(r);// 如果是拉头部，才清空原来的数据
                        }
                        else {
                            mAdapter.addData(r);// 拉去后边的，就直接添加到后边就行
                        }
                    }
                    else {
                        // On failure the list keeps its current contents and only a toast is
                        // shown.
                        FloatToast.showShort(R.string.label_fd_tb_qry_fd);
                    }
                    // Pulling from both ends is allowed only once more than 8 posts are shown;
                    // with 8 or fewer the mode stays as set by the last pull.
                    if (mAdapter.getCount() > 8) {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        
                    }
                }
            }, 1, -1);
        }
    }
    
    /**
     * 大头像及用户名
     * 
     */
    private void queryUserInfo() {
        if (mQryUserLogic == null)
            mQryUserLogic = new QueryUserLogic();
        // A second lookup is not started while one is running.
        if (!mQryUserLogic.isRequesting()) {
            mQryUserLogic.query(DataApplication.self.getId(), mTheUser.getId(), new AbsCallback() {
                @SuppressWarnings("unchecked")
                @Override
                protected void onResult(int id, Object data) {
                    if (id == 1) {
                        List<UserInfo> list = (List<UserInfo>) data;
                        if (list != null) {
                            // A successful but empty result keeps the current user, which is still
                            // handed to the adapter; only a failed or null result shows the toast.
                            if (list.size() > 0) mTheUser = list.get(0);
                            mAdapter.setUser(mTheUser);
                            return;
                        }
                    }
                    FloatToast.showShort(R.string.label_fd_tb_qry_user_info_failed);
                }
            }, 1, -1);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Cancels any request still running when the activity is destroyed and drops the
        // reference.
        if (mQryUserLogic != null && mQryUserLogic.isRequesting()) {
            mQryUserLogic.cancel();
            mQryUserLogic = null;
        }
        
        if (mQueryMsgsLogic != null && mQueryMsgsLogic.isRequesting()) {
            mQueryMsgsLogic.cancel();// 查询取消掉
            mQueryMsgsLogic = null;
        }
    }
}
