/*
 * Builds the contacts screen: a ViewPager with organizational, friend, group and discussion pages,
 * four tab buttons kept in step with it, and a search header. A tab click sets the page, and each
 * page change marks the matching tab and calls onResume. onResume resumes the visible page and, on
 * its first call only, forces all four pages to reload from the network. Tapping the search text
 * slides mScrollView up in timed steps and then shows a SearchListView. The list's close event
 * slides the header back down.
 */
package com.valvalio.scroll.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.custom.adapter.ContactsTabAdapter;
import com.valvalio.custom.adapter.CustomMemListAdapter;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.scroll.layout.ScrollContent;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.AddActivity;
import com.valvalio.youxin.activity.RtxChatActivity;
import com.valvalio.youxin.logic.FilterFriendByConLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.widget.SearchListView;

import java.util.ArrayList;

/**
 * 通讯录界面
 */
public class Contacts extends ScrollContent implements View.OnClickListener {

	/* 当前的acitivity */
	private Activity activity;
	/**
	 * Holds the pages in ViewPager order: organizational 0, friend 1, group 2, discussion 3.
	 * onClick, onPageSelected and onResume all depend on these indexes.
	 */
	private ContactsTabAdapter mAdapter;

	/* 各个content */
	private GroupContent group;
	private DiscussionContent discussion;
	private OrganizationalContent organizational;
	private UIFriendContent friend;

	/* ViewPager */
	private ViewPager mViewPager;
	/* 切换 */
	protected Button layout_tab_friend;
	protected Button layout_tab_group;
	protected Button layout_tab_discussion;
	protected Button layout_tab_organizational;

	/* 标题 */
	private TextView title;
	private View mRightBtn;

	/* 是否已经更新 */
	private boolean mIsFirstUpdateContent = true;
	/* 搜索框高度 */
	private int mTitlePx;
	/* 滚动步长 */
	private int mStep;
	/**
	 * View whose vertical scroll offset is animated between 0 and mTitlePx to slide the search
	 * header in and out.
	 */
	private View mScrollView;
	/* 搜索框 */
	private TextView mSearchText;
	/* 搜索显示列表 */
	private SearchListView mSearchListView;
	/**
	 * Target direction of the search animation. mUp and mDown check it on every tick, so flipping
	 * it stops a running animation partway.
	 */
	private boolean mIsShowSearch;
	/* 模糊搜索逻辑类 */
	private FilterFriendByConLogic mFilterLogic;

	public Contacts(Activity activity, int resourceID) {
		super(activity, resourceID);
		this.activity = activity;
		mViewPager = (android.support.v4.view.ViewPager) findViewById(R.id.scrolllayout);

		layout_tab_friend = (Button) findViewById(R.id.tab_friend);
		layout_tab_group = (Button) findViewById(R.id.tab_group);
		layout_tab_discussion = (Button) findViewById(R.id.tab_discussion);
		layout_tab_organizational = (Button) findViewById(R.id.tab_organizational);
		layout_tab_friend.setOnClickListener(this);
		layout_tab_group.setOnClickListener(this);
		layout_tab_discussion.setOnClickListener(this);
		layout_tab_organizational.setOnClickListener(this);

		// mStep is a fifth of the 50dp header height, so the slide takes five 40 ms steps. With
		// mTitlePx at 100 px, mStep is 20 and the offsets run 20, 40, 60, 80, 100.
		mTitlePx = CommonUtil.dip2px(activity, 50);
		mStep = mTitlePx / 5;
		mScrollView = findViewById(R.id.scroller_layout);
		mSearchText = (TextView) findViewById(R.id.search_text);
		mSearchText.setOnClickListener(this);

		// The search list must exist before initSearchLis attaches its adapter and listener.
		// createContent runs last because onResume reads mAdapter and the four pages it creates.
		mSearchListView = new SearchListView(activity);
		initSearchLis();

		initContacts();
		createContent();
	}

	public DiscussionContent getDiscussion() {
		return discussion;
	}

	public GroupContent getGroup() {
		return group;
	}

	public OrganizationalContent getOrganizational() {
		return organizational;
	}

	public UIFriendContent getFriend() {
		return friend;
	}

