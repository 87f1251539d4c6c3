/*
 * Shows the detail page for one shared message passed in the intent: author, time, text and, by
 * message type, an image grid or a link preview, followed by its comments. onCreate picks a layout
 * and view holder by type, fills the header, draws comments from the local database and then asks
 * the server for the first page. Comment queries, sends and deletions run through logic objects
 * whose callbacks update mSm and then call fillComment to rebuild the rows. Comments are typed in
 * an input dialog, and the scroll view is stretched while it shows so the comment area can be
 * scrolled above it.
 */
package com.valvalio.youxin.activity;

import com.valvalio.data.trans.ProtocolConst;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.custom.adapter.FdTbWebViewActivity;
import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.ChatEmotion;
import com.valvalio.data.trans.ChatEmotionBitmapManager;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.DelShareCommentLogic;
import com.valvalio.youxin.logic.QueryFdTbCommentsLogic;
import com.valvalio.youxin.logic.QueryUserLogic;
import com.valvalio.youxin.logic.SendFdTbCommentLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.widget.InputDialog;
import com.valvalio.youxin.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.List;

public class FdTbMsgDetailActivity extends BaseActivity {

    /**
     * Values of the message type parsed in onCreate; initView uses them to pick the layout and the
     * holder subclass.
     */
    private static final int VIEW_TYPE_TEXT = 0;
    private static final int VIEW_TYPE_IMG = 1;
    private static final int VIEW_TYPE_URL = 2;
    /**
     * Intent extra keys: DATA_REQ carries the ShareMessage and FROM_PAGE the text shown at the
     * left of the title bar.
     */
    public static final String DATA_REQ = "q";
    public static final String FROM_PAGE = "f";
    private ShareMessage mSm;
    private int mType;
    private TextContent mViews;
    private QueryUserLogic mQryUserLogic;
    private QueryFdTbCommentsLogic mQryCommentLogic;
    /**
     * Ids of comments with a delete request in flight, created lazily by addDeling.
     */
    private List<String> mDelingSc;

    private ScrollView mSc;

    /**
     * View holder for the header and for each comment row; a comment row fills only head, name,
     * content, time and del.
     */
    class TextContent {
        ImageView head;
        TextView name;
        TextView time;
        TextView content;
        LinearLayout coms;
        Button loadMore;
        Button comment;
        Button del;
    }

    /**
     * Holders for the image and link types add their extra views, and code casts mViews to them
     * only after checking mType.
     */
    class ImgContent extends TextContent {
        GridView imgs;
    }

    class UrlContent extends TextContent {
        ImageView urlImg;
        TextView urlDes;
    }

