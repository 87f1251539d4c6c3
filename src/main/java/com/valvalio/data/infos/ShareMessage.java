/*
 * Represents a shared post with its author, text, a description, image paths joined by '|', a
 * time, a type, a link and an attached list of ShareComment. The comment list is created lazily by
 * addComentFirst and addComents, and trimmed by delComment, which relies on ShareComment.equals.
 * The two paging flags and the cached time string stay in memory only. writeToParcel sends nine
 * scalar fields followed by the comment array, and CREATOR reads them back in the same order.
 */
package com.valvalio.data.infos;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvalio.youxin.tools.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareMessage implements Parcelable {

	private String content;
	private String discription;
	private String imgpath;
	private String mid;
	private long time;
	private String type;
	private String uid;
	private String url;
	private String uname;

	public ShareMessage() {

	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public boolean isRequestingComments() {
		return isRequestingComments;
	}

	public void setRequestingComments(boolean isRequestingComments) {
		this.isRequestingComments = isRequestingComments;
	}

	public boolean isHasOlderCommnets() {
		return hasOlderCommnets;
	}

	public void setHasOlderCommnets(boolean hasOlderCommnets) {
		this.hasOlderCommnets = hasOlderCommnets;
	}

	/**
	 * Paging state starts as "older comments may exist" and "no request in flight". Neither flag
	 * is parceled, so a recreated message always restarts from these defaults.
	 */
	private boolean hasOlderCommnets = true;
	private boolean isRequestingComments = false;

	/**
	 * Splits imgpath on a literal '|', which must be escaped in the regex. For example,
	 * "a.jpg|b.jpg" gives 2 and a null path gives 0. String.split drops trailing empty pieces, so
	 * "a|b|" also gives 2.
	 */
	public int getImgCount(){
		int count = 0;
		String[] imgs = null;
		if(imgpath != null){
			imgs = imgpath.split("\\|");
		}
		if(imgs != null){
			count = imgs.length;
		}
		return count;
	}
	
	/**
	 * Re-splits imgpath on every call. i must lie in 0..getImgCount()-1, or the array access
	 * throws. A null path returns null for any i.
	 */
	public String getImgUrl(int i){
		String str = null;
		String[] imgs = null;
		if(imgpath == null){
			imgs = null;
		}else{
			imgs = imgpath.split("\\|");
		}
		if(imgs != null){
			str = imgs[i];
		}
		return str;
	}
	
	/**
	 * Returns a fresh array on each call, or null when there is no image path.
	 */
	public String[] getImgs(){
		String[] imgs = null;
		if(imgpath == null){
			imgs = null;
		}else{
			imgs = imgpath.split("\\|");
		}
		
		return imgs;
	}
	
	/**
	 * List.remove deletes the first comment whose cid, mid, muid and uid equal the argument's. A
	 * null or empty list is left alone.
	 */
	public void delComment(ShareComment comment){
		if(comment != null && comments != null && comments.size() != 0){
			comments.remove(comment);
		}
	}
	
	/**
	 * Puts the comment at index 0, the top of the list, creating the list on first use. Null
	 * comments are ignored.
	 */
	public void addComentFirst(ShareComment comment){
		if(comment == null){
			return;
		}
		if(comments == null){
			comments = new ArrayList<ShareComment>();
		}
		comments.add(0, comment);
	}
	
	/**
	 * Appends the batch after the existing comments in the given order. A null or empty batch does
	 * not create the list.
	 */
	public void addComents(List<ShareComment> ls){
		if(ls == null || ls.size() == 0){
			return;
		}
		if(comments == null){
			comments = new ArrayList<ShareComment>();
		}
		comments.addAll(ls);
	}
	
	private List<ShareComment> comments;
	public List<ShareComment> getComments() {
		return comments;
	}

	public void setComments(List<ShareComment> comments) {
		this.comments = comments;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * Cached display string for time. It is filled by getSTime or setTime and is never parceled.
	 */
	private String mSTime;

	public long getTime() {
		return time;
	}

	public String getSTime() {
		if (mSTime == null) {
			mSTime = TimeUtil.getTimeShort(time);
		}
		return mSTime;
	}

	public void setTime(long time) {
		this.time = time;
		mSTime = TimeUtil.getTimeShort(time);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int hashCode() {
		// Built from uid and mid, the same two fields equals compares.
		return uid.hashCode() * mid.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Messages are the same when both uid and mid match. Content and comments do not matter.
		return o instanceof ShareMessage
				&& ((ShareMessage) o).getUid().equals(uid)
				&& ((ShareMessage) o).getMid().equals(mid);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(discription);
		dest.writeString(imgpath);
		dest.writeString(mid);
		dest.writeLong(time);
		dest.writeString(type);
		dest.writeString(uid);		
		dest.writeString(uname);	
		dest.writeString(url);
		
		// The comment array is always the last item written, even when it is null.
		// createFromParcel reads exactly one array after the nine scalar fields.
		if(comments != null){
			ShareComment[] comment = new ShareComment[comments.size()];
			dest.writeParcelableArray(comments.toArray(comment), flags);
		}else{
			// keeps the parcel layout in step with createFromParcel
			dest.writeParcelableArray(null, flags);
		}
	}

	public static final Parcelable.Creator<ShareMessage> CREATOR = new Parcelable.Creator<ShareMessage>() {
		public ShareMessage[] newArray(int size) {
			return new ShareMessage[size];
		}

		// Mirrors writeToParcel's order. A null array leaves comments null, so a message sent with
		// no list arrives with no list. ShareComment's class loader is passed so the array
		// elements can be instantiated.
		public ShareMessage createFromParcel(Parcel in) {
			ShareMessage mes = new ShareMessage();
			mes.content = in.readString();
			mes.discription = in.readString();
			mes.imgpath = in.readString();
			mes.mid = in.readString();
			mes.time = in.readLong();
			mes.type = in.readString();
			mes.uid = in.readString();
			mes.uname = in.readString();
			mes.url = in.readString();
			
			Parcelable[] ls = null;
			ls = in.readParcelableArray(ShareComment.class.getClassLoader());
			if(ls != null){
				if(mes.comments == null){
					mes.comments = new ArrayList<ShareComment>();
				}
				for(Parcelable p : ls){
					mes.comments.add((ShareComment) p);
				}
			}
			return mes;
		}
	};
}
