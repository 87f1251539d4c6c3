/*
 * Lists group members for a group manager, and each row has an avatar that opens the member's card
 * and a delete button that asks the server to remove that member. mDelMap records members whose
 * delete request is still pending, keyed by user id, so repeated taps on the same member send only
 * one request. On a successful reply the member is taken out of the shared list, the OnDelCallBack
 * listener is told, and the list is redrawn. setGroup must be called before any delete is tapped,
 * because the request reads the group's id.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxPeopleCardActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.ModifyDeleteGroupMember;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FloatToast;

import java.util.HashMap;
import java.util.List;

/**
 * 群成员
 */
public class GrouperForAdminAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<UserInfo> list;
	private Context context;
	private Group mGroup;
	/**
	 * Created on the first delete; null means no request has been made yet.
	 */
	private HashMap<String, UserInfo> mDelMap;
	private OnDelCallBack mCallBack;

	/**
	 * Called only after a successful delete has removed the member from the list.
	 */
	public interface OnDelCallBack {
		void onDel();
	}

	public GrouperForAdminAdapter(Context context, List<UserInfo> t) {
		inflater = LayoutInflater.from(context);
		this.list = t;
		this.context = context;
	}

	public void setGroup(Group g) {
		this.mGroup = g;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.grouper_for_admin, null);

			holder = new Holder();
			holder.head = (ImageView) convertView
					.findViewById(R.id.group_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.groupname);
			holder.delBtn = (ImageButton) convertView.findViewById(R.id.del_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final UserInfo u = getItem(position);
		// A null entry leaves the recycled row's content and listeners as they were.
		if(null != u) {
			CommonUtil.setUserFaceImg(holder.head, u, true);
			holder.name.setText(u.getName());
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, RtxPeopleCardActivity.class);
					it.putExtra("INFO", u);
					it.putExtra("name", null == mGroup ? context
							.getString(R.string.label_grouper) : mGroup.getName());
					context.startActivity(it);
				}
			});
			// Listeners are set on every bind, so a recycled row's button always acts on the
			// member it now shows.
			holder.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The same toast shows in both cases; only the first tap starts a request.
					if(isDeling(u)) {
						FloatToast.showShort(R.string.toast_is_deling);
					} else {
						addDeling(u);
						FloatToast.showShort(R.string.toast_is_deling);
						requestDelUserInfo(u);
					}
				}
			});
		}
		return convertView;
	}

	private void requestDelUserInfo(final UserInfo userInfo){
		ModifyDeleteGroupMember logic = new ModifyDeleteGroupMember();
		// Reads mGroup's id with no null check, so setGroup must come first; the sender id is the
		// application's current user.
		logic.delGroupMember(DataApplication.self.getId(), mGroup.getId(), userInfo.getId(), new AbsCallback() {
			@Override
			protected void onResult(int id, Object data) {
				// Any result clears the pending mark, so a failed delete can be tapped again.
				delDeling(userInfo);
				// An id of 1 counts as success; any other id shows the failure message and leaves
				// the list unchanged.
				if(1 == id){
					FloatToast.showShort(context.getString(R.string.format_del_mem_sc, userInfo.getName()));
					// The contains check keeps the callback from firing when the member is already
					// gone, for example after setList replaced the list while the request was
					// pending.
					if(null != list && list.contains(userInfo)){
						list.remove(userInfo);
						if(null != mCallBack) {
							mCallBack.onDel();
						}
					}
					// Runs on every success even when nothing was removed, so the rows are
					// refreshed either way.
					notifyDataSetChanged();
				} else {
					FloatToast.showShort(context.getString(R.string.format_del_mem_fd, userInfo.getName()));
				}
			}
		}, 1, -1);
	}

	private class Holder {
		ImageView head;
		TextView name;
		ImageButton delBtn;
	}

	/**
	 * Unlike setGroup, this setter redraws the list at once.
	 */
	public void setList(List<UserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private boolean isDeling(UserInfo info) {
		// Keyed by user id, so two UserInfo objects with the same id count as one pending delete.
		return null == mDelMap ? false : mDelMap.containsKey(info.getId());
	}

	private void addDeling(UserInfo info) {
		if(null == mDelMap) {
			mDelMap = new HashMap<String, UserInfo>();
		}
		mDelMap.put(info.getId(), info);
	}

	private void delDeling(UserInfo info) {
		if(null != mDelMap) {
			mDelMap.remove(info.getId());
		}
	}

	public void setOnDelCallback(OnDelCallBack call) {
		this.mCallBack = call;
	}
}
