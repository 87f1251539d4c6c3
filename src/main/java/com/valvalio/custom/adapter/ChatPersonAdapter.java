/*
 * Builds the rows of a one-to-one chat list with the same three view types, holder caching and
 * binding steps as the group adapter, but from the person layouts. Own rows pass white as the
 * color argument to mPraseLogic.prase and have no avatar view. Other rows have no sender name or
 * avatar, so they bind only the text, file views, time and horn indicator. Own rows still show
 * upload progress, and a resend prompt for unsent messages.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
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
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.R;

import java.util.ArrayList;

public class ChatPersonAdapter extends ChatBaseAdapter {
	
	public ChatPersonAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgVo msgVo = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				msgVo = new SelfMsgVo();

				// Own rows in this layout cache no headImg, so no avatar is loaded for them.
				convertView = mInflater.inflate(
						R.layout.chat_content_person_self_new, null);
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
				((SelfMsgVo) msgVo).horn = (ImageView) convertView
						.findViewById(R.id.horn);
				((SelfMsgVo) msgVo).prompt = (ImageView) convertView.findViewById(R.id.prompt);
				((SelfMsgVo) msgVo).time = (TextView) convertView
						.findViewById(R.id.time);

				break;
			case 1:
				msgVo = new OtherMsgVo();

				// Other rows cache no sendName or headImg, so the sender is never labeled in this
				// list.
				convertView = mInflater.inflate(
						R.layout.chat_content_person_other_new, null);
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
				((OtherMsgVo) msgVo).horn = (ImageView) convertView
						.findViewById(R.id.horn);
				((OtherMsgVo) msgVo).time = (TextView) convertView
						.findViewById(R.id.time);

				break;
			case 2:
				msgVo = new SeparatorsMsgVo();
				convertView = mInflater.inflate(
						R.layout.chat_content_item_separators, null);
				((SeparatorsMsgVo) msgVo).textView = (TextView) convertView
						.findViewById(R.id.timer);
				break;
			}
			// The holder stored on the tag lets later binds of this view skip findViewById.
			convertView.setTag(msgVo);
		} else {
			// Each cast assumes the recycled view came from the layout of the same type.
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
		// Binding errors are printed and swallowed, and a row that fails to bind is returned
		// hidden.
		convertView.setVisibility(View.VISIBLE);
		try {
			// msgInfo is final so that the resend listener below captures this binding's message.
			final MessageInfo msgInfo = list.get(position);
			if (msgVo instanceof SelfMsgVo) {
				SelfMsgVo vo = (SelfMsgVo) msgVo;
				// A null msgInfo throws here, and the catch then hides the row.
				String msg = msgInfo.getMsg();
				// 自己的消息设为白色文字
				vo.msgInfo.setTextColor(Color.WHITE);

				// set msg subtype
				vo.horn.setVisibility((msgInfo != null && msgInfo
						.getSubType() == -128) ? View.VISIBLE
						: View.GONE);

				// msgInfo is the default text target; fileName is hidden until a file message
				// selects it below.
				TextView baseTv = vo.msgInfo;
				// 文件控件隐藏
				vo.fileName.setVisibility(View.GONE);

				// Exactly one core item whose first object is the integer 3 routes the content to
				// fileName and hides the text view. Other counts or values keep the text view.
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
				// Unlike the group list, own rows here pass white as the color argument, and the
				// last argument is true only while mIsTouchOrScrolling is false.
				mPraseLogic.prase(baseTv, vo.fileIco, vo.fileLen,
						vo.fileDownLoadTag, msgInfo, vo.time, mClickLis,
						Color.WHITE, !mIsTouchOrScrolling);
				// A sent or null message hides the prompt and shows the progress bar only while
				// isPicOrVoiceUploading(msg) is true.
				if (msgInfo == null || msgInfo.isIssend()) {
					vo.prompt.setVisibility(View.GONE);
					ProgressBar uploadingProcess = (ProgressBar) convertView
							.findViewById(R.id.process_bar);
					if (isPicOrVoiceUploading(msg)) {
						uploadingProcess.setVisibility(View.VISIBLE);
					} else {
						uploadingProcess.setVisibility(View.GONE);
					}
				} else {
					// An unsent message shows the prompt and hides the bar, and a tap is passed to
					// onResendClick only when mMsgClickListener is set.
					vo.prompt.setVisibility(View.VISIBLE);
					ProgressBar uploadingProcess = (ProgressBar) convertView
							.findViewById(R.id.process_bar);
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

				// The horn icon shows only when the subtype equals -128.
				vo.horn.setVisibility((msgInfo != null && msgInfo
						.getSubType() == -128) ? View.VISIBLE
						: View.GONE);

				Log.i("OtherMsgVo", "prase");
				TextView baseTv = vo.msgInfo;
				// 文件控件隐藏
				vo.fileName.setVisibility(View.GONE);

				// Same file check as own rows: one core item led by the integer 3 switches the
				// target to fileName.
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
				// Other rows pass #333333, matching the dark gray text set above.
				mPraseLogic.prase(baseTv, vo.fileIco, vo.fileLen,
						vo.fileDownLoadTag, msgInfo, vo.time, mClickLis,
						Color.parseColor("#333333"), !mIsTouchOrScrolling);
				convertView.setOnLongClickListener(mNoUsedLis);
			} else if (msgVo instanceof SeparatorsMsgVo) {
				SeparatorsMsgVo vo = (SeparatorsMsgVo) msgVo;
				// Times longer than 16 characters are cut to their first 16, so a 19-character
				// time keeps characters 0 to 15; shorter or null times show the message text
				// instead.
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