    /**
     * Images are cached in memory and on disc, with placeholders while loading and on failure. The
     * displayer sets the bitmap directly with no display animation.
     */
    private DisplayImageOptions mImageOption = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisc(true).showImageOnLoading(R.drawable.btn_pic_s_sel)
            .showImageOnFail(R.drawable.sys2).considerExifParams(true)
            .displayer(new BitmapDisplayer() {

                @Override
                public void display(Bitmap bitmap, ImageAware imageAware,
                        LoadedFrom loadedFrom) {
                    imageAware.setImageBitmap(bitmap);

                }
            }).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden at start and stops it from resizing the layout, so comment()
        // moves the scroll view itself while the input dialog is open.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        String f = getIntent().getStringExtra(FROM_PAGE);
        mSm = getIntent().getParcelableExtra(DATA_REQ);
        // The type arrives as a string and is parsed to choose among the three layouts.
        mType = Integer.parseInt(mSm.getType());
        // initView must run before fillInfo and fillComment, because both write into mViews.
        initView(f);
        fillInfo();
        fillComment();
        // Passing "0" asks for the first page, whose result replaces the message's comment list
        // instead of adding to it.
        queryMoreComment("0");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity by its toString() key with the emotion bitmap manager; onDestroy
        // unregisters the same key.
        ChatEmotionBitmapManager.getInstance().setAlive(true, toString());
    }

    /**
     * Runs one comment query at a time: a second tap while a query is running only shows the
     * loading toast. sId "0" loads the first page, and any other id is the last comment already
     * held, so the result is appended.
     */
    private void queryMoreComment(final String sId) {
        if (mQryCommentLogic == null) {
            mQryCommentLogic = new QueryFdTbCommentsLogic();
        }
        if (mQryCommentLogic.isRequesting()) {
            FloatToast.showShort(R.string.label_fd_tb_load_ing);
        } else {
            mViews.loadMore.setText(R.string.label_fd_tb_load_ing);
            mQryCommentLogic.query(sId, DataApplication.self.getId(), mSm, 8,
                    new AbsCallback() {

                        @Override
                        protected void onResult(int id, Object data) {
                            mViews.loadMore
                                    .setText(R.string.label_fd_tb_load_more);
                            // A callback id of 1 is treated as success, and data is then the list
                            // of comments.
                            if (id == 1) {
                                @SuppressWarnings("unchecked")
                                List<ShareComment> list = (List<ShareComment>) data;
                                if(sId.equals("0")){
                                    mSm.setComments(list);
                                }else{
                                    // An empty follow-up page hides the last child of coms and
                                    // returns without refilling the rows.
                                    if (list == null || list.size() == 0) {
                                        FloatToast
                                                .showShort(R.string.label_fd_tb_qry_fd_no_more_dis);
                                        mViews.coms.getChildAt(mViews.coms
                                                .getChildCount() - 1).setVisibility(View.GONE);
                                        return;
                                    }
                                    mSm.addComents(list);
                                }
                                fillComment();
                            }else{
                                FloatToast.showShort(R.string.label_fd_tb_qry_fd);
                            }
                        }
                    }, 1, -1);
        }
    }

    /**
     * The comment id goes into mDelingSc before the request, so repeated taps, and rows rebuilt
     * while waiting, see the delete as pending and keep the button hidden. On failure the id is
     * removed and the button shown again.
     */
    private void delComment(final Button btn,final ShareComment sc) {
        if (!isDeing(sc)) {
            addDeling(sc);
            btn.setVisibility(View.GONE);
            new DelShareCommentLogic().del(sc, mSm, new AbsCallback() {
                
                @Override
                protected void onResult(int id, Object data) {
                    removeDeling(sc);
                    if (1 == id) {
                        mSm.delComment(sc);
                        fillComment();
                    }else{
                        FloatToast.showShort(R.string.label_fd_tb_del_comment_fd);
                        btn.setVisibility(View.VISIBLE);
                    }
                }
            }, 1, -1);
            
        }
    }

    /**
     * Empty or null text is dropped without a request. On success the returned comment is put
     * first and the rows are rebuilt.
     */
    private void sendComment(final ShareMessage sm, String content) {
        if (!TextUtils.isEmpty(content)) {
            new SendFdTbCommentLogic().send(DataApplication.self.getId(),
                    DataApplication.self.getName(), sm, content,
                    new AbsCallback() {

                        @Override
                        protected void onResult(int id, Object data) {
                            if (id == 1) {
                                mSm.addComentFirst((ShareComment) data);
                                fillComment();
                            }else{
                                FloatToast.showShort(R.string.label_fd_tb_send_fd);
                            }
                        }
                    }, 1, -1);
        }
    }

    /**
     * The scroll position is taken before the dialog opens so onHide and onTargetY can return to
     * it.
     */
    private void comment() {
        final int mLastY = mSc.getScrollY();
        InputDialog d = new InputDialog(FdTbMsgDetailActivity.this) {
            @Override
            protected void onTargetY(int y) {
                // y is the target height from the dialog. f is the gap between y and the bottom of
                // the comment list in window coordinates. If the list sits at 300 with height 200,
                // its bottom is 500; y of 400 gives f of -100, and scrollBy(0, 100) lifts the list
                // so its bottom meets y.
                if (mViews.coms.getVisibility() == View.VISIBLE) {
                    int[] loc = new int[2];
                    mViews.coms.getLocationInWindow(loc);
                    int baseH = (int) getResources().getDimension(
                            R.dimen.height_fd_tribe_comment_input);
                    int f = y - (loc[1] + mViews.coms.getHeight());
                    // When the list already ends above y and its top plus the gap is more than the
                    // input height, the page goes back to the saved position rather than scrolling
                    // down.
                    if (f > 0 && loc[1] + f > baseH) {
                        mSc.scrollTo(0, mLastY);
                    } else {
                        mSc.scrollBy(0, -f);
                    }
                }
            }

            @Override
            protected void onHide() {
                // Restores the position and returns the scroll child to WRAP_CONTENT, undoing the
                // extra height from onShow.
                mSc.scrollTo(0, mLastY);
                View p = mSc.getChildAt(0);
                p.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                p.requestLayout();
            }

            @Override
            protected void onClickSend(ShareMessage sm, String text) {
                dismiss();
                sendComment(sm, text);
            }

            @Override
            protected void onShow() {
                // Adds 1000 pixels to the scroll child while the dialog shows, so there is room to
                // scroll the comment list up above the input even at the end of the page.
                View p = mSc.getChildAt(0);
                ViewGroup.LayoutParams lp = p.getLayoutParams();
                lp.height = p.getHeight() + 1000;
                p.requestLayout();
            }

        };
        d.setShareMsg(mSm);
        d.show();
    }

    private void fillInfo() {
        // Hides the text view when the message has no text, so an image or link post shows no
        // empty line.
        if (TextUtils.isEmpty(mSm.getContent())) {
            mViews.content.setVisibility(View.GONE);
        } else {
            mViews.content.setVisibility(View.VISIBLE);
            mViews.content.setText(mSm.getContent());
        }
        // Looks the author up in the shared user map, using the logged-in user when the author is
        // self. An unknown author gets a placeholder head and a server query, which updates name
        // and head later.
        UserInfo u = DataApplication.all_user.get(mSm.getUid());
        if (u == null && mSm.getUid().equals(DataApplication.self.getId())) {
            u = DataApplication.self;
        }
        mViews.name.setText(mSm.getUname());
        if (u == null) {
            mViews.head.setImageResource(R.drawable.icon_friend);
            queryUserInfo();
        }
        mViews.time.setText(mSm.getSTime());
        if (mType == 1) {
            ImgContent ih = (ImgContent) mViews;
            fillImgs(ih.imgs, mSm);
        } else if (2 == mType) {
            UrlContent ui = (UrlContent) mViews;
            ui.urlDes.setText(mSm.getDiscription());
            displayImg(ui.urlImg, mSm.getImgpath());
        }
    }

    /**
     * Taps open the image detail screen with the message under "q" and the tapped index under "c".
     */
    private void fillImgs(GridView rl, final ShareMessage sm) {
        rl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent i = new Intent();
                i.putExtra(
                        FdTbMsgDetailActivity.FROM_PAGE,
                        getString(R.string.label_detail));
                i.putExtra("q", sm);
                i.putExtra("c", position);
                i.setClass(getApplicationContext(), FdImgDetailActivity.class);
                startActivity(i);
            }
        });
        ImgGridAdapter ap = new ImgGridAdapter();
        rl.setAdapter(ap);
        ap.setImgs(sm.getImgs());
        // Column count follows the image count: 5 or more images use 3 columns, 2 to 4 use 2, and
        // 0 or 1 use 1.
        int c = ap.getCount();
        if (c > 4) {
            rl.setNumColumns(3);
        } else if (c > 1) {
            rl.setNumColumns(2);
        } else {
            rl.setNumColumns(1);
        }
    }

    /**
     * Rows are rebuilt from the database query, not from mSm's list. The container keeps a fixed
     * first and last child, and comment rows sit between them at indexes 1 to childCount - 2.
     * Existing rows are rebound, missing ones inflated, and extra ones removed from the end.
     */
    private void fillComment() {
        List<ShareComment> cms = DatabaseManager
                .getInstance().qeyAllComments(DataApplication.self.getId(),
                        mSm.getUid(), mSm.getMid(), -1);
        LinearLayout p = mViews.coms;
        if (cms != null && cms.size() != 0) {
            p.setVisibility(View.VISIBLE);
            // Example: 5 children give 3 rows. With 5 comments, rows 1 to 3 are rebound and two
            // new rows go in at 4 and 5. With 1 comment, row 1 is rebound and two rows are removed
            // just before the last child.
            int vcount = p.getChildCount() - 2;
            int i = 0;
            while (i < cms.size()) {
                ShareComment sc = cms.get(i);
                if (i + 1 <= vcount) {
                    getCommentView(p.getChildAt(i + 1), sc);
                } else {
                    View cv = getCommentView(null, sc);
                    p.addView(cv, i + 1);
                }
                i++;
            }
            int vv = vcount - cms.size();
            while (vv > 0) {
                --vv;
                p.removeViewAt(p.getChildCount() - 2);
            }

        }else{
            // With no comments the whole container, including its fixed children, is hidden.
            p.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses a row when v is given, taking its holder from the tag; otherwise it inflates a new
     * row and stores the holder in the tag.
     */
    private View getCommentView(View v, final ShareComment sc) {
        TextContent vs;
        if (v == null) {
            v = LayoutInflater.from(FdTbMsgDetailActivity.this).inflate(
                    R.layout.item_fd_tb_detail_comment_layout, null);
            vs = new TextContent();
            vs.head = (ImageView) v.findViewById(R.id.icon_head);
            vs.name = (TextView) v.findViewById(R.id.txt_name);
            vs.content = (TextView) v.findViewById(R.id.txt_content);
            vs.time = (TextView) v.findViewById(R.id.txt_time);
            vs.del = (Button) v.findViewById(R.id.btn_del);
            v.setTag(vs);
        } else {
            vs = (TextContent) v.getTag();
        }
        UserInfo u = DataApplication.all_user.get(sc.getUid());
        if (u == null && sc.getUid().equals(DataApplication.self.getId())) {
            u = DataApplication.self;
        }
        vs.name.setText(sc.getUname());
        if (u == null) {
            vs.head.setImageResource(R.drawable.icon_friend);
        } else {
            CommonUtil.setUserFaceImg(vs.head, u, false);
        }
        // A recycled row may still be animating the previous comment's emotions, so that is
        // cancelled before the new text is rendered. A rendering exception is only printed, and
        // the row is still returned.
        ChatEmotion.cancelGifIfExist(vs.content);
        try {
            ChatEmotion.TextAsGif(vs.content, sc.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        vs.time.setText(sc.getSTime());
        // Only the current user's comments get a delete button, and it stays hidden while a delete
        // of that comment is pending.
        if (sc.getUid().equals(DataApplication.self.getId())) {
            vs.del.setVisibility(isDeing(sc) ? View.GONE : View.VISIBLE);
            final Button fbtn = vs.del;
            vs.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    delComment(fbtn , sc);
                }
            });
        } else {
            vs.del.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Feeds image ids to the grid; a null array counts as no images.
     */
    private class ImgGridAdapter extends BaseAdapter {
        String[] imgs;

        public void setImgs(String[] i) {
            imgs = i;
            // Invalidating makes the grid drop its current views and draw the new array from
            // scratch.
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return imgs == null ? 0 : imgs.length;
        }

        @Override
        public String getItem(int arg0) {
            return imgs == null ? null : imgs[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img;
            if (convertView == null) {
                // New cells are square image views cropped to fill, and recycled cells are reused
                // as they are.
                img = new SquareImageView(FdTbMsgDetailActivity.this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                img = (ImageView) convertView;
            }
            String url = getItem(position);
            displayImg(img, url);
            return img;
        }

    }

    private void initView(String f) {
        switch (mType) {
        case VIEW_TYPE_TEXT:
            setContentView(R.layout.fd_tb_text_content_detail_layout);
            mViews = new TextContent();
            break;
        case VIEW_TYPE_IMG:
            setContentView(R.layout.fd_tb_img_content_detail_layout);
            mViews = new ImgContent();
            break;
        case VIEW_TYPE_URL:
            setContentView(R.layout.fd_tb_url_content_detail_layout);
            mViews = new UrlContent();
            break;
        }
        // These ids are looked up in whichever of the three layouts was set above, so each layout
        // must contain them.
        mSc = (ScrollView) findViewById(R.id.scroller_layout);
        mViews.comment = (Button) findViewById(R.id.btn_comment);
        mViews.coms = (LinearLayout) findViewById(R.id.container_comments);
        mViews.content = (TextView) findViewById(R.id.txt_content);
        mViews.head = (ImageView) findViewById(R.id.icon_head);
        mViews.name = (TextView) findViewById(R.id.txt_name);
        mViews.time = (TextView) findViewById(R.id.txt_time);
        mViews.del = (Button) findViewById(R.id.btn_del);
        mViews.loadMore = (Button) findViewById(R.id.btn_loadmore);

        mViews.comment.setOnClickListener(mOnClickLis);
        mViews.loadMore.setOnClickListener(mOnClickLis);
        // For the user's own message the header delete button is shown and the user's own face is
        // set. For another author the face is set only when the user map already knows them.
        if (mSm.getUid().equals(DataApplication.self.getId())) {
            mViews.del.setVisibility(View.VISIBLE);
            mViews.del.setOnClickListener(mOnClickLis);
            CommonUtil.setUserFaceImg(mViews.head, DataApplication.self, false);
        } else {
            mViews.del.setVisibility(View.GONE);
            UserInfo u = DataApplication.all_user.get(mSm.getUid());
            if (u != null) {
                CommonUtil.setUserFaceImg(mViews.head, u, false);
            }
        }
        if (mType == VIEW_TYPE_IMG) {
            ImgContent ih = (ImgContent) mViews;
            ih.imgs = (GridView) findViewById(R.id.container_imgs);
        } else if (mType == VIEW_TYPE_URL) {
            UrlContent uh = (UrlContent) mViews;
            uh.urlImg = (ImageView) findViewById(R.id.url_img);
            uh.urlDes = (TextView) findViewById(R.id.url_des);
            uh.urlDes.setOnClickListener(mOnClickLis);

        }
        View lc = findViewById(R.id.custom_title_bar_normal_left_container);
        lc.setVisibility(View.VISIBLE);
        lc.setOnClickListener(mOnClickLis);
        TextView left = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        left.setText(f);
        TextView title = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        title.setText(R.string.label_detail);
    }

    /**
     * Builds a picture-download address on HOST2 with the image id as the md5 parameter and loads
     * it through the shared image loader with mImageOption.
     */
    private void displayImg(ImageView img, String url) {
        ImageLoader.getInstance().displayImage(
                "http://" + ProtocolConst.HOST2 + ":7000/picture/down?md5=" + url, img,
                mImageOption);
    }

    /**
     * One listener handles the back area, delete, comment, load-more and link-description clicks,
     * told apart by view id.
     */
    private View.OnClickListener mOnClickLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.custom_title_bar_normal_left_container:
                finish();
                break;
            case R.id.btn_del:
                delMsg();
                break;
            case R.id.btn_comment:
                comment();
                break;
            case R.id.btn_loadmore:
                // Paging continues from the last comment held. With none held, "0" asks for the
                // first page again.
                final String sId;
                List<ShareComment> list = mSm.getComments();
                if (list != null && list.size() > 0) {
                    sId = list.get(list.size() - 1).getCid();
                } else {
                    sId = "0";
                }
                queryMoreComment(sId);
                break;
            case R.id.url_des:
                // Opens the web view only when the message has a url, passing it under "r".
                if (mSm.getUrl() != null) {
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), FdTbWebViewActivity.class);
                    i.putExtra(FdTbMsgDetailActivity.FROM_PAGE,
                            getString(R.string.label_detail));
                    i.putExtra("r", mSm.getUrl());
                    startActivity(i);
                }
                break;
            }
        }
    };

    private void addDeling(ShareComment sc) {
        if (mDelingSc == null) {
            mDelingSc = new ArrayList<String>();
        }
        mDelingSc.add(sc.getCid());
    }

    /**
     * Only the first matching id is removed; addDeling runs only after isDeing returns false, so
     * one comment id is not added twice.
     */
    private void removeDeling(ShareComment sc) {
        if (mDelingSc != null && mDelingSc.size() > 0) {
            mDelingSc.remove(sc.getCid());
        }
    }

    /**
     * Returns false when no delete is pending, otherwise whether this comment's id is in the list.
     */
    private boolean isDeing(ShareComment sc) {
        return mDelingSc != null && mDelingSc.size() > 0 ? mDelingSc
                .contains(sc.getCid()) : false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatEmotionBitmapManager.getInstance().setAlive(false, toString());
        // A running user query is cancelled so its callback does not write into views of a
        // finished activity.
        if (mQryUserLogic != null && mQryUserLogic.isRequesting()) {
            mQryUserLogic.cancel();
            mQryUserLogic = null;
        }
    }

    /**
     * Hands the message under "d" to FriendTribeHomeActivity. CLEAR_TOP with SINGLE_TOP brings
     * back an existing instance and clears the screens above it, and finish() closes this one too.
     */
    private void delMsg() {
        final Intent i = new Intent();
        i.setClass(getApplicationContext(), FriendTribeHomeActivity.class);
        i.putExtra("d", mSm);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    private void queryUserInfo() {
        if (mQryUserLogic == null) {
            mQryUserLogic = new QueryUserLogic();
        }
        // A second call while a query is running does nothing.
        if (!mQryUserLogic.isRequesting()) {
            mQryUserLogic.query(DataApplication.self.getId(), mSm.getUid(),
                    new AbsCallback() {
                        @Override
                        protected void onResult(int id, Object data) {
                            // A successful non-null list ends without a toast, even when empty;
                            // the first user found sets name and head. A failure or a null list
                            // shows the failure toast.
                            if (id == 1) {
                                @SuppressWarnings("unchecked")
                                List<UserInfo> list = (List<UserInfo>) data;
                                if (list != null) {
                                    if (list.size() > 0) {
                                        UserInfo u = list.get(0);
                                        mViews.name.setText(u.getName());
                                        CommonUtil.setUserFaceImg(mViews.head,
                                                u, false);
                                    }
                                    return;
                                }
                            }
                            FloatToast.showShort(R.string.label_fd_tb_qry_user_info_failed);
                        }
                    }, 1, -1);
        }
    }
}
