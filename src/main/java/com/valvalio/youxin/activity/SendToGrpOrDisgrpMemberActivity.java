/*
 * Hosts a stack of member-picking content views inside one FrameLayout. It starts with a
 * group-or-discussion picker built from the intent's extras, and lets a network person search
 * slide in over the title area. Each new content view is pushed at index 0 of mContents. Pushing
 * hides the container's current last child and removing a view shows the last child again. Search
 * results toggle users in the selection kept by AddDisOrGpMemLogic, which onDestroy resets after
 * cancelling any query objects still held. onActivityResult passes the child's result code up and,
 * for two specific codes, clears RedEnvelopeGpOrOrgLogic and finishes.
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
import com.valvalio.youxin.ui.SendToGpOrDisContentView;
import com.valvalio.youxin.widget.SearchListForNetSearchView;

import java.util.ArrayList;
import java.util.List;

public class SendToGrpOrDisgrpMemberActivity  extends RtxBaseActivity implements View.OnClickListener {
	/**
	 * 从哪里过来的(必须)
	 */
	public static final String FROM_PAGE = "f";

	/**
	 * 是否来自讨论组，true：是，false：不是
	 */
	public static final String FLAG_IS_FROM_DISC = "i";
	public static final String DATA_REQ_GROUP = "g";


	
	//是否正在显示搜索界面
	private boolean mIsShowSearch;
	/**
	 * Shown unchanged as the title bar text by init.
	 */
	private String mFromPage;
	private Button mConfirmBtn;
	/**
	 * Stack of content views with the newest at index 0; created lazily by the two add methods.
	 */
	private List<AbsAddMemContentView> mContents;
	private FrameLayout mContainer;
	private AddGpOrDisMemListAdapter mSearchAdapter;
	private SearchListForNetSearchView mSearchListView;
	private View mResultListView;
	private View mLoadBar;
	private View mScrollView;
	/**
	 * 是否来自讨论组，true：是，false：不是
	 */
	private boolean misDisgrp = false;
	/**
	 * mTitlePx is the distance the search animation scrolls, from CommonUtil.dip2px(50). mStep is
	 * a fifth of it, so a slide takes five or six steps, e.g. 150 px gives 30 px steps.
	 */
	private int mTitlePx;
	private int mStep;
	
	/**
	 * Search query object; replaced when a new search starts while it is still requesting, and
	 * cancelled on close or destroy.
	 */
	private QueryPersonLogic mQueryPersonLogic;
	private QueryDiscMemLogic mQueryDiscMemLogic;
	private QueryGroupMemLogic mQueryGroupMemLogic;
	private String mContent;
	private String mfileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendto_grp);
		Intent intent = getIntent();
		// Extras are read before init() because the title uses mFromPage and addGpOrDisContent
		// forwards mContent and mfileName.
		mFromPage = intent.getStringExtra(FROM_PAGE);
		misDisgrp = intent.getBooleanExtra(FLAG_IS_FROM_DISC,false);
		mContent = intent.getStringExtra("content");
		mfileName = intent.getStringExtra("filename");
		init();
	}
	private void init(){
		mContainer = (FrameLayout)findViewById(R.id.content_view);
		RelativeLayout seach_layout=(RelativeLayout) this.findViewById(R.id.seach_layout);
		seach_layout.setVisibility(View.GONE);
		View lft = findViewById(R.id.custom_title_bar_normal_left_container);
		lft.setVisibility(View.VISIBLE);
		lft.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.custom_title_bar_normal_left_text);
		tv.setText(R.string.label_back);
		tv = (TextView)findViewById(R.id.custom_title_bar_normal_center_text);
		tv.setText(mFromPage);
		View ogzb = (RelativeLayout)findViewById(R.id.add_mem_from_ogz);
		View fdb = (RelativeLayout)findViewById(R.id.add_mem_from_friend);
		View gpd = (RelativeLayout)findViewById(R.id.add_mem_from_gp);
		View disd = (RelativeLayout)findViewById(R.id.add_mem_from_dis);
		View recd = (RelativeLayout)findViewById(R.id.add_mem_from_rec);
		// All five source rows are hidden, so the screen opens directly on the group/discussion
		// picker that init pushes at its end.
		recd.setVisibility(View.GONE);
		disd.setVisibility(View.GONE);
		fdb.setVisibility(View.GONE);
		ogzb.setVisibility(View.GONE);
		gpd.setVisibility(View.GONE);
			
		tv = (TextView)findViewById(R.id.search_text);
		tv.setOnClickListener(this);
		mScrollView = findViewById(R.id.sc);
		mTitlePx = CommonUtil.dip2px(this, 50);
		// The search list is built in code, not found in the layout; initSearchLis wires its
		// adapter and events.
		mSearchListView = new SearchListForNetSearchView(this);
		
		mStep = mTitlePx / 5;
		mResultListView = findViewById(R.id.result_layout);
		mResultListView.setVisibility(View.GONE);
		
		mConfirmBtn = (Button)findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);
		

		// initSearchLis needs mSearchListView already built. addGpOrDisContent calls
		// getChildAt(count - 1), so mContainer must already hold at least one child from the
		// layout.
		initSearchLis();
		addGpOrDisContent(misDisgrp);
	}
	@Override
	public void onClick(View v) {
		// Confirm only shows the loading bar, search_text starts the slide-up, and the title's
		// left container finishes the activity directly.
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
		{
			super.onBackPressed();
		}

	}

	/**
	 * Pops the newest view at index 0, lets it tear itself down from mContainer, and resumes the
	 * one beneath. It then re-shows the container's last child, undoing the GONE set when that
	 * view was pushed. Does nothing on a null or empty stack.
	 */
	private void removeLastContentView() {
		if (mContents != null && mContents.size() != 0) {
			AbsAddMemContentView view = mContents.remove(0);
			view.onDestroy(this, mContainer);
			if (mContents.size() > 0) {
				AbsAddMemContentView nextView = mContents.get(0);
				nextView.onResume();
			}
			mContainer.getChildAt(mContainer.getChildCount() -1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加机构目录选人界面
	 */
	private void addOgzContent() {
		// Passes 0 to RedEnvelopeGpOrOrgLogic.clear, whereas addGpOrDisContent passes 1, before
		// the new view is created.
		RedEnvelopeGpOrOrgLogic.clear(0);
		if (mContents == null)
			mContents = new ArrayList<AbsAddMemContentView>();
		AbsAddMemContentView view = new RedEnvelopeOgzContentView();
		Bundle bundle = new Bundle();
		bundle.putString(FROM_PAGE,getString(R.string.dialog_title_add_gpm));
		// The current top child is hidden before onCreate runs, so a view that the new content
		// appends to mContainer stays visible.
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(View.GONE);
		view.onCreate(bundle, this, mContainer, mOnContentClickLis);
		mContents.add(0, view);
	}

	/**
	 * 添加群组或讨论组
	 *
	 * @param isFromDis
	 *            ture:从讨论组来，false：从群组来
	 */
	private void addGpOrDisContent(boolean isFromDis) {
		RedEnvelopeGpOrOrgLogic.clear(1);
		if (mContents == null)
			mContents = new ArrayList<AbsAddMemContentView>();
		AbsAddMemContentView view = new SendToGpOrDisContentView();
		Bundle bundle = new Bundle();
		// Forwards the content and file name under the same keys the activity received them with,
		// plus the group/discussion flag.
		bundle.putString(FROM_PAGE,getString(R.string.label_back));
		bundle.putBoolean(FLAG_IS_FROM_DISC,isFromDis);
		bundle.putString("content",mContent);
		bundle.putString("filename",mfileName);
		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(View.GONE);
		view.onCreate(bundle, this, mContainer, mOnContentClickLis);
		mContents.add(0, view);
	}


	/**
	 * 内容点击界面
	 */
	private AbsAddMemContentView.OnContentClickListener mOnContentClickLis = new AbsAddMemContentView.OnContentClickListener() {

		// The content view's top-left bar behaves like the system back key, which finishes the
		// activity through onBackPressed.
		@Override
		public void onLeftTopBarClick() {
			onBackPressed();
		}
		@Override
		public void onUpdateSelected() {
			updateResult();
		}
		@Override
		public void onClickGpOrDis(Group g) {
		}
	};

	private void initSearchLis() {
		//设置搜索监听相关
		mSearchAdapter = new AddGpOrDisMemListAdapter(this);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setEventListener(new SearchListForNetSearchView.OnEventListener() {
			@Override
			public void onItemClick(UserInfo u) {
				// Tapping a result toggles that user in the AddDisOrGpMemLogic selection, then
				// redraws the adapter so the rows reflect the change.
				if(AddDisOrGpMemLogic.isContain(u)) {
					AddDisOrGpMemLogic.remove(u);
				} else {
					AddDisOrGpMemLogic.addUser(u);
				}
				mSearchAdapter.notifyDataSetChanged();
				updateResult();
			}

			@Override
			public void onClose() {
				// A query still in flight is cancelled and dropped, so the next search builds a
				// fresh one. The search button is re-enabled because onClickSearch disables it.
				if (mQueryPersonLogic != null &&
						mQueryPersonLogic.isRequesting()) {
					mQueryPersonLogic.cancel();
					mQueryPersonLogic = null;
				}
				mSearchListView.enAbleSearchBtn(true);
				updateResult();
				hideSearch();
			}
			
			@Override
			public void onClickSearch(String con) {
				// Null or empty text only shows a toast. Otherwise the button stays disabled until
				// the query callback re-enables it.
				if (con == null || con.equals("")) {
					FloatToast.showShort(R.string.toast_please_input_search_kecode);
				} else {
					mSearchListView.enAbleSearchBtn(false);
					
					queryPerson(con);
				}
			}
		});
	}
	/**
	 * Reuses an idle query object but cancels and replaces a busy one, so at most one query is
	 * tracked through mQueryPersonLogic.
	 */
	private void queryPerson(String keyword) {
		if (mQueryPersonLogic == null) {
			mQueryPersonLogic = new QueryPersonLogic();
		}
		if (mQueryPersonLogic.isRequesting()) {
			mQueryPersonLogic.cancel();
			mQueryPersonLogic = new QueryPersonLogic();
		}
		
		mQueryPersonLogic.query(application, 
				DataApplication.self.getId(), keyword, new AbsCallback() {
					
					@SuppressWarnings("unchecked")
					@Override
					protected void onResult(int id, Object data) {
						// Results apply only when the callback id is 1 and search is still
						// showing. Any other outcome empties the list, and every outcome
						// re-enables the button.
						if (1 == id && mIsShowSearch) {
							mSearchListView.setData((ArrayList<UserInfo>) data);
						} else {
							mSearchListView.setData(new ArrayList<UserInfo>());
						}
						mSearchListView.enAbleSearchBtn(true);
					}
		}, 1, -1);
	}
	/**
	 * Runs every 40 ms on the scroll view's queue, scrolling down by mStep clamped to mTitlePx. It
	 * shows the search list once the offset equals mTitlePx, e.g. 0, 30, 60, 90, 120, 150 shows on
	 * the sixth run. It stops if search is hidden midway.
	 */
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
					mScrollView.postDelayed(mUp, 40);
				}
			}
		}
	};
	/**
	 * Reverse of mUp: steps the offset back toward 0, clamped at 0. It stops at 0 or as soon as
	 * search is shown again, so toggling mid-slide reverses the direction.
	 */
	private Runnable mDown = new Runnable() {
		
		@Override
		public void run() {
			int cy = mScrollView.getScrollY();
			if (cy == 0 || mIsShowSearch) {
				return;
			} else {
				int t = cy - mStep;
				if (t < 0) {
					t = 0;
				}
				mScrollView.scrollTo(0, t);
				mScrollView.postDelayed(mDown, 40);
			}
		}
	};
	private void showSearch() {
		if (!mIsShowSearch) {
			// The flag is set before posting so mUp sees it on its first run; repeated calls while
			// showing are ignored.
			mIsShowSearch = true;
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

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the newest content view so it can refresh after returning from another screen.
		updateResult();
		if (mContents != null && mContents.size() >0) {
			AbsAddMemContentView view = mContents.get(0);
			view.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any query objects still held and resets the shared AddDisOrGpMemLogic state once
		// this screen goes away.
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
		// The loading bar is looked up once and cached; its progress bar is stored as the bar's
		// tag.
		if (mLoadBar == null) {
			mLoadBar = findViewById(R.id.loading_bar);
		}
		mLoadBar.setVisibility(View.VISIBLE);
		ProgressBar pb = (ProgressBar) mLoadBar.findViewById(R.id.process);
		pb.setClickable(false);
		mLoadBar.setTag(pb);
	}
	
	private void dismissWaitting() {
		// Does nothing if showWaitting never ran.
		if (mLoadBar != null) {

			mLoadBar.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child's result code is passed to this activity's caller before branching, even for
		// codes that do not finish. 1001 and 1002 both reset RedEnvelopeGpOrOrgLogic and close
		// this screen.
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

		default:
			break;
		}
	}



}
