/*
 * Delivers a request's outcome on the thread that created this object. response and error may be
 * called from a worker; they wrap the code and data in a Message for a Handler bound to that
 * thread's Looper, and the handler calls onResponse or onError. After handling one message the
 * object releases itself, which clears any pending messages, so at most one outcome is dispatched
 * per instance.
 */
package com.valvalio.custom.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak") 
public abstract class BaseHttpResponse {

	private class Result {
		int code;
		Object data;
	}

	private static final int MSG_RESPONSE = 0;
	private static final int MSG_ERROR = 1;

	private Handler mHandler;
	private volatile boolean mIsReleased = false;

	public BaseHttpResponse() {
		// The object must be constructed on a thread that has a Looper, e.g. the main thread,
		// because the callbacks run there.
		Looper lp = Looper.myLooper();
		mHandler = new Handler(lp) {
			@Override
			public void handleMessage(Message msg) {
				if (mIsReleased)
					return;
				Result r = (Result) msg.obj;
				int code = r.code;
				Object data = r.data;
				switch (msg.what) {
				case MSG_RESPONSE:
					onResponse(code, data);
					break;
				case MSG_ERROR:
					// Error data is the String that was passed to error.
					onError(code, (String) data);
					break;
				default:
					break;
				}
				release();
			}
		};
	}

	public void response(int code, Object data) {
		if (mIsReleased) {
			Log.d("BaseHttpResponse", "Response object is released!" );
			return;
		}
		Message m = new Message();
		m.what = MSG_RESPONSE;
		Result r = new Result();
		r.code = code;
		r.data = data;
		m.obj = r;
		// This lock pairs with the one in release, so a message is never sent to a handler that is
		// being cleared.
		synchronized (this) {
			if (mHandler != null)
				mHandler.sendMessage(m);
		}
	}

	public void error(int code, String msg) {
		if (mIsReleased) {
			Log.d("BaseHttpResponse", "Response object is released!" );
			return;
		}
		Message m = new Message();
		m.what = MSG_ERROR;
		Result r = new Result();
		r.code = code;
		r.data = msg;
		m.obj = r;
		synchronized (this) {
			if (mHandler != null)
				mHandler.sendMessage(m);
		}
	}

	public void release() {
		mIsReleased = true;
		synchronized (this) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}
	}

	public boolean isReleased() {
		return mIsReleased;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}

	protected abstract void onResponse(int code, Object data);

	protected abstract void onError(int code, String msg);
}