	/**
	 * Title初始化
	 */
	private void initContacts() {
		title = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		title.setText(R.string.mainactivity_tab_contact);
		mRightBtn = findViewById(R.id.custom_title_bar_normal_right_container);
		mRightBtn.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.custom_title_bar_normal_right_icon))
				.setImageResource(R.drawable.add);
		((ImageView) findViewById(R.id.custom_title_bar_normal_left_icon))
				.setImageResource(R.drawable.search);
		mRightBtn.setOnClickListener(this);
	}

	/**
	 * 设置离线
	 * 
	 * @param b
	 *            是否离线
	 */
	public void setOffLine(boolean b) {
		View v = findViewById(R.id.custom_title_bar_normal_center_text_extra);
		v.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * 视图初始化
	 */
	private void createContent() {
		mAdapter = new ContactsTabAdapter();

		friend = new UIFriendContent(activity, R.layout.a_friend_content);
		group = new GroupContent(activity, R.layout.pull_refresh_layout);
		discussion = new DiscussionContent(activity,
				R.layout.pull_refresh_layout);
		organizational = new OrganizationalContent(activity,
				R.layout.dept_list_content);

		// The adding order fixes the page indexes: organizational is page 0 and friend is page 1,
		// which setCurrentItem(1) opens first.
		mAdapter.addView(organizational);
		mAdapter.addView(friend);
		mAdapter.addView(group);
		mAdapter.addView(discussion);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(1);
		mViewPager.setOffscreenPageLimit(1);

		// The listener is set after setCurrentItem(1), so it does not run for the starting page.
		// For that reason the friend tab is marked selected by hand at the end of this method.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int state) {
				switch (state) {
				case 0:
					layout_tab_organizational.setSelected(true);
					layout_tab_friend.setSelected(false);
					layout_tab_group.setSelected(false);
					layout_tab_discussion.setSelected(false);
					break;
				case 1:
					layout_tab_organizational.setSelected(false);
					layout_tab_friend.setSelected(true);
					layout_tab_group.setSelected(false);
					layout_tab_discussion.setSelected(false);
					break;
				case 2:
					layout_tab_organizational.setSelected(false);
					layout_tab_friend.setSelected(false);
					layout_tab_group.setSelected(true);
					layout_tab_discussion.setSelected(false);
					break;
				case 3:
					layout_tab_organizational.setSelected(false);
					layout_tab_friend.setSelected(false);
					layout_tab_group.setSelected(false);
					layout_tab_discussion.setSelected(true);
					break;
				default:
					break;
				}
				// Runs on every page change, so the newly shown page gets its own onResume through
				// Contacts.onResume.
				onResume();// 切换页面后刷新当前页
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		layout_tab_friend.setSelected(true);
	}

	/**
	 * 更新群组信息(创建/解散/退出)
	 */
	public void refreshGroupContent() {
		if (this.group != null) {
			this.group.forceUpdateFromNet();
		}
	}

	/**
	 * 更新讨论信息
	 */
	public void refreshDiscContent() {
		if (this.discussion != null) {
			this.discussion.forceUpdateFromNet();
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == layout_tab_organizational) {
			this.mViewPager.setCurrentItem(0);
		} else if (arg0 == layout_tab_friend) {
			this.mViewPager.setCurrentItem(1);
		} else if (arg0 == layout_tab_group) {
			this.mViewPager.setCurrentItem(2);
		} else if (arg0 == layout_tab_discussion) {
			this.mViewPager.setCurrentItem(3);
		} else if (arg0 == mRightBtn) {
			// The title bar's right button opens AddActivity with the flagActivity extra set to
			// addFriend.
			Intent intent = new Intent(activity, AddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flagActivity", "addFriend");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (arg0 == mSearchText) {
			showSearch();
		}
	}

	private void showSearch() {
		// Guarded so that repeated taps, while the header is shown or still sliding in, do not
		// post a second animation chain.
		if (!mIsShowSearch) {
			mIsShowSearch = true;
			mScrollView.post(mUp);
		}
	}

	private Runnable mUp = new Runnable() {
		@Override
		public void run() {
			// Each tick reads the current offset, raises it by mStep clamped to mTitlePx, and
			// reposts itself after 40 ms. The clamp makes the offset land exactly on mTitlePx,
			// which is the only value that shows the search list and ends the chain.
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
	private Runnable mDown = new Runnable() {
		@Override
		public void run() {
			int cy = mScrollView.getScrollY();
			// Steps the offset back toward 0 the same way. It stops at 0, or as soon as showSearch
			// sets mIsShowSearch again.
			if (cy != 0) {
				if (!mIsShowSearch) {
					int t = cy - mStep;
					if (t < 0) {
						t = 0;
					}
					mScrollView.scrollTo(0, t);
					mScrollView.postDelayed(mDown, 40);
				}
			}
		}
	};

	private void hideSearch() {
		// Called from the search list's onClose, and it only starts sliding back if the header was
		// shown.
		if (mIsShowSearch) {
			mIsShowSearch = false;
			mScrollView.post(mDown);
		}
	}

	private void initSearchLis() {
		mSearchListView.setAdapter(new CustomMemListAdapter(activity));
		mSearchListView.setEventListener(new SearchListView.OnEventListener() {

			@Override
			public void onItemClick(UserInfo u) {
				Intent intent = new Intent(activity.getApplicationContext(),
						RtxChatActivity.class);
				intent.putExtra("from",
						activity.getString(R.string.lxr));
				intent.putExtra("Bean", u);
				// Opens a chat for the picked user, with the lxr string as its from extra, then
				// hides the search list.
				startActivityForResult(intent, 0);
				mSearchListView.hide();
			}

			@Override
			public ArrayList<UserInfo> onCondition(String con) {
				if (mFilterLogic == null) {
					mFilterLogic = new FilterFriendByConLogic(activity);
				}
				// Single quotes are stripped from the typed condition before it reaches
				// getSearchUser. The filter logic itself is created on the first search and reused
				// afterwards.
				String s = con.replaceAll("'", "");
				return mFilterLogic.getSearchUser(s);
			}

			@Override
			public void onClose() {
				Contacts.this.hideSearch();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		ScrollContent s = mAdapter.getView(mViewPager.getCurrentItem());
		if (s != null) {
			s.onResume();
		}
		// Only the first resume forces a network reload of all four pages. Later resumes,
		// including those from page switches, only resume the page now on screen.
		if (mIsFirstUpdateContent) {
			mIsFirstUpdateContent = false;
			group.forceUpdateFromNet();
			discussion.forceUpdateFromNet();
			friend.forceUpdateFromNet();
			organizational.forceUpdateFromNet();
		}
	}
}
