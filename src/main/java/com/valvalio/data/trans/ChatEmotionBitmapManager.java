/*
 * Caches decoded GIF emotion frames as BitmapDrawable lists keyed by raw resource id, for as long
 * as at least one caller has registered itself through setAlive. getFrames serves a copy of a
 * cached list, or decodes the resource with gifOpenHelper, keeps only some of the frames, and
 * stores the result, calling delOne to evict an entry once 20 are held. When the last tag is
 * removed, every cached bitmap is recycled. Public entry points and the eviction path are
 * synchronized on the singleton.
 */
package com.valvalio.data.trans;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.LL;
import com.valvalio.youxin.tools.gifOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChatEmotionBitmapManager {

	private static final String TAG = ChatEmotionBitmapManager.class.getSimpleName();
	
	private static ChatEmotionBitmapManager mInstance = new ChatEmotionBitmapManager();
	public static ChatEmotionBitmapManager getInstance() {
		return mInstance;
	}

	private int mMaxCacheCount = 20;
	private SparseArray<Frames> mCacheFrames = new SparseArray<Frames>();
	
	private volatile boolean mIsAlive;
	
	private List<String> mTags = new ArrayList<String>();
	/**
	 * Tags work like a reference count: duplicates are stored, and remove drops one occurrence.
	 * The cache stays alive while any tag remains and is cleared as soon as the list becomes
	 * empty.
	 */
	public synchronized void setAlive(boolean isAlive, final String tag) {
		
		if(isAlive) {
			mTags.add(tag);
		} else {
			mTags.remove(tag);
		}
		
		if(mTags.size() == 0) {
			mIsAlive = false;
			clear();
		} else {
			mIsAlive = true;
		}
	}
	
	/**
	 * Recycles bitmaps with force, so drawables already handed out stop being drawable; getFrames
	 * re-decodes after the next setAlive(true).
	 */
	private synchronized void clear() {
		LL.d(TAG, " clear all cache! ");
		int len = mCacheFrames.size();
		for(int i=0; i<len; i++) {
			int key = mCacheFrames.keyAt(i);
			Frames frame = mCacheFrames.get(key);
			if(frame != null) {
				frame.recycle(true);
			}
		}
		mCacheFrames.clear();
	}
	
	private ChatEmotionBitmapManager() {
	}
	private class Frames {

		private int mAccessCount = 0;
		public int getAccessCount() {
			return mAccessCount;
		}

		private List<BitmapDrawable> mDrawables;
		/**
		 * Returns a fresh list so callers cannot alter the cache. It returns null if any bitmap
		 * was recycled, which lets the caller treat the entry as stale. Only successful reads
		 * raise the access count.
		 */
		public List<BitmapDrawable> getFrames() {
			if(mDrawables != null) {
				List<BitmapDrawable> res = new ArrayList<BitmapDrawable>();
				for(BitmapDrawable bd : mDrawables) {
					
					if(bd == null || bd.getBitmap() == null || bd.getBitmap().isRecycled()) {
						return null;
					} else {
						res.add(bd);
					}					
				}
				mAccessCount++;
				return res;
			}
			return null;
		}
		
		public void addFrame(Bitmap bitmap) {
			if(mDrawables == null) {
				mDrawables = new ArrayList<BitmapDrawable>();
			}
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			bd.setBounds(0, 0, ChatEmotion.W_EMOTION, ChatEmotion.W_EMOTION);
			mDrawables.add(bd);
		}
		
		/**
		 * Without force, only the list is dropped and the bitmaps stay unrecycled, so lists
		 * already returned to callers still draw.
		 */
		public void recycle(boolean isFroce) {
			if(mDrawables != null && mDrawables.size() != 0) {
				if(isFroce) {
					for(BitmapDrawable bd : mDrawables) {
						if(bd != null) {
							if(bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
								bd.getBitmap().recycle();
							}
						}						
					}
					mDrawables.clear();
					mDrawables = null;					
				} else {
					mDrawables.clear();
					mDrawables = null;		
				}
				
			}
		}
	}
	
	public synchronized List<BitmapDrawable> getFrames(int resid) {

		// While no tag is registered, nothing is decoded or cached.
		if(!mIsAlive) {
			return null;
		}

		Frames frames = mCacheFrames.get(resid);
		if(frames != null) {
			List<BitmapDrawable> lst = frames.getFrames();
			if(lst != null && !lst.isEmpty()) {
				return lst;
			} else {
				// A stale entry is removed before re-decoding, so the put below never collides
				// with an old key.
				mCacheFrames.remove(resid);
				frames.recycle(false);
			}
		}

		Frames newFrames = new Frames();
		gifOpenHelper gHelper = new gifOpenHelper();
		gHelper.read(DataApplication.getInstance().getResources().openRawResource(resid));
		Vector<gifOpenHelper.GifFrame> gifFrames = gHelper.getAllFrames();
		int count = gifFrames == null ? 0 : gifFrames.size();
		// keep every second frame of longer animations
		int dp = 1;
		// Example: 7 decoded frames give dp 2, keeping indices 0, 2, 4 and 6 and recycling the
		// rest; 5 frames are all kept.
		if(count > 5) {
			dp = 2;
		}
		for(int i=0; i<count; i++) {
			gifOpenHelper.GifFrame gf = gifFrames.get(i);
			if(gf != null) {				
				Bitmap b = gf.image;
				if(b != null) {
					if(i % dp == 0) {
						newFrames.addFrame(b);
					} else {
						if(!b.isRecycled()) {
							b.recycle();
						}						
					}
				}
			}
		}
		
		gifFrames.clear();
		
		if(mCacheFrames.size() < mMaxCacheCount) {
			mCacheFrames.put(resid, newFrames);
		} else {
			delOne();
			mCacheFrames.put(resid, newFrames);
		}
		
		// Returns null when no frame was decoded, since the Frames list was never created.
		return newFrames.getFrames();
	}
	
	/**
	 * Evicts the entry with the highest access count; on a tie the earlier key in SparseArray
	 * order wins because the comparison is strict. A null slot is evicted at once.
	 */
	private synchronized void delOne() {
		if(mCacheFrames.size() == 0) return;
		
		Frames max = null;
		Frames f = null;
		int maxKey = 0;
		int len = mCacheFrames.size();

		for(int i=0; i<len; i++) {
			int key = mCacheFrames.keyAt(i);
			f = mCacheFrames.get(key);
			if(f == null) {
				maxKey = key;
				break;
			}

			if(max == null || (max.getAccessCount() < f.getAccessCount())) {
				max = f;
				maxKey = key;
			}
		}
		
		Frames removed = mCacheFrames.get(maxKey);
		mCacheFrames.remove(maxKey);
		if(removed != null) {removed.recycle(false);}
	}
}
