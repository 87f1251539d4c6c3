/*
 * Base for chat message lists; subclasses supply their own getView. Messages and time separator
 * rows share one flat list of MessageInfo. A separator is an entry with view type TYPE_SEPARATOR
 * whose text is the time key, and mTagData records which keys already have one. Subclasses read
 * the scrolling flag, the playing voice held by PraseMsgViewLogic and the uploading files. Message
 * taps flow from PraseMsgViewLogic through mClickLis to the OnClickCallBack set by
 * setResendCallBack.
 */
package com.valvalio.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.youxin.logic.PraseMsgViewLogic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatBaseAdapter extends BaseAdapter {
    protected final static int TYPE_ITEM_SELF = 0; // 自己列表内容项
    protected final static int TYPE_ITEM_OTHER = 1; // 其他人列表内容项
    protected final static int TYPE_SEPARATOR = 2; // 分割线
    /**
     * This equals 4, so view type 3 is allowed although no constant here names it.
     */
    protected final static int TYPE_MAX_COUNT = TYPE_SEPARATOR + 2; // 视图类型总数

    /**
     * Time keys that already have a separator row in list.
     */
    private List<String> mTagData = new ArrayList<String>();
    protected LayoutInflater mInflater;
    protected List<MessageInfo> list = new ArrayList<MessageInfo>();
    protected Resources res;
    protected Context context;
    protected boolean mIsTouchOrScrolling = false;
    private ArrayList<String> mUploadingFiles;

    public interface OnClickCallBack {
	/**
	 * 消息的重发回调
	 * 
	 * @param m
	 *            消息对象
	 */
	
	public void onResendClick(MessageInfo m);

	/**
	 * 元数据的点击回调
	 * 
	 * @param m
	 *            消息对象
	 * @param core
	 *            消息内容对象
	 */
	
	public void onMsgClick(MessageInfo m, MsgCoreInfo core);

	/**
	 * 元数据的长按回调
	 * 
	 * @param m
	 *            消息对象
	 * @param core
	 *            消息内容对象
	 */

	public void onMsgLongClick(MessageInfo m, MsgCoreInfo core);
    }

    protected OnClickCallBack mMsgClickListener;
    protected PraseMsgViewLogic mPraseLogic;

    public ChatBaseAdapter(Context context) {
	mInflater = LayoutInflater.from(context);
	this.context = context;
	mPraseLogic = new PraseMsgViewLogic(this);
	this.res = context.getResources();

    }

    /**
     * 正在滚动
     */
    public void setScrolling(boolean scrolling) {
	// Notifying before the flag is set still works, because rows are rebound on the next layout
	// pass, after the flag has changed.
	if (mIsTouchOrScrolling != scrolling) {
	    notifyDataSetChanged();
	    mIsTouchOrScrolling = scrolling;
	}
    }

    public boolean isScrolling() {
	return mIsTouchOrScrolling;
    }

    public void setResendCallBack(OnClickCallBack callback) {
	mMsgClickListener = callback;
    }

    /**
     * 设置当前正在播放的文件名
     */
    public void setPlayingVoice(String playingVoice) {
	mPraseLogic.setmPlayingVoice(playingVoice);
	// Adapter change notifications must come from the UI thread, so a call from another thread
	// only stores the name and rows pick it up at the next refresh.
	if (Looper.getMainLooper() == Looper.myLooper()) {
	    notifyDataSetChanged();
	}
    }

    public String getPlayingVoice() {
	return mPraseLogic.getmPlayingVoice();
    }

    public void addUploadingFile(String fileName) {
	if (mUploadingFiles == null) {
	    mUploadingFiles = new ArrayList<String>();
	}
	if (!mUploadingFiles.contains(fileName)) {
	    mUploadingFiles.add(fileName);
	    notifyDataSetChanged();
	}
    }

    public void removeUploadingFile(String fileName) {
	if (mUploadingFiles != null) {
	    mUploadingFiles.remove(fileName);
	    notifyDataSetChanged();
	}
    }

    protected boolean isPicOrVoiceUploading(String fileName) {
	return mUploadingFiles != null ? mUploadingFiles.contains(fileName) : false;
    }

    @Override
    public int getCount() {
	return list.size();
    }

    @Override
    public MessageInfo getItem(int position) {
	return list.get(position);
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public int getItemViewType(int position) {
	// The stored type must lie between 0 and 3 to fit getViewTypeCount.
	int i = getItem(position).getViewType();
	return i;
    }

    @Override
    public int getViewTypeCount() {
	return TYPE_MAX_COUNT;
    }

    public void addItems(int pos, List<MessageInfo> messageInfos) {
	if (messageInfos == null || messageInfos.size() == 0) {
	    return;
	}
	Iterator<MessageInfo> iter = messageInfos.iterator();
	while (iter.hasNext()) {
	    MessageInfo msgInfo = iter.next();
	    // With pos 0 each message goes near the top, so later messages in the input end up above
	    // earlier ones.
	    addItem(pos, msgInfo);
	}
    }

    public void addItem(int postion, final MessageInfo msgInfo) {
	// Messages whose time strings share their first 16 characters share one separator; a time
	// string shorter than that throws StringIndexOutOfBoundsException.
	String tagTime = msgInfo.getTime().substring(0, 16);
	// Position 0 prepends rows; any other value appends at the end and is otherwise ignored.
	if (postion == 0) {
	    if (list.size() > 0) {
		if (mTagData.contains(tagTime)) {
		    // Here TYPE_ITEM_OTHER serves as index 1, putting the message right after the first
		    // row: [sep A, m1] plus m0 with key A gives [sep A, m0, m1].
		    addMessageItem(TYPE_ITEM_OTHER, msgInfo);
		} else {
		    addMessageItem(TYPE_ITEM_SELF, msgInfo);
		    // Inserting the message at 0 and then the separator at 0 leaves the separator above
		    // it, so [sep A, ...] becomes [sep B, m, sep A, ...].
		    addSeparatorItem(TYPE_ITEM_SELF, tagTime);
		    mTagData.add(tagTime);
		}
	    } else {
		addMessageItem(TYPE_ITEM_SELF, msgInfo);
		addSeparatorItem(TYPE_ITEM_SELF, tagTime);
		mTagData.add(tagTime);
	    }
	} else {
	    if (!mTagData.contains(tagTime)) {
		mTagData.add(tagTime);
		addSeparatorItem(-1, tagTime);
	    }
	    addMessageItem(-1, msgInfo);
	}
    }

    /**
     * Leaves the message's separator and time key in place and does not redraw.
     */
    public void removeMessageItem(MessageInfo msgInfo) {
	list.remove(msgInfo);
    }

    public void addMessageItem(int postion, MessageInfo msgInfo) {
	// The view type comes from isSelfInfo, whatever the caller passed; postion -1 means append.
	if (msgInfo.isSelfInfo()) {
	    msgInfo.setViewType(TYPE_ITEM_SELF);
	} else {
	    msgInfo.setViewType(TYPE_ITEM_OTHER);
	}
	if (postion == -1) {
	    list.add(msgInfo);
	} else {
	    list.add(postion, msgInfo);
	}
    }

    public void addSeparatorItem(int postion, String text) {
	MessageInfo msgInfo = new MessageInfo();
	msgInfo.setViewType(TYPE_SEPARATOR);
	msgInfo.setMsg(text);
	if (postion == -1) {
	    list.add(msgInfo);
	} else {
	    list.add(postion, msgInfo);
	}

    }

    /**
     * Clearing mTagData too lets later additions rebuild their separators; no redraw is triggered.
     */
    public void clear() {
	list.clear();
	mTagData.clear();
    }

    public List<MessageInfo> getMessageInfos() {
	return list;
    }

    /**
     * Clears the issend flag on each message row equal to info and skips separators.
     */
    public void update(MessageInfo info) {
	for (int i = 0; i < list.size(); i++) {
	    int type = list.get(i).getViewType();
	    if (type == TYPE_ITEM_SELF || type == TYPE_ITEM_OTHER) {
		if (list.get(i).equals(info)) {
		    list.get(i).setIssend(false);
		}
	    }
	}

	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	return null;
    }

    public List<MessageInfo> getList() {
	return list;
    }

    protected PraseMsgViewLogic.OnClickCallBack mClickLis = new PraseMsgViewLogic.OnClickCallBack() {

	@Override
	public void onMsgClick(MessageInfo m, MsgCoreInfo core) {
	    if (mMsgClickListener != null)
		mMsgClickListener.onMsgClick(m, core);
	}

	@Override
	public void onMsgLongClick(MessageInfo m, MsgCoreInfo core) {
	    if (mMsgClickListener != null) {
		mMsgClickListener.onMsgLongClick(m, core);
	    }
	}

    };

    /**
     * Returning true consumes the long press, so nothing else handles it.
     */
    protected View.OnLongClickListener mNoUsedLis = new View.OnLongClickListener() {

	@Override
	public boolean onLongClick(View v) {
	    return true;
	}
    };

    /**
     * Replaces the list without touching mTagData and without redrawing.
     */
    public void setList(List<MessageInfo> list) {
	this.list = list;
    }
}
