/*
 * Wraps an inflated layout holding a contacts ListView with a paging footer, a letter strip that
 * jumps to sections, and a search box whose text filters entries into a separate result list. The
 * constructor wires all views. The caller must then supply both adapters through setListAdapter
 * and setSearchListAdapter before the list is filled or search text is typed. updateList sorts
 * users, reduces each sort key to one letter and rebuilds the AlphabetIndexer that the letter
 * strip uses, while the footer button pages more contacts from the system contacts provider
 * through loadMoreDate and getContactsByPage. Opening and closing search slides the scroller by
 * the title height in timed steps, which the mUp and mDown runnables share through mSteps.
 */
package com.valvalio.youxin.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.ContactsFilterByNumberLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.ui.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人界面中的一个小组件，用于显示联系人列表和一条搜索框，通过给搜索框键入内容，来过滤当前列表中的子项。
 * 
 */
public class ContactsListView {
	/**
	 * Column order matters: sort_key sits at index 4, which is the column updateList hands to
	 * AlphabetIndexer.
	 */
	private static final String[] COLUMN_NAME = new String[] { "uin",
			"name", "mood", "headid", "sort_key" };
	private Context mContext;
	private View mView;

	/**
	 * Section order for the indexer: index 0 is '#', 1 is 'A', and so on up to 26 for 'Z'.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ListView contactsListView;
	private AlphabetIndexer indexer;
	private MyLetterListView mLetterListView;
	private ContactsListAdapter mAdapter;
	private View mScrollView;
	private EditText mSearchText;
	private ContactsListAdapter mSearchAdapter;
	private View mRelustLayout; // 搜索结果布局
	private ListView mRelustListView; // 搜索结果列表
	private View mClearBtn; // 搜索清空按钮
	private Button mCancelBtn; // 搜索列表取消按钮，用于隐藏搜索结果布局
	private TextView mClickText; // 搜索框，搜索框的实现是一上一下两个控件叠加，点击后，上面点击区的搜索框消失，下面显示一个EditText进行搜索
	private boolean mIsShowSearch; // 搜索列表是否显示
	/**
	 * Pixel offsets for the search slide, built by fillSteps and taken from the end by mUp and
	 * mDown, one per 40 ms tick.
	 */
	private List<Integer> mSteps;
	/**
	 * Title bar height in pixels (50 dp), the total distance the search slide moves the scroller.
	 */
	private int mTitlePx;
	private View mResultBg;
	/**
	 * Created lazily on the first search text change from whatever mAdapter is at that moment, and
	 * not rebuilt afterwards.
	 */
	private ContactsFilterByNumberLogic mFilterLogic;
	/**
	 * Merged list returned by the adapter after the latest page load.
	 */
	private ArrayList<UserInfo> mList;

