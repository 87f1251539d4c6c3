/*
 * Builds the rows of a group chat list in one of three layouts, chosen by getItemViewType: 0 for
 * the user's own messages, 1 for other members' messages and 2 for time separators. A new row
 * stores its child views in a MsgVo holder set as the view's tag, and a recycled row reuses that
 * holder. Binding reads the MessageInfo at the position from the inherited list and hands the text
 * target, file views and time view to mPraseLogic.prase. Own rows add send status and resend, and
 * other rows add the sender name and an avatar that opens the sender's card.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.custom.adapter.vo.MsgVo;
import com.valvalio.custom.adapter.vo.OtherMsgVo;
import com.valvalio.custom.adapter.vo.SelfMsgVo;
import com.valvalio.custom.adapter.vo.SeparatorsMsgVo;
import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxPeopleCardActivity;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;

public class ChatGroupAdapter extends ChatBaseAdapter {

	
	public ChatGroupAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MsgVo msgVo = null;
		int type = getItemViewType(position);
		// Views are looked up only when a row is first inflated; a recycled row gets its views
		// back from the holder cached on its tag.
		if (convertView == null) {
			switch (type) {
			case 0:
				msgVo = new SelfMsgVo();

				MessageInfo msgInfoTmp = list.get(position);

				ArrayList<MsgCoreInfo> cc = msgInfoTmp.getCoreInfo();
				if (cc != null && cc.size() > 0) {
					MsgCoreInfo[] cs = {};
					cs = cc.toArray(cs);

					if (cs.length == 1) {
						MsgCoreInfo info = cs[0];

						int msgType = (Integer) info.mObjs.get(0);
						switch (msgType) {

						default:
							break;
						}
					}
				}

				// Own rows cache a prompt view for the resend control and have no sendName view.
				convertView = mInflater.inflate(
						R.layout.chat_content_item_self_new, null);
				((SelfMsgVo) msgVo).fileIco = (ImageView) convertView
						.findViewById(R.id.icon);
				((SelfMsgVo) msgVo).fileName = (TextView) convertView
						.findViewById(R.id.txtfileName);
				((SelfMsgVo) msgVo).fileLen = (TextView) convertView
						.findViewById(R.id.txtLen);
				((SelfMsgVo) msgVo).fileDownLoadTag = (TextView) convertView
						.findViewById(R.id.txtDownloadTag);
				((SelfMsgVo) msgVo).msgInfo = (TextView) convertView
						.findViewById(R.id.txtMsgInfo);
				((SelfMsgVo) msgVo).msgInfo.setAutoLinkMask(Linkify.WEB_URLS);
				((SelfMsgVo) msgVo).headImg = (ImageView) convertView
						.findViewById(R.id.headImg);
				((SelfMsgVo) msgVo).horn = (ImageView) convertView
						.findViewById(R.id.horn);
				((SelfMsgVo) msgVo).prompt = (ImageView) convertView
						.findViewById(R.id.prompt);
				((SelfMsgVo) msgVo).time = (TextView) convertView
						.findViewById(R.id.time);

				break;
			case 1:
				msgVo = new OtherMsgVo();

				// Other-member rows cache a sendName view in place of the prompt that own rows
				// use.
				convertView = mInflater.inflate(
						R.layout.chat_content_item_other_new, null);
				((OtherMsgVo) msgVo).fileIco = (ImageView) convertView
						.findViewById(R.id.icon);
				((OtherMsgVo) msgVo).fileName = (TextView) convertView
						.findViewById(R.id.txtfileName);
				((OtherMsgVo) msgVo).fileLen = (TextView) convertView
						.findViewById(R.id.txtLen);
				((OtherMsgVo) msgVo).fileDownLoadTag = (TextView) convertView
						.findViewById(R.id.txtDownloadTag);
				((OtherMsgVo) msgVo).msgInfo = (TextView) convertView
						.findViewById(R.id.txtMsgInfo);
				((OtherMsgVo) msgVo).msgInfo.setAutoLinkMask(Linkify.WEB_URLS);
				((OtherMsgVo) msgVo).sendName = (TextView) convertView
						.findViewById(R.id.sendName);
				((OtherMsgVo) msgVo).headImg = (ImageView) convertView
						.findViewById(R.id.headImg);
				((OtherMsgVo) msgVo).horn = (ImageView) convertView
						.findViewById(R.id.horn);
				((OtherMsgVo) msgVo).time = (TextView) convertView
						.findViewById(R.id.time);
				break;
			case 2:
				// Separator rows need only the one text view that shows a time or a message text.
				msgVo = new SeparatorsMsgVo();
				convertView = mInflater.inflate(
						R.layout.chat_content_item_separators, null);
				((SeparatorsMsgVo) msgVo).textView = (TextView) convertView
						.findViewById(R.id.timer);
				break;
			}
			convertView.setTag(msgVo);
		} else {
			// Each cast assumes the recycled view was built for the same type, because the holder
			// class depends on the layout that was inflated.
			switch (type) {
			case 0:
				msgVo = (SelfMsgVo) convertView.getTag();
				break;
			case 1:
				msgVo = (OtherMsgVo) convertView.getTag();
				break;
			case 2:
				msgVo = (SeparatorsMsgVo) convertView.getTag();
				break;
			}
		}
		// Any exception while binding is printed and swallowed, and a row that fails to bind is
		// returned hidden.
		convertView.setVisibility(View.VISIBLE);
		try {
			// msgInfo is final so that the click listeners created below capture this binding's
			// message; rebinding a recycled row sets new listeners over the old ones.
			final MessageInfo msgInfo = list.get(position);
			if (msgVo instanceof SelfMsgVo) {
				SelfMsgVo vo = (SelfMsgVo) msgVo;
				// msg is kept for the upload check further down; a null msgInfo throws here and
				// ends in the catch, which hides the row.
				String msg = msgInfo.getMsg();
				// 自己的消息设为白色文字
				vo.msgInfo.setTextColor(Color.WHITE);

				// set msg subtype
				vo.horn.setVisibility((msgInfo != null && msgInfo
						.getSubType() == -128) ? View.VISIBLE
						: View.GONE);

				// Text goes into msgInfo by default, and the switch below redirects it to fileName
				// for file messages.
				TextView baseTv = vo.msgInfo;
				// 文件控件隐藏
				vo.fileName.setVisibility(View.GONE);

				// A message with exactly one core item whose first object is the integer 3 is
				// drawn through fileName, with the normal text view hidden. Two or more items, or
				// any other leading value, keep the text view. The cast throws if that first
				// object is not an Integer.
				ArrayList<MsgCoreInfo> cc = msgInfo.getCoreInfo();
				if (cc != null && cc.size() > 0) {

					MsgCoreInfo[] cs = {};
					cs = cc.toArray(cs);

					if (cs.length == 1) {

						MsgCoreInfo info = cs[0];

						int msgType = (Integer) info.mObjs.get(0);
						switch (msgType) {
						case 3:
							baseTv = vo.fileName;
							vo.msgInfo.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				}
				// Own rows here pass #333333 as the color argument, the same as other rows, and
				// the last argument is true only while mIsTouchOrScrolling is false.
				mPraseLogic.prase(baseTv, vo.fileIco, vo.fileLen,
						vo.fileDownLoadTag, msgInfo, vo.time, mClickLis,
						Color.parseColor("#333333"), !mIsTouchOrScrolling);

				// The own avatar is loaded once per row view: the first bind marks the view with
				// tag_img_has_set_res and later binds skip the load, since every own row shows
				// DataApplication.self.
				if (vo.headImg.getTag(R.id.tag_img_has_set_res) == null) {
					vo.headImg.setTag(R.id.tag_img_has_set_res, 1);
					CommonUtil.setUserFaceImg(vo.headImg, DataApplication.self, false);
				}
				ProgressBar uploadingProcess = (ProgressBar) convertView
						.findViewById(R.id.process_bar);
				// A sent or null message hides the resend prompt and shows the progress bar only
				// while isPicOrVoiceUploading(msg) is true. An unsent one shows the prompt, hides
				// the bar, and passes a tap to onResendClick if a listener is set.
				if (msgInfo == null || msgInfo.isIssend()) {
					vo.prompt.setVisibility(View.GONE);
					if (isPicOrVoiceUploading(msg)) {
						uploadingProcess.setVisibility(View.VISIBLE);
					} else {
						uploadingProcess.setVisibility(View.GONE);
					}
				} else {
					vo.prompt.setVisibility(View.VISIBLE);
					uploadingProcess.setVisibility(View.GONE);
					vo.prompt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mMsgClickListener != null) {
								mMsgClickListener.onResendClick(msgInfo);
							}
						}
					});
				}
				convertView.setOnLongClickListener(mNoUsedLis);
			} else if (msgVo instanceof OtherMsgVo) {
				OtherMsgVo vo = (OtherMsgVo) msgVo;
				// 别人的消息设为深灰色文字
				vo.msgInfo.setTextColor(Color.parseColor("#333333"));

				vo.horn.setVisibility((msgInfo != null && msgInfo
						.getSubType() == -128) ? View.VISIBLE
						: View.GONE);
				Log.i("OtherMsgVo", "prase");
				TextView baseTv = vo.msgInfo;
				// 文件控件隐藏
				vo.fileName.setVisibility(View.GONE);

				ArrayList<MsgCoreInfo> cc = msgInfo.getCoreInfo();
				if (cc != null && cc.size() > 0) {

					MsgCoreInfo[] cs = {};
					cs = cc.toArray(cs);

					if (cs.length == 1) {

						MsgCoreInfo info = cs[0];

						int msgType = (Integer) info.mObjs.get(0);
						switch (msgType) {
						case 3:
							baseTv = vo.fileName;
							vo.msgInfo.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				}
				mPraseLogic.prase(baseTv, vo.fileIco, vo.fileLen,
						vo.fileDownLoadTag, msgInfo, vo.time, mClickLis,
						Color.parseColor("#333333"), !mIsTouchOrScrolling);

				// The sender label shows only for getMsgType 2 or 3 and ends in a full-width
				// colon, so a sender named X shows as "X："; any other type hides it.
				if (msgInfo != null && (msgInfo.getMsgType() == 2
						|| msgInfo.getMsgType() == 3)) {
					vo.sendName.setVisibility(View.VISIBLE);
					vo.sendName.setText(msgInfo.getSendName() + "\uff1a");
				} else {
					vo.sendName.setVisibility(View.GONE);
				}
				// Other members' avatars are reloaded on every bind from the sender id and head id
				// on the message, unlike own rows.
				CommonUtil.setUserFaceImg(vo.headImg, msgInfo.getSendId(),
						msgInfo.getSendHeadid(), false);
				// Tapping the avatar builds a UserInfo from the message's sender id, head id and
				// name and starts RtxPeopleCardActivity with it under the INFO extra, with the
				// label_chat string under name.
				vo.headImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(ChatGroupAdapter.this.context,
								RtxPeopleCardActivity.class);
						UserInfo u = new UserInfo();
						u.setId(msgInfo.getSendId());
						u.setHeadID(msgInfo.getSendHeadid());
						u.setName(msgInfo.getSendName());
						it.putExtra("INFO", u);
						it.putExtra("name",
								ChatGroupAdapter.this.context
										.getString(R.string.label_chat));
						ChatGroupAdapter.this.context.startActivity(it);
					}
				});

				convertView.setOnLongClickListener(mNoUsedLis);
			} else if (msgVo instanceof SeparatorsMsgVo) {
				SeparatorsMsgVo vo = (SeparatorsMsgVo) msgVo;

				// A separator shows at most the first 16 characters of the time: a 19-character
				// time is cut to characters 0 to 15, while a null time or one of 16 characters or
				// fewer falls back to the message text.
				if (msgInfo != null && msgInfo.getTime() != null
						&& msgInfo.getTime().length() > 16) {
					vo.textView.setText(msgInfo.getTime().substring(0, 16));
				} else {
					vo.textView.setText(msgInfo.getMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			convertView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
