/*
 * Builds the contact-picking screen for a new phone meeting. A background task reads up to ten
 * device contacts that have a phone number and hands them to a TelMeetingContactsView placed in
 * the frame container. Picks are kept through static TelMeetingCreateLogic calls, and this screen
 * mirrors them in a horizontal result strip. Confirming checks the user's own numbers, swaps in a
 * status view, asks TelMeetingCreateLogic to create the meeting and updates that view from the
 * callback.
 */
package com.valvalio.youxin.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvalio.custom.adapter.TelMeetingContactsShowAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.ResultCode;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.TelMeetingCreateLogic;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.ui.AbsAddMemContentView;
import com.valvalio.youxin.ui.GifImageView;
import com.valvalio.youxin.ui.HorizontalListView;
import com.valvalio.youxin.ui.TelMeetingContactsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建电话会议联系人界面
 */
public class TelMeetingContactsActivity extends RtxBaseActivity implements
		View.OnClickListener {
	public static final String FROM_PAGE = "f";
	public static final String DATA_REQ_GROUP = "g";
	private FrameLayout mContainer;
	private String mFromPage;

	/**
	 * Content views stacked in the container, newest at index 0; only that one receives resume and
	 * unselect calls.
	 */
	private List<AbsAddMemContentView> mContents;
	private HorizontalListView mResultListView;
	private TelMeetingContactsShowAdapter mResultAdapter;
	private View mResultView;
	private Button mConfirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_meeting_contacts);
		mFromPage = getIntent().getStringExtra(FROM_PAGE);
		init();
	}

	private void init() {
		mContainer = (FrameLayout) findViewById(R.id.content_view);
		View title_left = findViewById(R.id.custom_title_bar_normal_left_container);
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);
		TextView back_label = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		back_label.setText(mFromPage);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text))
				.setText(R.string.label_meeting_create);

		(new ContactsAsyncTask()).execute(0);

		// The contact task was started above, but its onPostExecute is queued on the main thread
		// and cannot run until onCreate returns, so these fields are set before any selection
		// callback uses them.
		mResultListView = (HorizontalListView) findViewById(R.id.result_list);
		mResultView = findViewById(R.id.result_layout);
		// Starts with no data; updateResult fills it from TelMeetingCreateLogic.getAddingList().
		mResultAdapter = new TelMeetingContactsShowAdapter(this, null);
		mResultListView.setAdapter(mResultAdapter);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);

		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a chip in the strip deselects that user: it is removed from the shared
				// selection by id, the strip is redrawn, and the front content view is told so its
				// own checked state matches.
				UserInfo u = mResultAdapter.getItem(position);
				if (u != null) {
					TelMeetingCreateLogic.remove(u.getId());
					updateResult();
					if (mContents != null && mContents.size() > 0) {
						AbsAddMemContentView content = mContents.get(0);
						content.onUnSelectedItem(u);
					}
				}
			}
		});
	}

	/**
	 * Creates the status view on the first call and caches it as mContainer's tag; later calls
	 * only toggle visibility. With btnShow true the message text and requery button show and the
	 * requery layout is hidden; with false it is the reverse, giving the waiting state.
	 */
	private void showNoResult(boolean btnShow) {
		mResultView.setVisibility(View.GONE);
		View no_resultview = (View) mContainer.getTag();
		if (no_resultview == null) {
			no_resultview = LayoutInflater.from(this).inflate(
					R.layout.tel_meeting_create_result_layout, null);
			View title_left = no_resultview
					.findViewById(R.id.custom_title_bar_normal_left_container);
			title_left.setVisibility(View.VISIBLE);
			title_left.setOnClickListener(this);
			TextView back_label = (TextView) no_resultview
					.findViewById(R.id.custom_title_bar_normal_left_text);
			back_label.setText(mFromPage);
			TextView titlt_label = (TextView) no_resultview
					.findViewById(R.id.custom_title_bar_normal_center_text);
			titlt_label.setText(R.string.label_meeting_create);
			View create_members_text = no_resultview
					.findViewById(R.id.create_members_text);
			// The member summary is built only when the view is first inflated. With five picks
			// named A to E, num is capped at 3, the loop yields "A、B、C、", the trailing separator
			// is cut, and the text becomes 正在与A、B、C等5人; with two picks it is 正在与A、B2人 with no 等.
			List<UserInfo> list = TelMeetingCreateLogic.getAddingList();
			if (list != null) {
				int num = list.size();
				String count = "";
				if (list.size() > 3) {
					num = 3;
				}
				for (int i = 0; i < num; i++) {
					UserInfo u = list.get(i);
					count += u.getName() + "、";
				}
				if (count.length() > 0) {
					count = count.substring(0, count.length() - 1);
				}
				if (list.size() > 3) {
					((TextView) create_members_text).setText("正在与" + count + "等"
							+ list.size() + "人");
				} else {
					((TextView) create_members_text).setText("正在与" + count
							+ list.size() + "人");
				}
			}
			View no_result_text = no_resultview
					.findViewById(R.id.no_result_text);
			View requeryLayuout = no_resultview
					.findViewById(R.id.search_result_requery_layout);
			// Registering a listener makes the layout clickable, so taps on it are consumed here
			// and do not fall through.
			requeryLayuout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			Button no_result_requery = (Button) no_resultview
					.findViewById(R.id.no_result_requery);
			no_result_requery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLoadingFormNet();
				}
			});
			GifImageView mLoadingGif = (GifImageView) no_resultview
					.findViewById(R.id.search_result_loading2);
			mLoadingGif.setImageResource(true, R.drawable.loading_gif);
			View[] views = new View[] { no_result_text, requeryLayuout,
					no_result_requery, mLoadingGif };
			// Fixed order read by index here and in the confirm callback: message text, requery
			// layout, requery button, loading GIF.
			no_resultview.setTag(views);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Hides whatever is currently on top of the container before adding the status view
			// over it at full size.
			mContainer.getChildAt(mContainer.getChildCount() - 1)
					.setVisibility(View.GONE);
			mContainer.addView(no_resultview, p);
			mContainer.setTag(no_resultview);
		}
		View[] v = (View[]) no_resultview.getTag();
		v[0].setVisibility(btnShow ? View.VISIBLE : View.INVISIBLE);
		v[1].setVisibility(btnShow ? View.INVISIBLE : View.VISIBLE);
		v[2].setVisibility(btnShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows the waiting state, then sends the request; both the confirm button and the requery
	 * button come here, so a retry follows the same path.
	 */
	private void showLoadingFormNet() {
		showNoResult(false);
		confirm();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_bar_normal_left_container:
			finish();
			break;
		case R.id.confirm:
			showLoadingFormNet();
			break;
		}
	}

	private void confirm() {
		// The landline is checked before the mobile; either one null or empty shows an error toast
		// and puts the status view in its retry state without sending a request.
		String telPhone = DataApplication.getInstance().self.getTelphone();
		if (telPhone == null || "".equals(telPhone)) {
			FloatToast.showShort(R.string.label_meeting_telphone_error);
			showNoResult(true);
			return;
		}
		String mobile = DataApplication.getInstance().self.getMobile();
		if (mobile == null || "".equals(mobile)) {
			FloatToast.showShort(R.string.label_meeting_mobile_error);
			showNoResult(true);
			return;
		}
		AbsCallback callBack = new AbsCallback() {

			@Override
			protected void onResult(int id, Object ret) {
				// Success needs result id 1 and a RET of "1100"; then all four status views are
				// hidden. Any other outcome returns to the retry state. The status view is read
				// from the container tag, which showLoadingFormNet has set before confirm runs.
				if (1 == id
						&& "1100".equals(((ResultCode) ret).getRET())) {
					FloatToast.showLong("创建电话会议成功，请等待回拨");
					View no_resultview = (View) mContainer.getTag();

					View[] v = (View[]) no_resultview.getTag();
					v[0].setVisibility(View.INVISIBLE);
					v[1].setVisibility(View.INVISIBLE);
					v[2].setVisibility(View.INVISIBLE);
					v[3].setVisibility(View.INVISIBLE);
				} else {
					showNoResult(true);
				}
			}
		};
		TelMeetingCreateLogic.confirm(mobile, telPhone, callBack);
	}

	/** 加载通讯录联系人 **/
	private class ContactsAsyncTask extends
			AsyncTask<Integer, Void, ArrayList<UserInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<UserInfo> doInBackground(Integer... params) {
			// Any exception is printed and whatever was collected so far is returned, so the
			// picker may show fewer contacts or none.
			ArrayList<UserInfo> list = new ArrayList<UserInfo>();
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			Cursor cur = null;
			try {
				// The limit and offset ride on the sort order, so at most ten contacts are read in
				// ascending _id order; those without a number are skipped, so fewer than ten may
				// result.
				cur = getContentResolver().query(uri, null, null, null,
						"_id ASC limit 10 offset 0");
				if (cur.moveToFirst()) {
					int idColumn = cur
							.getColumnIndex(ContactsContract.Contacts._ID);
					int displayNameColumn = cur
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					// 循环获得联系人（最多10个）
					do {
						// 获得contact_id
						String contact_id = cur.getString(idColumn);

						// 获得name
						String disPlayName = cur.getString(displayNameColumn);
						int hasPhone = cur
								.getInt(cur
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						/*
						 * HAS_PHONE_NUMBER 为contacts表中的字段，标示是否有电话号码，没有电话号码时为0
						 */
						if (hasPhone > 0) {
							// 查询该联系人的电话号码
							Cursor phones = null;
							try {
								phones = getContentResolver()
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												"contact_id = " + contact_id,
												null, null);

								// 只取第一个电话号码
								if (phones.moveToFirst()) {
									String phoneNumber = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									// 添加联系人
									UserInfo user = new UserInfo();
									user.setName(disPlayName);
									// The contact row id doubles as the user id, which the strip
									// later passes to TelMeetingCreateLogic.remove.
									user.setId(contact_id);
									// The pattern strips all whitespace, e.g. "138 0000 1111"
									// becomes "13800001111".
									user.setMobile(phoneNumber.replaceAll(
											"\\s*", ""));
									user.setSortKey(CommonUtil
											.toSpell(disPlayName));
									list.add(user);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Each per-contact cursor is closed here, so a failure on one
								// contact is printed and the outer loop moves on to the next row.
								if (phones != null) {
									phones.close();
								}
							}

						}

					} while (cur.moveToNext());
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			// Runs on the main thread, so building views here is allowed.
			addMemListContent(result);
		}
	}

	/**
	 * Bridges events from the content view: its top-left back goes through onBackPressed, and
	 * selection changes refresh the result strip.
	 */
	private AbsAddMemContentView.OnContentClickListener mOnContentClickLis = new AbsAddMemContentView.OnContentClickListener() {

		@Override
		public void onLeftTopBarClick() {
			onBackPressed();
		}

		@Override
		public void onClickGpOrDis(Group g) {

		}

		@Override
		public void onUpdateSelected() {
			updateResult();
		}
	};

	/**
	 * Each call hides the current top child and adds a new content view at index 0, making it the
	 * one later resume and unselect calls reach. The bundle passes the back label under "f", the
	 * contacts under "d" and the title under "t".
	 */
	private void addMemListContent(ArrayList<UserInfo> list) {
		if (mContents == null) {
			mContents = new ArrayList<AbsAddMemContentView>();
		}
		TelMeetingContactsView contentView = new TelMeetingContactsView();

		Bundle bundleRoot = new Bundle();
		bundleRoot.putString("f", getString(R.string.label_back));
		bundleRoot.putSerializable("d", list);
		bundleRoot.putString("t", getString(R.string.label_meeting_create));

		mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(
				View.GONE);
		contentView.onCreate(bundleRoot, this, mContainer, mOnContentClickLis);
		mContents.add(0, contentView);

	}

	private void updateResult() {
		// The strip is hidden while nothing is selected; the adapter always gets the current list.
		int visibility = TelMeetingCreateLogic.isEmptyForAdding() ? View.GONE
				: View.VISIBLE;
		mResultView.setVisibility(visibility);
		mResultAdapter.update(TelMeetingCreateLogic.getAddingList());
	}

	@Override
	public void onResume() {
		super.onResume();
		updateResult();
		// Forwards the resume only to the front content view, after the strip is refreshed from
		// the shared selection.
		if (mContents != null && mContents.size() > 0) {
			AbsAddMemContentView v = mContents.get(0);
			v.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// TelMeetingCreateLogic is used through static calls, so its state is not tied to this
		// activity; it is reset here when the screen is destroyed.
		TelMeetingCreateLogic.reset();
	}
}
