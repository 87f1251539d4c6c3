/*
 * Shows a full-size search overlay over the activity's layout. Typing into the field asks the
 * OnEventListener for matching MessageInfo items through onCondition() and hands them to the
 * adapter, with the result area shown only when something matched. show() attaches the inflated
 * view and brings up the keyboard; hide(), reached through cancel, a tap on the background or the
 * back key, clears the text, detaches the view and calls onClose(). setAdapter() must be called
 * before any text change or setData(), since both use the adapter without a null check.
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

import com.valvalio.custom.adapter.ChatBaseAdapter;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryListView {

	private View mView;
	private Activity mActivity;
	private EditText mSearchText;
	private View mResultBg;
	private View mRelustLayout;
	private ListView mRelustListView;
	private Button mCancelBtn;
	private ChatBaseAdapter mSearchAdapter;
	private OnEventListener mOnELis;
	private View mClearBtn;

	public SearchHistoryListView(Activity activity) {

		mActivity = activity;
		LayoutInflater mInflater = LayoutInflater.from(activity);

		mView = mInflater.inflate(R.layout.custom_search_list, null);
		mSearchText = (EditText) mView.findViewById(R.id.search_text);

		mRelustLayout = mView.findViewById(R.id.search_result_layout);
		mResultBg = mView.findViewById(R.id.search_result_bg);
		mResultBg.setOnClickListener(mLis);

		mRelustListView = (ListView) mView.findViewById(R.id.result_list_view);

		CommonUtil.makeTransparent(mRelustListView);

		mClearBtn = mView.findViewById(R.id.clear_btn);
		mClearBtn.setOnClickListener(mLis);
		mCancelBtn = (Button) mView.findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(mLis);

		mRelustListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (mSearchAdapter == null) {
					return;
				}

			}
		});

		addSearchFilter();

	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor registers it.
	 */
	private View.OnClickListener mLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Clearing the text fires afterTextChanged, which queries again with an empty string.
			case R.id.clear_btn:
				mSearchText.setText("");
				break;
			case R.id.cancel:
				hide();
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

	public void setAdapter(ChatBaseAdapter adapter) {
		mSearchAdapter = adapter;
		mRelustListView.setAdapter(mSearchAdapter);
	}

	/**
	 * Call only while hidden: adding mView when it already has a parent throws
	 * IllegalStateException.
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
		// toggleSoftInput toggles, so if the keyboard is already up this call hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public void hide() {

		// Setting empty text runs the text watcher, so onCondition("") is called and the adapter
		// is handed its result while hiding.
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

	@SuppressWarnings("rawtypes")
	public void setData(List mSearchData) {
		// Needs setAdapter() first; unlike the text watcher, this path also calls
		// notifyDataSetChanged().
		mSearchAdapter.addItems(-1, mSearchData);
		mSearchAdapter.notifyDataSetChanged();
		if (mSearchData != null && mSearchData.size() > 0) {
			mRelustLayout.setVisibility(View.VISIBLE);
		} else {
			mRelustLayout.setVisibility(View.GONE);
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
				if (com != null && com.length() > 0) {
					mClearBtn.setVisibility(View.VISIBLE);
				} else {
					mClearBtn.setVisibility(View.INVISIBLE);
				}
				// Without a listener the result stays null, so the adapter receives null and the
				// result area is hidden.
				ArrayList<MessageInfo> result = null;
				if (mOnELis != null) {

					result = mOnELis.onCondition(com);
				}
				mSearchAdapter.addItems(-1, result);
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

				// Consumes both the down and the up event of the back key, and hides only on the
				// up event, so hide() and onClose() run once per press.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

					if (event.getAction() == KeyEvent.ACTION_UP) {
						hide();
					}
					return true;
				}

				// Other keys return false so the EditText handles them normally.
				return false;
			}
		});

	}

	/**
	 * The first child of android.R.id.content is the activity's own layout root; it must be a
	 * ViewGroup for the cast and for addView().
	 */
	private ViewGroup getRootView() {
		return (ViewGroup) ((ViewGroup) mActivity
				.findViewById(android.R.id.content)).getChildAt(0);
	}

	public interface OnEventListener {

		public void onClose();

		public ArrayList<MessageInfo> onCondition(String content);

		public void onItemClick(MessageInfo item);
	}
}
