/*
 * Shows a search overlay for looking up users. Typing only toggles the clear button, and the query
 * goes to OnEventListener.onClickSearch() when the search button is pressed. The caller answers
 * with setData(), which fills the MemListAdapter and shows the result area only for a non-empty
 * list; tapping a row passes its UserInfo to onItemClick(). show() attaches the inflated view to
 * the activity's content_view and raises the keyboard, while hide(), reached through a background
 * tap or the back key, clears and detaches it and calls onClose().
 */
package com.valvalio.youxin.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;

public class SearchListForNetSearchView {

	private View mView;
	private Activity mActivity;
	private EditText mSearchText;
	private View mResultBg;
	private View mRelustLayout;
	private ListView mRelustListView;
	private MemListView.MemListAdapter mSearchAdapter;
	private OnEventListener mOnELis;
	private View mClearBtn;
	private Button mSearchBtn;

	public SearchListForNetSearchView(Activity activity) {

		mActivity = activity;
		LayoutInflater mInflater = LayoutInflater.from(activity);

		mView = mInflater.inflate(R.layout.custom_net_search_list, null);

		mSearchText = (EditText) mView.findViewById(R.id.search_text);

		mRelustLayout = mView.findViewById(R.id.search_result_layout);

		mResultBg = mView.findViewById(R.id.search_result_bg);
		mResultBg.setOnClickListener(mLis);

		mRelustListView = (ListView) mView.findViewById(R.id.result_list_view);

		CommonUtil.makeTransparent(mRelustListView);

		mClearBtn = mView.findViewById(R.id.clear_btn);
		mClearBtn.setOnClickListener(mLis);

		mSearchBtn = (Button) mView.findViewById(R.id.search_btn);

		mRelustListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (mSearchAdapter != null) {
					// The row position is used directly as the adapter index, and the item must be
					// a UserInfo or the cast throws ClassCastException.
					UserInfo user = (UserInfo) mSearchAdapter.getItem(arg2);
					if (mOnELis != null && user != null) {
						mOnELis.onItemClick(user);
					}
				}

			}
		});

		addSearchFilter();

	}

	/**
	 * Initialized before the constructor body runs, so it is non-null when registered there; only
	 * the clear button and the background are registered with it.
	 */
	private View.OnClickListener mLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.clear_btn:
				mSearchText.setText("");
				break;
			case R.id.search_result_bg:
				hide();
				break;
			default:
				break;
			}

		}
	};

	public void setEventListener(OnEventListener lis) {
		mOnELis = lis;
	}

	public void setAdapter(MemListView.MemListAdapter adapter) {
		mSearchAdapter = adapter;
		mRelustListView.setAdapter(mSearchAdapter);
	}

	/**
	 * Call only while hidden: adding mView when it already has a parent throws
	 * IllegalStateException, and toggleSoftInput also hides the keyboard if it is already showing.
	 */
	public void show() {

		AlphaAnimation sAnimation = new AlphaAnimation(0, 1);
		sAnimation.setDuration(500);
		sAnimation.setInterpolator(mActivity,
				android.R.anim.decelerate_interpolator);
		mResultBg.startAnimation(sAnimation);
		mResultBg.setVisibility(View.VISIBLE);
		ViewGroup vg = getRootView();

		vg.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mSearchText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public void hide() {

		// Clearing the text runs the watcher, which only hides the clear button; no search is
		// triggered.
		mSearchText.setText("");
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		mSearchText.clearFocus();
		mResultBg.clearAnimation();
		mResultBg.setVisibility(View.GONE);
		mRelustLayout.setVisibility(View.GONE);
		ViewGroup vg = getRootView();
		vg.removeView(mView);

		if (mOnELis != null) {
			mOnELis.onClose();
		}

	}

	/**
	 * Lets the caller block or allow further onClickSearch() calls from the button.
	 */
	public void enAbleSearchBtn(boolean flag) {
		mSearchBtn.setEnabled(flag);
	}
	public void setData(ArrayList<UserInfo> mSearchData) {
		// Requires setAdapter() first; the list, possibly null, goes straight to setDataList().
		mSearchAdapter.setDataList(mSearchData);
		if (mSearchData != null && mSearchData.size() > 0) {
			mRelustLayout.setVisibility(View.VISIBLE);
		} else {
			mRelustLayout.setVisibility(View.GONE);
		}
	}

	private void addSearchFilter() {
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mOnELis != null) {
					// Sends the field's current text, which may be empty; no trimming or length
					// check happens here.
					mOnELis.onClickSearch(mSearchText.getText().toString());
				}

			}
		});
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
			public void afterTextChanged(Editable s) {

				String com = s.toString();
				if (com != null && com.length() > 0) {
					mClearBtn.setVisibility(View.VISIBLE);
				} else {
					mClearBtn.setVisibility(View.INVISIBLE);
				}

			}
		});

		mSearchText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Consumes both the down and the up event of the back key, and hides only on the
				// up event, so hide() and onClose() run once per press.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

					if (event.getAction() == KeyEvent.ACTION_UP) {
						hide();
					}
					return true;
				}

				return false;
			}
		});

	}

	/**
	 * Unlike SearchHistoryListView, the overlay is added to the view with id content_view, which
	 * must exist in the activity's layout and be a ViewGroup.
	 */
	private ViewGroup getRootView() {
		return (ViewGroup) mActivity
				.findViewById(R.id.content_view);
	}

	public interface OnEventListener {

		public void onClose();

		public void onItemClick(UserInfo item);
		
		public void onClickSearch(String name);
	}
}
