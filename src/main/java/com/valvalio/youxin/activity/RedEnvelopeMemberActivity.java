/*
 * Lets the user pick red-envelope recipients from an organization or group picker, stacked as
 * views inside a frame container, with the friend, discussion and dynamic-group sources hidden.
 * Picker views live in mContents with the front one at index 0: pushing one hides the container's
 * current last child, and back lets the front view handle it or pops it and shows the previous
 * one. When a picker reports a chosen group, RedEnvelopeGpOrOrgLogic validates and confirms it,
 * and the outcome opens a detail or failure screen. A search panel slides the title bar up in
 * timed steps and then shows a network person search, whose taps toggle users in
 * AddDisOrGpMemLogic.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.AddGpOrDisMemListAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.RedEnvelopeDetailArr;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.AddDisOrGpMemLogic;
import com.valvalio.youxin.logic.QueryDiscMemLogic;
import com.valvalio.youxin.logic.QueryGroupMemLogic;
import com.valvalio.youxin.logic.QueryPersonLogic;
import com.valvalio.youxin.logic.RedEnvelopeGpOrOrgLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.ui.AbsAddMemContentView;
import com.valvalio.youxin.ui.RedEnvelopeOgzContentView;
import com.valvalio.youxin.ui.RedEnvelopenGpOrDisContentView;
import com.valvalio.youxin.widget.SearchListForNetSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择红包接收成员界面
 */
