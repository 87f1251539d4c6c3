/*
 * Turns text with <img src='N'> tags into spanned text that shows emotion images in a TextView.
 * TextAsStaticGif replaces each tag with a still drawable. TextAsGif does the same at once, then
 * starts MyAsyncTask to build frame animations in the background. When that finishes, the text is
 * swapped and MyGifRunnable is posted, which advances every face every 250 ms. The task and the
 * runnable are stored as view tags so cancelGifIfExist can stop both.
 */
package com.valvalio.data.trans;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatEmotion {
	/**
	 * Three-digit emotion codes. The first three tables hold "000" to "083", 28 per table. The
	 * fourth holds "084" to "100": index 16 is 16 + 84 = 100 and is written without the leading
	 * zero.
	 */
	public static String mThumbIds1[] = new String[28];
	public static String mThumbIds2[] = new String[28];
	public static String mThumbIds3[] = new String[28];
	public static String mThumbIds4[] = new String[17];
	static {
		for (int i = 0; i < mThumbIds1.length; i++) {
			if (i < 10) {
				mThumbIds1[i] = "00" + i;
			} else {
				mThumbIds1[i] = "0" + i;
			}
		}
		for (int i = 0; i < mThumbIds2.length; i++) {
			mThumbIds2[i] = "0" + (i + 28);
		}
		for (int i = 0; i < mThumbIds3.length; i++) {
			mThumbIds3[i] = "0" + (i + 56);
		}
		for (int i = 0; i < mThumbIds4.length; i++) {
			if (i == mThumbIds4.length - 1)
				mThumbIds4[i] = "" + (i + 84);
			else
				mThumbIds4[i] = "0" + (i + 84);
		}
	}

	/**
	 * Sets the icon size to 25 dp, converted to pixels once at class load. This needs
	 * DataApplication's instance to exist before ChatEmotion is first touched.
	 */
	public static int W_EMOTION = CommonUtil.dip2px(DataApplication.getInstance(), 25);

	/**
	 * Each tag's number sits between the opening quote and the quote before '>'. For example, in
	 * "<img src='5'>" at index 0, '>' is at 12, so substring(10, 11) is "5". The span covers
	 * indexes 0 to 13, which hides the whole tag. Null text leaves the view untouched.
	 */
	public static void TextAsStaticGif(TextView tv, String string)
			throws Exception {
		int index = 0;
		if (string != null) {
			index = string.indexOf("<img src=", index);
			if (index != -1) {
				SpannableString sst = null;
				try {
					sst = new SpannableString(string);
					int index1 = 0;
					int index2 = 0;
					while ((index2 = string.indexOf("<img src=", index1)) != -1) {
						index1 = string.indexOf(">", index2);
						String substring = string.substring(index2 + "<img src='".length(), index1 - 1);

						int id = Integer.parseInt(substring);
						// static emotion drawables are laid out consecutively from this resource id
						Drawable drawable = DataApplication.getInstance().getResources()
								.getDrawable(2130837948 + id);

						drawable.setBounds(0, 0, W_EMOTION, W_EMOTION);
						ImageSpan span = new ImageSpan(drawable,
								ImageSpan.ALIGN_BOTTOM);
						sst.setSpan(span, index2, index1 + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Stepping past '>' makes the next search begin after the tag just
						// replaced.
						index1++;

					}
					tv.setText(sst, BufferType.SPANNABLE);
				} catch (Exception e) {
					throw e;
				}
			} else {
				tv.setText(string);
			}
		}
	}
	
	/**
	 * Draws one drawable, emotionId, scaled to 131 × 189 dp over the first character of name. name
	 * must be at least one character long, or setSpan(0, 1) throws.
	 */
	public static void TextAsStaticGif(TextView tv, int emotionId, String name)
			throws Exception {

		SpannableString sst = new SpannableString(name);

		Drawable drawable = DataApplication.getInstance().getResources()
				.getDrawable(emotionId);
		// This local variable hides the static 25 dp W_EMOTION inside this method only.
		int W_EMOTION = CommonUtil.dip2px(DataApplication.getInstance(),131);
		int H_EMOTION = CommonUtil.dip2px(DataApplication.getInstance(),189);
		drawable.setBounds(0, 0, W_EMOTION, H_EMOTION);
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		sst.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(sst, BufferType.SPANNABLE);
	}

	public static void TextAsGif(TextView tv, String string) throws Exception {
		int index = 0;
		if (string != null) {
			index = string.indexOf("<img src=", index);
			if (index != -1) {
				SpannableString sst = null;
				try {
					sst = new SpannableString(string);
					int index1 = 0;
					int index2 = 0;
					while ((index2 = string.indexOf("<img src=", index1)) != -1) {
						index1 = string.indexOf(">", index2);
						String substring = string.substring(index2 + "<img src='".length(), index1 - 1);

						int id = Integer.parseInt(substring);
						// static emotion drawables are laid out consecutively from this resource id
						Drawable drawable = DataApplication.getInstance().getResources()
								.getDrawable(2130837948 + id);

						drawable.setBounds(0, 0, W_EMOTION, W_EMOTION);
						ImageSpan span = new ImageSpan(drawable,
								ImageSpan.ALIGN_BOTTOM);
						sst.setSpan(span, index2, index1 + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						index1++;

					}
					// Still images are shown at once, so the text is readable while the animated
					// version is built.
					tv.setText(sst, BufferType.SPANNABLE);

					MyAsyncTask task = new MyAsyncTask(tv, string);
					// The tag is set before execute so cancelGifIfExist can reach the task while
					// it is still running.
					tv.setTag(R.id.tag_textview_anim_task, task);
					task.execute(0, 0, 0);
				} catch (Exception e) {
					throw e;
				}
			} else {
				tv.setText(string);
			}
		}
	}

	/**
	 * Keeps the TextView only through a WeakReference, so a pending post does not hold the view in
	 * memory. Each run steps every face, redraws and reschedules itself. The chain ends once the
	 * runnable is cancelled, the view is gone or there are no faces.
	 */
	private static class MyGifRunnable implements Runnable {
		public WeakReference<TextView> wtv;
		public MyAnimationDrawable[] faces;

		private boolean isCanceled = false;

		public MyGifRunnable(TextView v, MyAnimationDrawable[] fs) {
			wtv = new WeakReference<TextView>(v);
			faces = fs;
		}

		public void cancel() {
			isCanceled = true;
			wtv = null;
			faces = null;
		}

		@Override
		public void run() {
			if (wtv != null) {
				TextView tv = wtv.get();
				if (tv != null && !isCanceled) {
					if(faces != null && faces.length != 0){
						if(isCanceled) return;
						for (MyAnimationDrawable face : faces) {
							if(face != null)face.next();
						}
						tv.invalidate();
						tv.postDelayed(this, 250);
					}
				}
			}
		}
	}

	/**
	 * doInBackground builds a new SpannableString in which each tag gets a MyAnimationDrawable
	 * filled from ChatEmotionBitmapManager frames, then prepares the runnable. onPostExecute
	 * applies the result only if the task was not cancelled meanwhile.
	 */
	private static class MyAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		protected MyGifRunnable mRunnable;
		protected TextView mTextView;
		protected String mStr;
		protected boolean mIsCanceled = false;
		protected SpannableString mSStr;

		public MyAsyncTask(TextView textView, String s) {
			super();
			mTextView = textView;
			mStr = s;
		}
		
		public void cancel(){
			mIsCanceled = true;
			mRunnable = null;
			mTextView = null;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int index1 = 0;
			int index2 = 0;
			mSStr = new SpannableString(mStr);
			List<MyAnimationDrawable> mfaces = new ArrayList<MyAnimationDrawable>();
			while ((index2 = mStr.indexOf("<img src=", index1)) != -1) {
				// Cancellation is checked once per tag, so a cancelled task stops before loading
				// the next face.
				if(mIsCanceled) return -1;
				index1 = mStr.indexOf(">", index2);
				String substring = mStr.substring(index2 + "<img src='".length(), index1 - 1);
				MyAnimationDrawable mFace = new MyAnimationDrawable();

				int id = Integer.parseInt(substring);
				// animated emotion frame sources are laid out consecutively from this resource id
				List<BitmapDrawable> bits = ChatEmotionBitmapManager
						.getInstance().getFrames(2130837721 + id);
				if (bits != null) {
					for (BitmapDrawable bt : bits) {
						// The frame duration is 0 because MyGifRunnable drives the frame changes
						// through next(), not AnimationDrawable's own timer.
						mFace.addFrame(bt, 0);
					}
				}
				mFace.setBounds(0, 0, W_EMOTION, W_EMOTION);
				mFace.setOneShot(false);
				ImageSpan span = new ImageSpan(mFace, ImageSpan.ALIGN_BOTTOM);
				mSStr.setSpan(span, index2, index1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				index1++;
				// Goes through the override below, so the visible frame and mCurrentIndex both
				// start at 0.
				mFace.selectDrawable(0);
				mfaces.add(mFace);
			}
			MyAnimationDrawable[] mfr = new MyAnimationDrawable[mfaces.size()];
			mRunnable = new MyGifRunnable(mTextView, mfaces.toArray(mfr));
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mRunnable != null && result == 0 && mTextView != null && !mIsCanceled){
				// The match is on the exact simple class name, so only a plain EditText keeps its
				// cursor. The selection is read before setText, clamped to the text length and
				// then restored.
				if (mTextView.getClass().getSimpleName()
						.equals(EditText.class.getSimpleName())) {
					EditText edit = (EditText) mTextView;
					int index = edit.getSelectionStart();
					mTextView.setText(mSStr, BufferType.SPANNABLE);
					if (index < 0 || index >= edit.length()) {
						index = edit.length();
					}
					edit.setSelection(index);
				} else {
					mTextView.setText(mSStr, BufferType.SPANNABLE);
				}
				// Storing the runnable as a tag lets cancelGifIfExist find and stop it later.
				mTextView.setTag(R.id.tag_textview_anim, mRunnable);
				if(mRunnable != null)mTextView.postDelayed(mRunnable, 0);
			}
		}

	}

	/**
	 * Records the selected frame in mCurrentIndex so next() can step through the frames by hand.
	 */
	private static class MyAnimationDrawable extends AnimationDrawable {

		private int mCurrentIndex = 0;
		private int mCurDelay = 0;
		private int mFrameCountCache = -1;

		public MyAnimationDrawable() {
			super();
		}

		@Override
		public boolean selectDrawable(int index) {
			boolean res = super.selectDrawable(index);
			if (res) {
				mCurrentIndex = index;
			}
			return res;
		}

		public boolean next() {
			boolean res = false;
			int count = mFrameCountCache;
			if (count == -1) {
				// The frame count is read on the first step and then cached. All frames are added
				// in doInBackground before any step runs.
				mFrameCountCache = this.getNumberOfFrames();
				count = mFrameCountCache;
			}
			// Faces with fewer than 4 frames hold each frame for 4 − count extra ticks. For
			// example, with 2 frames the delay is 2, so the frame changes every third 250 ms tick,
			// or every 750 ms. With 4 or more frames, every tick advances.
			if (count < 4 && mCurDelay != 0) {
				mCurDelay--;
			} else {
				mCurDelay = 4 - count;
				if (mCurrentIndex >= count - 1) {
					mCurrentIndex = 0;
				} else {
					mCurrentIndex++;
				}
				res = selectDrawable(mCurrentIndex);
			}
			return res;
		}
	}

	/**
	 * Stops the animation and any pending build for tv, then clears both tags so a later call
	 * finds nothing. The task is stopped through its own flag and null view, not through
	 * AsyncTask.cancel.
	 */
	public static void cancelGifIfExist(TextView tv) {
		MyGifRunnable runnable = (MyGifRunnable) tv.getTag(R.id.tag_textview_anim);
		if (runnable != null) {
			runnable.cancel();
			tv.setTag(R.id.tag_textview_anim, null);
		}
		MyAsyncTask task = (MyAsyncTask)tv.getTag(R.id.tag_textview_anim_task);
		if(task != null){
			task.cancel();
			tv.setTag(R.id.tag_textview_anim_task, null);
		}
	}
}
