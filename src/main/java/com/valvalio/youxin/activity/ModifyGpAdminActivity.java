/*
 * Lets the user pick a group member to hand the group over to. The Group arrives as extra "g", and
 * its members are loaded through QueryGroupMemLogic. The current user is filtered out before the
 * members fill both the main and the search list. Tapping a member opens a confirm dialog;
 * confirming returns that UserInfo under extra "d" with result code 1000 and closes the screen.
 * finish cancels a running query and dismisses the dialog.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valvalio.custom.adapter.CustomMemListAdapter;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.GroupDao;
import com.valvalio.youxin.R;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryGroupMemLogic;
import com.valvalio.youxin.widget.DialogTwoButton;
import com.valvalio.youxin.widget.MemListView;

import java.util.ArrayList;

public class ModifyGpAdminActivity extends RtxBaseActivity {
	public final static String DATA_REQ_GROUP = "g";
	public final static String DATA_RES_USER = "d";
	private MemListView mView;
	private CustomMemListAdapter mAdapter;
	private Group mGroup;
	private QueryGroupMemLogic mLogic;
	private DialogTwoButton mConfirmDialog;
	/**
	 * The dialog is built only once, so the user it confirms is kept here and read when it is
	 * confirmed.
	 */
	private UserInfo mSelectedUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroup = (Group) getIntent().getSerializableExtra(DATA_REQ_GROUP);
		mView = new MemListView(this);
		setContentView(mView.getView());
		View ll = findViewById(R.id.custom_title_bar_normal_left_container);
		ll.setVisibility(View.VISIBLE);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.custom_title_bar_normal_left_text))
				.setText(R.string.label_gp_info_title);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text))
				.setText("转让群");
		mAdapter = new CustomMemListAdapter(this);
		mView.setListAdapter(mAdapter);
		mView.setSearchListAdapter(new CustomMemListAdapter(this));
		mView.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select(mView.getListItem(position));
			}
		});
		mView.setOnSearchListItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select(mView.getSearchListItem(position));
			}
		});
		updateList();
	}

	/**
	 * Taps are ignored while the dialog is showing. Each new pick updates the stored user, the
	 * body text and the button labels before showing the dialog again.
	 */
	private void select(final UserInfo u) {
		if (mConfirmDialog == null || !mConfirmDialog.isShowing()) {
			mSelectedUser = u;
			if (mConfirmDialog == null) {
				mConfirmDialog = new DialogTwoButton(this, getString(R.string.label_give_gp), getString(R.string.label_give_gp_content, u.getName())) {
					@Override
					protected void OnRightBtnClick() {
						this.dismiss();
					}

					@Override
					protected void OnLeftBtnClick() {
						// Only the left button returns a result; the right button just dismisses.
						this.dismiss();
						Intent i = new Intent();
						i.putExtra(DATA_RES_USER, mSelectedUser);
						ModifyGpAdminActivity.this.setResult(1000, i);
						ModifyGpAdminActivity.this.finish();
					}
				};
			}
			mConfirmDialog.setContent(this.getString(R.string.label_give_gp_content, u.getName()));
			mConfirmDialog.setBtnsText(R.string.ok, R.string.cancel);
			mConfirmDialog.show();
		}
	}

	private void updateList() {
		// A query still running blocks a new one; the logic object is created lazily and reused.
		if (mLogic == null || !mLogic.isRequesting()) {
			if (mLogic == null) {
				mLogic = new QueryGroupMemLogic();
			}
			mLogic.query(GroupDao.getDBProxy(this), DataApplication.self,
					mGroup.getId(), new AbsCallback() {
						@Override
						protected void onResult(int id, Object data) {
							// Only id 1 with non-null data counts as success, and the data is the
							// Group holding the member list.
							if (data != null && id == 1) {
								mView.updateList(filter(((Group) data).getGroupers()));
							}
						}
					}, 1, -1);
		}
	}
	
	// Removes the current user from the member list
	private ArrayList<UserInfo> filter(ArrayList<UserInfo> infos) {
		// A null list is returned as null; otherwise the list is changed in place.
		if (infos != null) {
			UserInfo self = DataApplication.self;
			for (UserInfo u : infos) {
				if (u.getId().equals(self.getId())) {
					// Only the first match is removed, and the break leaves the loop before the
					// iterator is touched again, which would otherwise throw
					// ConcurrentModificationException.
					infos.remove(u);
					break;
				}
			}
		}
		return infos;
	}

	@Override
	public void finish() {
		super.finish();
		if (mLogic != null && mLogic.isRequesting()) {
			mLogic.cancel();
		}
		mLogic = null;
		if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
			mConfirmDialog.dismiss();
		}
		mConfirmDialog = null;
	}
}