public class RedEnvelopeMemberActivity extends RtxBaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key; its string value becomes the centre title text.
	 */
	public static final String FROM_PAGE = "f";
	public static final String DATA_REQ_GROUP = "g";

	private QueryGroupMemLogic mQueryGroupMemLogic;
	private QueryDiscMemLogic mQueryDiscMemLogic;

	/**
	 * Stack of picker views with the front one at index 0; null until the first picker is opened.
	 */
	private List<AbsAddMemContentView> mContents;

	private FrameLayout mContainer;
	private View mScrollView;
	private View mResultListView;
	private Button mConfirmBtn;
	/**
	 * True while search is requested; the scroll Runnables check it on every step, so changing it
	 * stops an animation that is running the other way.
	 */
	private boolean mIsShowSearch;
	private SearchListForNetSearchView mSearchListView;
	private QueryPersonLogic mQueryPersonLogic;
	private AddGpOrDisMemListAdapter mSearchAdapter;

	private String mFromPage;
	/**
	 * Scroll distance in pixels that hides the title bar, 50dp converted for the screen density.
	 */
	private int mTitlePx;
	/**
	 * One animation step, a fifth of mTitlePx, so a full slide takes five 40 ms steps.
	 */
	private int mStep;
	private View mLoadBar;

	/**
	 * Receives events from whichever picker view is in front.
	 */
	private AbsAddMemContentView.OnContentClickListener mOnContentClickLis = new AbsAddMemContentView.OnContentClickListener() {
		public void onLeftTopBarClick() {
			onBackPressed();
		}

		public void onClickGpOrDis(Group g) {
			// A non-null message means the selection cannot be sent, and no request is made.
			String toast = RedEnvelopeGpOrOrgLogic.validate();
			if (toast != null) {
				FloatToast.showShort(toast);
			} else {
				showWaitting();
				AbsCallback callBack = new AbsCallback() {
						@Override
						protected void onResult(int id, Object data) {
							dismissWaitting();
							// Only id 1 with non-null data counts as success: the detail page then
							// gets the event id and recipient list. Any other result, including
							// null data, opens the failure page instead; both paths close this
							// screen.
							if (1 == id && data != null) {
								finish();
								RedEnvelopeDetailArr detail = (RedEnvelopeDetailArr) data;
								Intent t = new Intent(getApplicationContext(), RedEnvelopeOfCreateDetailNoneActivity.class);
								t.putExtra("f", getString(R.string.lable_rd_ch_friend));
								t.putExtra("info", detail.getEVENT_ID());
								t.putParcelableArrayListExtra("arr", (ArrayList) detail.getLST());
								startActivityForResult(t, 0);
							} else {
								finish();
								// 失败
								Intent i = new Intent(RedEnvelopeMemberActivity.this,RedEnvelopeFailActivity.class);
								startActivityForResult(i, 0);
							}
						}
					};
				// The callback above hides the waiting indicator before handling the outcome.
				RedEnvelopeGpOrOrgLogic.confirm(callBack);
			}
		}

		public void onUpdateSelected() {
			updateResult();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_dis_meber);
		mFromPage = getIntent().getStringExtra(FROM_PAGE);
		init();
	}

	private void init() {

		// Holds the base layout plus every pushed picker view; its last child is the one currently
		// shown.
		mContainer = (FrameLayout) findViewById(R.id.content_view);

		RelativeLayout seach_layout = (RelativeLayout) findViewById(R.id.seach_layout);
		seach_layout.setVisibility(View.GONE);

		// title bar
		View lft = findViewById(R.id.custom_title_bar_normal_left_container);
		lft.setVisibility(View.VISIBLE);
		lft.setOnClickListener(this);
		TextView lt = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		lt.setText(R.string.label_back);
		TextView tt = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		tt.setText(mFromPage);

		// 组织
		View ogzb = (RelativeLayout) findViewById(R.id.add_mem_from_ogz);
		// 好友
		View fdb = (RelativeLayout) findViewById(R.id.add_mem_from_friend);
		// 组
		View gpd = (RelativeLayout) findViewById(R.id.add_mem_from_gp);
		// 群
		View disd = (RelativeLayout) findViewById(R.id.add_mem_from_dis);
		// 动态组
		View recd = (RelativeLayout) findViewById(R.id.add_mem_from_rec);

		// 屏蔽动态组和群
		recd.setVisibility(View.GONE);
		disd.setVisibility(View.GONE);
		// 屏蔽好友来源
		fdb.setVisibility(View.GONE);
		// 只有组织和组可点击
		ogzb.setOnClickListener(this);
		gpd.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.search_text);
		tv.setOnClickListener(this);

		mScrollView = findViewById(R.id.sc);
		// For example, at density 2.0 this gives 100 px, and mStep becomes 20.
		mTitlePx = CommonUtil.dip2px(this, 50f);
		mSearchListView = new SearchListForNetSearchView(this);

		mStep = mTitlePx / 5;
		mResultListView = findViewById(R.id.result_layout);
		mResultListView.setVisibility(View.GONE);

		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);

		initSearchLis();
	}

	@Override
	public void onClick(View v) {
		// Only the organization and group sources, search, confirm and the back container are
		// wired to this listener.
		switch (v.getId()) {
		case R.id.confirm:
			showWaitting();
			break;
		case R.id.add_mem_from_ogz:
			addOgzContent();
			break;
		case R.id.add_mem_from_gp:
			addGpOrDisContent(false);
			break;
		case R.id.search_text:
			showSearch();
			break;
		case R.id.custom_title_bar_normal_left_container:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The front picker gets the back press first; only if it returns false is it popped. With
		// no pickers open, the activity handles back normally.
		if (mContents != null && mContents.size() > 0) {
			if (!mContents.get(0).onBackPress()) {
				removeLastContentView();
			}
		} else {
			super.onBackPressed();
		}
	}

	/** 移除顶部视图 */
	private void removeLastContentView() {
		if (mContents == null || mContents.size() == 0) {
			return;
		}
		// The front view is removed and destroyed, and the next one, if any, is resumed. Then the
		// container's last child is shown again, undoing the hiding done when that view was
		// pushed.
		AbsAddMemContentView v = mContents.remove(0);
		v.onDestroy(this, mContainer);

		if (mContents.size() > 0) {
			v = mContents.get(0);
			v.onResume();
		}
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(View.VISIBLE);
	}

	private void addOgzContent() {
		// Resets RedEnvelopeGpOrOrgLogic with argument 0 before the organization picker opens; the
		// group path passes 1 instead.
		RedEnvelopeGpOrOrgLogic.clear(0);
		if (mContents == null) {
			mContents = new ArrayList<AbsAddMemContentView>();
		}
		RedEnvelopeOgzContentView v = new RedEnvelopeOgzContentView();
		Bundle b = new Bundle();
		b.putString("f", getString(R.string.dialog_title_add_gpm));
		// The current last child is hidden before the new view's onCreate receives the container,
		// so only the new view stays visible.
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(View.GONE);
		v.onCreate(b, this, mContainer, mOnContentClickLis);
		// Inserted at index 0 so it becomes the front view for back handling and onResume.
		mContents.add(0, v);
	}

	private void addGpOrDisContent(boolean isFromDis) {
		RedEnvelopeGpOrOrgLogic.clear(1);
		if (mContents == null) {
			mContents = new ArrayList<AbsAddMemContentView>();
		}
		RedEnvelopenGpOrDisContentView v = new RedEnvelopenGpOrDisContentView();
		Bundle b = new Bundle();
		b.putString("f", getString(R.string.dialog_title_add_gpm));
		// The "i" flag is always false here, because onClick passes false.
		b.putBoolean("i", isFromDis);
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(View.GONE);
		v.onCreate(b, this, mContainer, mOnContentClickLis);
		mContents.add(0, v);
	}

	private void initSearchLis() {
		mSearchAdapter = new AddGpOrDisMemListAdapter(this);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setEventListener(new SearchListForNetSearchView.OnEventListener() {

				@Override
				public void onItemClick(UserInfo u) {
					// A tap toggles the user: removed if already chosen, added otherwise.
					if (AddDisOrGpMemLogic.isContain(u)) {
						AddDisOrGpMemLogic.remove(u);
					} else {
						AddDisOrGpMemLogic.addUser(u);
					}
					mSearchAdapter.notifyDataSetChanged();
					updateResult();
				}

				@Override
				public void onClose() {

					// Closing search cancels a running query and drops it, so the next search
					// starts a fresh one.
					if (mQueryPersonLogic != null && mQueryPersonLogic.isRequesting()) {
						mQueryPersonLogic.cancel();
						mQueryPersonLogic = null;
					}
					mSearchListView.enAbleSearchBtn(true);
					updateResult();
					hideSearch();
				}

				@Override
				public void onClickSearch(String con) {
					// A null or empty keyword only shows a toast; no request is sent.
					if (con == null || con.equals("")) {
						FloatToast.showShort(R.string.toast_please_input_search_kecode);
					} else {
						// The search button stays disabled until the query callback enables it
						// again.
						mSearchListView.enAbleSearchBtn(false);
						queryPerson(con);
					}
				}
			});
	}

	private void queryPerson(String c) {
		if (mQueryPersonLogic == null) {
			mQueryPersonLogic = new QueryPersonLogic();
		}
		// A request that is still running is cancelled and replaced by a new instance rather than
		// reused.
		if (mQueryPersonLogic.isRequesting()) {
			mQueryPersonLogic.cancel();
			mQueryPersonLogic = new QueryPersonLogic();
		}

		mQueryPersonLogic.query(application, DataApplication.self.getId(),
				c, new AbsCallback() {

					@Override
					protected void onResult(int id, Object data) {
						// Results are shown only for id 1 while search is still open; otherwise
						// the list is emptied.
						if (1 == id && mIsShowSearch) {
							mSearchListView.setData((ArrayList<UserInfo>) data);
						} else {
							mSearchListView.setData(new ArrayList<UserInfo>());
						}
						mSearchListView.enAbleSearchBtn(true);
					}
				}, 1, -1);
	}

	private void showSearch() {
		if (!mIsShowSearch) {
			mIsShowSearch = true;
			// Posting runs mUp on the UI thread, and mUp then reposts itself until it finishes.
			mScrollView.post(mUp);
		}
	}

	private void hideSearch() {
		if (mIsShowSearch) {
			mIsShowSearch = false;
			mScrollView.post(mDown);
		}
	}

	private void updateResult() {
	}

	/** 逐步上滚标题栏，到位后显示搜索列表 */
	private Runnable mUp = new Runnable() {
		@Override
		public void run() {
			int cy = mScrollView.getScrollY();
			if (mIsShowSearch) {
				if (cy == mTitlePx) {
					mSearchListView.show();
				} else {
					int t = cy + mStep;
					if (t > mTitlePx) {
						t = mTitlePx;
					}
					mScrollView.scrollTo(0, t);
					mScrollView.postDelayed(mUp, 40l);
				}
			}
		}
	};
	/** 逐步下滚恢复标题栏 */
	private Runnable mDown = new Runnable() {
		@Override
		public void run() {
			int cy = mScrollView.getScrollY();
			// Stops at scrollY 0, or as soon as search is requested again.
			if (cy != 0 && !mIsShowSearch) {
				int t = cy - mStep;
				if (t < 0) {
					t = 0;
				}
				mScrollView.scrollTo(0, t);
				mScrollView.postDelayed(mDown, 40l);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		updateResult();
		// The front picker is resumed together with the activity.
		if (mContents != null && mContents.size() > 0) {
			AbsAddMemContentView v = mContents.get(0);
			v.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending member and person queries are cancelled. The shared AddDisOrGpMemLogic selection
		// is reset, so a later screen starts empty.
		if (mQueryDiscMemLogic != null) {
			mQueryDiscMemLogic.cancel();
			mQueryDiscMemLogic = null;
		}
		if (mQueryGroupMemLogic != null) {
			mQueryGroupMemLogic.cancel();
			mQueryGroupMemLogic = null;
		}
		if (mQueryPersonLogic != null) {
			mQueryPersonLogic.cancel();
			mQueryPersonLogic = null;
		}
		AddDisOrGpMemLogic.reset();
	}

	private void showWaitting() {
		// The loading bar is looked up once and cached.
		if (mLoadBar == null) {
			mLoadBar = findViewById(R.id.loading_bar);
		}
		mLoadBar.setVisibility(View.VISIBLE);
		ProgressBar pb = (ProgressBar) mLoadBar.findViewById(R.id.process);
		pb.setClickable(false);
		mLoadBar.setTag(pb);
	}

	private void dismissWaitting() {
		if (mLoadBar != null) {
			mLoadBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child's result code is passed on to this screen's caller. Codes 1001 and 1002 both
		// reset RedEnvelopeGpOrOrgLogic and close this screen.
		setResult(resultCode);
		switch (resultCode) {
		case 1001:
			RedEnvelopeGpOrOrgLogic.reset();
			finish();
			break;
		case 1002:
			RedEnvelopeGpOrOrgLogic.reset();
			finish();
			break;
		}

	}
}
