/*
 * Composes a post of text and images and hands it to the friend-tribe home screen. Images come in
 * two lists: cached paths from the caller, and freshly picked paths with matching ids. The grid,
 * the detail viewer and send all list the cached ones first and rely on that order. Tapping the
 * last grid cell opens ShowPhotoActivity to pick more, and tapping any other cell opens
 * FdTbSelectedImgsDetailActivity. onActivityResult either replaces the picked lists or removes the
 * positions the viewer returns. updateRightText decides whether the confirm text shows, and send
 * only acts while it is visible.
 */
package com.valvalio.youxin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.R;
import com.valvalio.youxin.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;

public class FdTbSendImgActivity extends BaseActivity {

    public static final String FROM_PAGE = "f";

    public static final String DATA_NORMAL_IMG_CACHE = "b";
    public static final String DATA_STRING_LIST_PATH = "s";
    public static final String DATA_STRING_LIST_IDS = "d";

    private static final int REQ_CODE_ADD_IMG = 10001;

    private static final int REQ_CODE_VIEW_IMG_DETAIL = 10002;

    /**
     * Picked image paths; each pick result replaces the whole list.
     */
    private ArrayList<String> mImgs;
    /**
     * Ids of the picked images, index-aligned with mImgs; passed to the picker and trimmed
     * together with mImgs.
     */
    private ArrayList<String> mImgIds;
    /**
     * Paths supplied by the caller, always shown ahead of the picked images.
     */
    private ArrayList<String> mCacheImgs;
    private TextView mRightText;
    private GridView mListView;
    private MyAdapter mAdapter;
    private EditText mEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String f = getIntent().getStringExtra(FROM_PAGE);
        mImgs = getIntent().getStringArrayListExtra(DATA_STRING_LIST_PATH);
        mImgIds = getIntent().getStringArrayListExtra(DATA_STRING_LIST_IDS);
        mCacheImgs = getIntent().getStringArrayListExtra(
                DATA_NORMAL_IMG_CACHE);
        initView(f);
    }

    private void initView(String f) {
        setContentView(R.layout.fd_tb_send_img_layout);
        View vv = findViewById(R.id.custom_title_bar_normal_left_container);
        vv.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
        tv.setText(f);
        vv.setOnClickListener(mOnClikLis);
        tv = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
        tv.setText(R.string.label_fd_tb_send_img);

        vv = findViewById(R.id.custom_title_bar_normal_right_container);
        vv.setVisibility(View.VISIBLE);
        vv.setOnClickListener(mOnClikLis);
        ((ImageView)findViewById(R.id.custom_title_bar_normal_right_icon)).setVisibility(View.GONE);
        mRightText = (TextView) findViewById(R.id.custom_title_bar_normal_right_text);
        mRightText.setText(R.string.label_confirm);
        // Starts hidden; the updateRightText call at the end of initView sets the real state.
        mRightText.setVisibility(View.INVISIBLE);

        mEt = (EditText) findViewById(R.id.et_content);
        mEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightText();
            }
        });
        mListView = (GridView) findViewById(R.id.result_list);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The last cell is the "add image" button
                if (position == mAdapter.getCount() - 1) {
                    addImg();
                } else {
                    // The position follows the cached-then-picked order, which showImgDetail
                    // rebuilds the same way, so the viewer opens on the tapped image.
                    showImgDetail(position);
                }
            }
        });
        updateRightText();
    }

    private void updateRightText() {
        String text = mEt.getText().toString();
        // A count of 1 means only the add cell is present, so the confirm text hides when there is
        // neither text nor an image.
        if (TextUtils.isEmpty(text) && mAdapter.getCount() <= 1) {
            mRightText.setVisibility(View.INVISIBLE);
        } else {
            mRightText.setVisibility(View.VISIBLE);
        }
    }

    private void showImgDetail(int position) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(),
                FdTbSelectedImgsDetailActivity.class);
        i.putExtra(FdTbSelectedImgsDetailActivity.FROM_PAGE,
                getString(R.string.label_fd_tb_send_img));
        i.putExtra(FdTbSelectedImgsDetailActivity.INDEX_REQ, position);
        // Built in the same cached-then-picked order the grid uses, so the positions the viewer
        // returns map back onto the two lists.
        ArrayList<String> imgs = new ArrayList<String>();
        if (null != mCacheImgs) {
            imgs.addAll(mCacheImgs);
        }
        if (null != mImgs) {
            imgs.addAll(mImgs);
        }
        i.putExtra(FdTbSelectedImgsDetailActivity.DATA_REQ_PATH, imgs);
        startActivityForResult(i, REQ_CODE_VIEW_IMG_DETAIL);
    }

    private void send() {
        // Confirm is hidden when there is nothing to send, so a tap on it then does nothing.
        if (View.INVISIBLE != mRightText.getVisibility()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);

            String text = mEt.getText().toString();
            ArrayList<String> imgs = new ArrayList<String>();
            if (null != mCacheImgs) {
                imgs.addAll(mCacheImgs);
            }
            if (null != mImgs) {
                imgs.addAll(mImgs);
            }
            // A second guard against an empty post, matching the rule in updateRightText.
            if (TextUtils.isEmpty(text) && imgs.size() == 0) {
                return;
            }

            ShareMessage sm = new ShareMessage();
            sm.setContent(text);
            // Type is "0" when the grid holds only the add cell, i.e. a text-only post, and "1"
            // when any image is present.
            sm.setType(mAdapter.getCount() - 1 == 0 ? "0" : "1");
            sm.setUid(DataApplication.self.getId());
            sm.setUname(DataApplication.self.getName());
            if (null != imgs) {
                String imgPath = "";
                // Joins the paths with "|", e.g. ["a.jpg", "b.jpg"] becomes "a.jpg|b.jpg"; with no
                // images the string stays empty.
                for (String path : imgs) {
                    if ("".equals(imgPath)) {
                        imgPath = path;
                    } else {
                        imgPath += ("|" + path);
                    }
                }
                sm.setImgpath(imgPath);
            }

            Intent i = new Intent();
            i.setClass(getApplicationContext(), FriendTribeHomeActivity.class);
            i.putExtra("s", sm);
            // If the home activity is already in the task, these flags close the screens above it
            // and deliver this intent through onNewIntent instead of creating a new instance.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
    }

    private View.OnClickListener mOnClikLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.custom_title_bar_normal_left_container:
                    finish();
                    break;
                case R.id.custom_title_bar_normal_right_container:
                    send();
                    break;
                default:
                    break;
            }
        }
    };

    private class MyAdapter extends BaseAdapter {

        /**
         * Caches images in memory and on disk, shows one placeholder while loading and another on
         * failure, applies EXIF orientation, and sets the bitmap with no transition.
         */
        private DisplayImageOptions mImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.btn_pic_s_sel)
                .showImageOnFail(R.drawable.sys2)
                .considerExifParams(true)
                .displayer(new BitmapDisplayer() {

                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware,
                            LoadedFrom loadedFrom) {
                        imageAware.setImageBitmap(bitmap);
                    }
                })
                .build();

        @Override
        public int getCount() {
            // One cell per cached and per picked image, plus the trailing add cell, so the count
            // is never below 1.
            return (null == mCacheImgs ? 0 : mCacheImgs.size())
                    + (null != mImgs ? mImgs.size() : 0) + 1;
        }

        @Override
        public Object getItem(int position) {
            int bs = mCacheImgs == null ? 0 : mCacheImgs.size();
            // Uses the same mapping as the detail viewer: with 2 cached and 3 picked, position 3
            // gives mImgs[1], and the add cell's position gives null.
            return mCacheImgs != null && bs > position ? mCacheImgs.get(position)
                    : (mImgs != null && mImgs.size() + bs > position) ? mImgs
                            .get(position - bs) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img;
            // Reuses the recycled cell when the grid offers one.
            if (null == convertView) {
                img = new SquareImageView(FdTbSendImgActivity.this);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                img = (ImageView) convertView;
            }
            if (position == getCount() - 1) {
                // A recycled cell may still have a pending load from an earlier photo; cancelling
                // it keeps that load from overwriting the add icon.
                ImageLoader.getInstance().cancelDisplayTask(img);
                img.setImageResource(R.drawable.add_img);
            } else {
                Object data = getItem(position);
                if (data instanceof Bitmap) {
                    img.setImageBitmap((Bitmap) data);
                } else {
                    ImageLoader
                            .getInstance()
                            .displayImage("file://" + getItem(position), img,
                                    mImageOption);
                }
            }
            return img;
        }
    }

    private void addImg() {
        Intent i = new Intent();
        i.putExtra("f", getString(R.string.label_fd_tribe));
        i.putExtra("b", true);
        i.putExtra("r", getString(R.string.chat_send));
        // Passes the current ids under "d", the same key the result's ids are read back from.
        i.putExtra("d", mImgIds);
        i.putExtra(
                "m",
                9 - (null == mCacheImgs ? 0 : mCacheImgs.size()));
        i.setClass(getApplicationContext(), ShowPhotoActivity.class);
        startActivityForResult(i, REQ_CODE_ADD_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_ADD_IMG:
                if (null != data) {
                    // Both picked lists are replaced by the picker's result, not appended to.
                    mImgs = data
                            .getStringArrayListExtra("z");
                    mImgIds = data
                            .getStringArrayListExtra("d");
                    mAdapter.notifyDataSetChanged();
                    updateRightText();
                }
                break;
            case REQ_CODE_VIEW_IMG_DETAIL:
                if (null != data) {
                    ArrayList<Integer> ss = data.getIntegerArrayListExtra(FdTbSelectedImgsDetailActivity.DATA_RES);
                    // The list is null when the viewer finished without any toggle.
                    if(null != ss){
                        // Positions cover the cached images first, then the picked ones
                        int bs = 0;
                        if(null != mCacheImgs){
                            bs = mCacheImgs.size();
                            // Removes from the highest index down so that earlier removals do not
                            // shift positions still to be checked.
                            for(int i = bs - 1; i >= 0; i --){
                                if(ss.contains(i)){
                                    mCacheImgs.remove(i);
                                }
                            }
                        }
                        if(null != mImgs){
                            // Positions from bs upward belong to mImgs, offset by bs; e.g. with bs
                            // 2, a returned 3 removes mImgs[1] and mImgIds[1].
                            for(int i = mImgs.size() + bs - 1; i >= bs; i --){
                                if(ss.contains(i)){
                                    mImgs.remove(i - bs);
                                    mImgIds.remove(i - bs);
                                }
                            }
                        }
                    }
                    // Refreshes the grid and the confirm state even when nothing was removed.
                    mAdapter.notifyDataSetChanged();
                    updateRightText();
                }
                break;
        }

    }

}
