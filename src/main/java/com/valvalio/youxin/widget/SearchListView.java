/*
 * Builds a full-screen search overlay from a layout, attaches it to the activity's first content
 * child in show and removes it in hide. Every text change asks the listener's onCondition for
 * matches and hands them to the MemListAdapter. The result panel shows only when there is at least
 * one match. Tapping a row passes that row's UserInfo to onItemClick. The clear button empties the
 * text. Cancel, a tap on the background or the back key call hide, which resets text, keyboard and
 * visibility and then calls onClose. setAdapter must be called before the text first changes.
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
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;

/**
 * 通讯录的搜索浮层:每输入一次向监听者要结果,点中的联系人以UserInfo交给监听者
 */
public class SearchListView {

	private View mView;
	private Activity mActivity;
	private EditText mSearchText;
	private View mResultBg;
	private View mRelustLayout;
	private ListView mRelustListView;
	private MemListView.MemListAdapter mSearchAdapter;
	private OnEventListener mOnELis;
	private View mClearBtn;

	public SearchListView(Activity activity) {

		mActivity = activity;
		// Inflated with no parent, so its layout params come from the addView call in show.
		mView = LayoutInflater.from(activity).inflate(R.layout.custom_search_list, null);
		mSearchText = (EditText) mView.findViewById(R.id.search_text);
		mRelustLayout = mView.findViewById(R.id.search_result_layout);
		mResultBg = mView.findViewById(R.id.search_result_bg);
		// mLis is a field initializer, and those run before the constructor body, so it is already
		// set here.
		mResultBg.setOnClickListener(mLis);
		mRelustListView = (ListView) mView.findViewById(R.id.result_list_view);
		CommonUtil.makeTransparent(mRelustListView);
		mClearBtn = mView.findViewById(R.id.clear_btn);
		mClearBtn.setOnClickListener(mLis);
		mView.findViewById(R.id.cancel).setOnClickListener(mLis);

		mRelustListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the position in the result list, which matches the adapter's current
				// data list.
				if (mSearchAdapter != null) {
					UserInfo user = (UserInfo) mSearchAdapter.getItem(arg2);
					if (mOnELis != null && user != null) {
						mOnELis.onItemClick(user);
					}
				}
			}
		});

		addSearchFilter();
	}

	private View.OnClickListener mLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clear_btn:
				// Setting empty text runs the watcher, which hides the clear button and refreshes
				// the results for the empty query.
				mSearchText.setText("");
				break;
			case R.id.cancel:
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

	public void show() {

		AlphaAnimation sAnimation = new AlphaAnimation(0, 1);
		// The background fades from fully transparent to opaque over 500 ms, with deceleration.
		sAnimation.setDuration(500);
		sAnimation.setInterpolator(mActivity,
				android.R.anim.decelerate_interpolator);
		mResultBg.startAnimation(sAnimation);
		mResultBg.setVisibility(View.VISIBLE);
		// show and hide must alternate, because mView can have only one parent and addView throws
		// if it is already attached.
		getRootView().addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mSearchText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hide() {

		// Clearing the text first runs the watcher, which empties the results before the overlay
		// is removed.
		mSearchText.setText("");
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		mSearchText.clearFocus();
		// Stops an unfinished fade-in so that GONE takes effect at once.
		mResultBg.clearAnimation();
		mResultBg.setVisibility(View.GONE);
		mRelustLayout.setVisibility(View.GONE);
		getRootView().removeView(mView);

		// onClose comes last, after the overlay is already detached.
		if (mOnELis != null) {
			mOnELis.onClose();
		}
	}

	private void addSearchFilter() {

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
				// INVISIBLE rather than GONE keeps the button's space, so the text field does not
				// shift.
				mClearBtn.setVisibility(com.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				ArrayList<UserInfo> result = null;
				if (mOnELis != null) {
					result = mOnELis.onCondition(com);
				}
				// A null result, either from a missing listener or from onCondition, is passed to
				// setDataList as is.
				mSearchAdapter.setDataList(result);
				if (result != null && result.size() > 0) {
					mRelustLayout.setVisibility(View.VISIBLE);
				} else {
					mRelustLayout.setVisibility(View.GONE);
				}
			}
		});

		mSearchText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed on both down and up, so the activity does not also
				// handle it. hide runs only on up, once per press.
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
	 * android.R.id.content的第一个子view
	 */
	private ViewGroup getRootView() {
		// Expects android.R.id.content to have a first child that is a ViewGroup. show and hide
		// must both resolve this same view to attach and detach the overlay.
		return (ViewGroup) ((ViewGroup) mActivity
				.findViewById(android.R.id.content)).getChildAt(0);
	}

	public interface OnEventListener {

		public void onClose();

		public ArrayList<UserInfo> onCondition(String con);

		public void onItemClick(UserInfo item);
	}
}