	/**
	 * Counted once in the constructor and not refreshed afterwards; loadMoreDate stops paging when
	 * its offset reaches it.
	 */
	private int maxDateNum; // 联系人总数
	private int mReadOffset = 10; // rows of the contacts table already read (TelMeetingContactsActivity reads the first 10)
	private View footerView;
	private Button bt;
	private ProgressBar pg;
	private Handler handler;
	LinearLayout loadingLayout;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public ContactsListView(Context context) {
		mContext = context;
		// Needs mContext already assigned, since it queries the contacts provider, and it runs on
		// the calling thread before any view is inflated.
		maxDateNum = getAllCounts();
		mTitlePx = CommonUtil.dip2px(mContext, 50);
		mView = LayoutInflater.from(context).inflate(
				R.layout.custom_mem_list_layout, null);
		footerView = LayoutInflater.from(context)
				.inflate(R.layout.moredata, null);
		contactsListView = (ListView) mView.findViewById(R.id.list_view);
		// The footer is attached before any adapter is set, because older ListView versions accept
		// footers only before setAdapter.
		contactsListView.addFooterView(footerView);
		CommonUtil.makeTransparent(contactsListView);
		// Bound to the looper of the constructing thread, so the delayed page load and its
		// provider queries run on that thread.
		handler = new Handler();
		bt = (Button) footerView.findViewById(R.id.bt_load);
		pg = (ProgressBar) footerView.findViewById(R.id.pg);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The progress bar replaces the button for 600 ms, then the page loads
				// synchronously inside the posted runnable and the button comes back.
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					public void run() {
						loadMoreDate();
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
					}
				}, 600);
			}

		});

		mLetterListView = (MyLetterListView) mView
				.findViewById(R.id.mLetterListView);
		mScrollView = mView.findViewById(R.id.scroller_layout);
		mSearchText = (EditText) mView.findViewById(R.id.search_text);
		mRelustLayout = mView.findViewById(R.id.search_result_layout);
		mResultBg = mView.findViewById(R.id.search_result_bg);
		mResultBg.setOnClickListener(mLis);
		mRelustListView = (ListView) mView.findViewById(R.id.result_list_view);
		CommonUtil.makeTransparent(mRelustListView);
		mClearBtn = mView.findViewById(R.id.clear_btn);
		mCancelBtn = (Button) mView.findViewById(R.id.cancel);
		mClearBtn.setOnClickListener(mLis);
		mClickText = (TextView) mView.findViewById(R.id.search_click_text);
		mClickText.setOnClickListener(mLis);
		mCancelBtn.setOnClickListener(mLis);
		// The EditText starts hidden; mClickText stands in for it until the slide started by
		// showSearch finishes.
		mSearchText.setVisibility(View.GONE);

		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				// Changes made while search is closed are ignored. hideSearch clears the text
				// before resetting mIsShowSearch, so that clearing still passes through here once
				// with an empty string.
				if (mIsShowSearch) {
					String com = e.toString();
					if (com != null && com.length() > 0) {
						mClearBtn.setVisibility(View.VISIBLE);
					} else {
						mClearBtn.setVisibility(View.INVISIBLE);
					}
					// Requires setListAdapter to have been called first; the filter is built from
					// the adapter present now and is not rebuilt if mAdapter is replaced later.
					if (mFilterLogic == null) {
						mFilterLogic = new ContactsFilterByNumberLogic(mAdapter);
					}
					ArrayList<UserInfo> res = mFilterLogic.getSearchUser(com);
					// mSearchAdapter is used without a check, so setSearchListAdapter must come
					// first. The result layout is shown only for a non-empty result; a null or
					// empty result hides it.
					mSearchAdapter.setDataList(res);
					if (res != null && res.size() > 0) {
						mRelustLayout.setVisibility(View.VISIBLE);
						mView.invalidate();
					} else
						mRelustLayout.setVisibility(View.GONE);
				}
			}
		});

		mSearchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean r = false;
				// Consumes the back key only while search is open; once hideSearch has cleared
				// mIsShowSearch, later events of the same key return false and pass on.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsShowSearch) {
					hideSearch();
					r = true;
				}
				return r;
			}
		});

		setAlpabetListener();
	}

	/**
	 * Shared click handler: clear empties the text, and the watcher then hides the clear button;
	 * cancel and a tap on the result background both close search.
	 */
	private View.OnClickListener mLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clear_btn:
				mSearchText.setText("");
				break;
			case R.id.cancel:
			case R.id.search_result_bg:
				hideSearch();
				break;
			case R.id.search_click_text:
				showSearch();
				break;
			}
		}
	};

	private void showSearch() {
		// The guard stops a second tap from restarting the slide; fillSteps reuses mSteps if it
		// still holds steps.
		if (!mIsShowSearch) {
			mIsShowSearch = true;
			fillSteps();
			mRelustLayout.post(mUp);
		}
	}

	private void hideSearch() {
		if (mIsShowSearch) {
			// Order matters: the keyboard is hidden and the text cleared while mIsShowSearch is
			// still true, then the flag drops so mUp stops, and mDown, posted last, scrolls back
			// to 0.
			mCancelBtn.setVisibility(View.GONE);
			InputMethodManager i = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			i.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
			mSearchText.setText("");
			mIsShowSearch = false;
			// Rebuilds steps only if mUp had used all of them; a slide stopped halfway leaves its
			// remaining steps for mDown, and the clamp at 0 still holds.
			fillSteps();
			mResultBg.clearAnimation();
			mResultBg.setVisibility(View.GONE);
			mRelustLayout.setVisibility(View.GONE);
			mRelustLayout.post(mDown);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves the scroller up one step per 40 ms tick, clamped to mTitlePx, and stops as soon as
	 * mIsShowSearch turns false. When the steps run out it fades in the result background over 1
	 * s, swaps mClickText for the focused EditText, shows cancel and toggles the soft keyboard.
	 */
	private Runnable mUp = new Runnable() {
		@Override
		public void run() {
			if (mIsShowSearch) {
				if (mSteps.size() == 0) {
					AlphaAnimation aa = new AlphaAnimation(0, 1);
					aa.setDuration(1000);
					aa.setInterpolator(mContext,
							android.R.anim.decelerate_interpolator);
					mResultBg.startAnimation(aa);
					mResultBg.setVisibility(View.VISIBLE);
					mClickText.setVisibility(View.GONE);
					mSearchText.setVisibility(View.VISIBLE);
					mSearchText.requestFocus();
					mCancelBtn.setVisibility(View.VISIBLE);
					InputMethodManager i = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					i.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					// Steps come off the end, so the remainder moves first and then the odd steps
					// from largest to smallest, which slows the motion as it nears mTitlePx.
					int s = mSteps.remove(mSteps.size() - 1);
					int t = mScrollView.getScrollY() + s;
					if (t > mTitlePx) {
						t = mTitlePx;
					}
					mScrollView.scrollTo(0, t);
					mScrollView.postDelayed(this, 40);
				}
			}
		}
	};

	/**
	 * Reverse slide: subtracts one step per 40 ms tick, clamped at 0. It ends early if search is
	 * reopened, and when it ends it restores mClickText and hides the EditText.
	 */
	private Runnable mDown = new Runnable() {
		@Override
		public void run() {
			if (mSteps.size() == 0 || mIsShowSearch) {
				mClickText.setVisibility(View.VISIBLE);
				mSearchText.setVisibility(View.GONE);
			} else {
				int s = mSteps.remove(mSteps.size() - 1);
				int t = mScrollView.getScrollY() - s;
				if (t < 0) {
					t = 0;
				}
				mScrollView.scrollTo(0, t);
				mScrollView.postDelayed(this, 40);
			}
		}
	};

	/**
	 * 获取列表内容
	 * 
	 * @return
	 */
	public View getView() {
		return mView;
	}

	/**
	 * 设置列表适配器
	 * 
	 * @param adapter
	 */
	public void setListAdapter(ContactsListAdapter adapter) {
		mAdapter = adapter;
		contactsListView.setAdapter(adapter);
	}

	/**
	 * 设置搜索列表适配器
	 * 
	 * @param adapter
	 */
	public void setSearchListAdapter(ContactsListAdapter adapter) {
		mRelustListView.setAdapter(adapter);
		mSearchAdapter = adapter;
	}

	/**
	 * 获取原始列表中的成员项
	 * 
	 * @param position
	 * @return
	 */
	public UserInfo getListItem(int position) {
		return (UserInfo) mAdapter.getItem(position);
	}

	/**
	 * 获取搜索列表中的成员项
	 * 
	 * @param position
	 * @return
	 */
	public UserInfo getSearchListItem(int position) {
		return (UserInfo) mSearchAdapter.getItem(position);
	}

	/**
	 * 更新用户列表
	 * 
	 * @param userInfoList
	 *            用户列表
	 */
	public void updateList(ArrayList<UserInfo> userInfoList) {
		// Sorts by UserInfo's own ordering; AlphabetIndexer searches the cursor assuming rows are
		// ordered by the sort_key column.
		if(userInfoList.size() > 0){
			Collections.sort(userInfoList);
		}
		try {
			MatrixCursor cursor = new MatrixCursor(COLUMN_NAME);
			for (int i = 0; i < userInfoList.size(); i++) {
				UserInfo ui = userInfoList.get(i);
				ui.getSortKey();
				// A null or empty sort key throws in getSortKey, and that contact is filed under
				// "#".
				try {
					// Overwrites the sort key of each user object in the list itself with one
					// letter, e.g. 'zhang' gives 'Z' and '3d' gives '#'. Keys already reduced,
					// like 'A', map to themselves, so the same list can pass through here again.
					String sk = getSortKey(ui.getSortKey());
					ui.setSortKey(sk);
				} catch (Exception e) {
					e.printStackTrace();
					ui.setSortKey("#");
				}
				cursor.addRow(new Object[] { ui.getId(), ui.getName(),
						ui.getMood(), ui.getHeadID(), ui.getSortKey() });
			}
			// A failure while building the cursor leaves the previous indexer in place; the
			// adapter is still updated below.
			indexer = new AlphabetIndexer(cursor, 4, alphabet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.setDataList(userInfoList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置列表子项点击响应
	 * 
	 * @param lis
	 */
	public void setOnListItemClickListener(AdapterView.OnItemClickListener lis) {
		contactsListView.setOnItemClickListener(lis);
	}

	/**
	 * 设置列表子项点击响应
	 * 
	 * @param lis
	 */
	public void setOnSearchListItemClickListener(AdapterView.OnItemClickListener lis) {
		mRelustListView.setOnItemClickListener(lis);
	}

	/**
	 * 设置字母排序切换
	 */
	private void setAlpabetListener() {
		mLetterListView
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(int selectionIndex,
							String sectionLetter, int state) {
						// There is no indexer before the first updateList, so touches do nothing
						// until then. selectionIndex is read as a position in alphabet. Only
						// states -3 and -2 move the list; any other state is ignored.
						if (indexer != null) {
							int position = indexer
									.getPositionForSection(selectionIndex);
							switch (state) {
							case -3:
								contactsListView.setSelection(position);
								break;
							case -2:
								contactsListView.setSelection(position);
								break;
							default:
								break;
							}
						}
					}
				});
	}

	private String getSortKey(String sortKeyString) {
		// Lowercase first letters are uppercased, so 'bo' gives 'B'; any other first character,
		// such as a digit or a Chinese character, gives '#'.
		String key = sortKeyString.substring(0, 1).toUpperCase();// 获取sortKey的首个字符
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

	/**
	 * 计算搜索栏滑动动画的每一步位移，步长依次递增，各步之和等于标题栏高度
	 */
	private void fillSteps() {
		// Rebuilt only when missing or fully used. Odd steps 1, 3, 5 and so on are added while
		// they still fit, then the remainder is appended. With mTitlePx 50 this gives
		// [1,3,5,7,9,11,13], which sums to 49, plus 1.
		if (mSteps == null || mSteps.size() == 0) {
			mSteps = new ArrayList<Integer>();
			int m = 0;
			int t = 1;
			while (m + t <= mTitlePx) {
				m += t;
				mSteps.add(t);
				t += 2;
			}
			mSteps.add(mTitlePx - m);
		}
	}

	/**
	 * Pages by 50 from the number of table rows already read. The page that reaches maxDateNum loads exactly
	 * the remainder and removes the footer. Example: max 120, count 100 gives 20 rows at offset
	 * 100 and no footer. Count 50 with max 100 also takes the last-page branch.
	 */
	private void loadMoreDate() {
		
		// The adapter count alone lags behind the table when contacts without a phone number are
		// skipped, for example 42 kept out of 50 rows read; taking the max resumes reading at row
		// 50.
		int count = Math.max(mAdapter.getCount(), mReadOffset);
		if (count >= maxDateNum) {
			// Nothing is left to read, so the footer goes away without a query.
			contactsListView.removeFooterView(footerView);
		} else {
			if (count + 50 < maxDateNum) {
				mList = mAdapter.addALLDataList(getContactsByPage(50, count));
				updateList(mList);
			} else {
				mList = mAdapter.addALLDataList(getContactsByPage(maxDateNum
						- count, count));
				updateList(mList);
				contactsListView.removeFooterView(footerView);
			}
		}
		
	}

	/**
	 * 从联系人表中分页查询获取指定条数的联系人
	 * 
	 * @param pageSize
	 * @param currentOffset
	 * @return
	 */
	public ArrayList<UserInfo> getContactsByPage(int pageSize,
			int currentOffset) {
		Cursor cur = null;
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		try {
			// Limit and offset ride in the sort-order argument, which relies on the provider
			// appending it as-is to its SQL ORDER BY. Rows are ordered by _ID, so pages follow a
			// stable order.
			cur = mContext.getContentResolver().query(
					uri,
					null,
					null,
					null,
					BaseColumns._ID + " ASC limit " + pageSize + " offset "
							+ currentOffset);
			// Advances by the rows returned, kept or not, so the next page starts after them; the
			// max keeps the offset from moving back if an earlier offset is requested.
			mReadOffset = Math.max(mReadOffset, currentOffset + cur.getCount());
			if (cur.moveToFirst()) {
				int idColumn = cur
						.getColumnIndex(BaseColumns._ID);
				int displayNameColumn = cur
						.getColumnIndex(Phone.DISPLAY_NAME);
				do {
					// Get the field values
					String contactId = cur.getString(idColumn);
					String disPlayName = cur.getString(displayNameColumn);
					int phoneCount = cur
							.getInt(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// Only contacts flagged as having a phone number are kept, and only the first
					// phone row is used.
					if (phoneCount > 0) {
						Cursor phones = null;
						try {
							phones = mContext.getContentResolver().query(
									Phone.CONTENT_URI, null,
									Phone.CONTACT_ID + " = " + contactId,
									null, null);
							if (phones.moveToFirst()) {
								String phoneNumber = phones.getString(phones
										.getColumnIndex(Phone.NUMBER));
								UserInfo user = new UserInfo();
								user.setName(disPlayName);
								user.setId(contactId);
								user.setMobile(phoneNumber.replaceAll("\\s*", "")); // 去掉空格后赋值
								user.setSortKey(CommonUtil.toSpell(disPlayName));
								list.add(user);
							}
						} catch (Exception e) {
							// A failing phone query skips just this contact and the loop carries
							// on; the finally block closes the phone cursor either way.
							e.printStackTrace();
						}finally{
							if(phones != null){
								phones.close();
							}
						}
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			// An error stops the page early and returns the contacts gathered so far, and
			// mReadOffset may already have moved.
			e.printStackTrace();
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return list;
	}

	/**
	 * Counts every row of the contacts table, with or without a phone number, by stepping through
	 * the cursor; this is the bound loadMoreDate pages toward.
	 */
	public int getAllCounts() {
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		int num = 0;
		while (cursor.moveToNext()) {
			num++;
		}
		cursor.close();
		return num;
	}

	/**
	 * 联系人列表适配器
	 * 
	 */
	public abstract static class ContactsListAdapter extends BaseAdapter {
		/**
		 * setDataList replaces the shown list, and updateList and the search watcher pass it
		 * whole. loadMoreDate treats the list returned by addALLDataList as the complete contents
		 * and hands it to updateList.
		 */
		public abstract void setDataList(ArrayList<UserInfo> userInfos);
		public abstract ArrayList<UserInfo> addALLDataList(ArrayList<UserInfo> userInfos);
	}
}
