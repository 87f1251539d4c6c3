package com.valvalio.youxin.logic;

import android.os.Handler;
import android.os.Looper;

import com.valvalio.data.infos.Bean;
import com.valvalio.youxin.activity.DataApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读消息标记：未读数变化时在主线程通知监听者
 */
public class UnReadMsgSignLogic {

	public interface OnUnReadSignUpdated {
		void onShowSign();

		void onHideSign();

		void onIncUnRead();

		void onDecUnRead();
	}

	private static List<OnUnReadSignUpdated> mListeners = new ArrayList<OnUnReadSignUpdated>();
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	public static void addListener(OnUnReadSignUpdated l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public static void notifyIncUnRead() {
		update(true);
	}

	public static void notifyDecUnRead() {
		update(false);
	}

	private static void update(final boolean inc) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnUnReadSignUpdated l : mListeners) {
					if (inc) {
						l.onIncUnRead();
					} else {
						l.onDecUnRead();
					}
					// 近期列表中有未读则显示红点
					if (getUnReadCount() > 0) {
						l.onShowSign();
					} else {
						l.onHideSign();
					}
				}
			}
		});
	}

	private static int getUnReadCount() {
		int count = 0;
		for (Bean b : DataApplication.near_list) {
			count += b.getReceiveMsgNo() + b.getUrgencyMsgNo();
		}
		return count;
	}
}
