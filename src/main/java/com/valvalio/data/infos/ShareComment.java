/*
 * Holds one comment on a shared message and carries it between Android components through Parcel.
 * CREATOR and writeToParcel must keep the same field order. The formatted time in mSTime is never
 * parceled. getSTime rebuilds it on first use, and setTime refreshes it.
 */
package com.valvalio.data.infos;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvalio.youxin.tools.TimeUtil;

public class ShareComment implements Parcelable {

	/**
	 * Reads cid, uname, mid, uid, content, time and muid in exactly the order writeToParcel writes
	 * them. Any reordering on one side shifts every later field.
	 */
	public static final Parcelable.Creator<ShareComment> CREATOR = new Parcelable.Creator<ShareComment>() {
		public ShareComment createFromParcel(Parcel in) {
			ShareComment comment = new ShareComment();
			comment.cid = in.readString();
			comment.uname = in.readString();
			comment.mid = in.readString();
			comment.uid = in.readString();
			comment.content = in.readString();
			comment.time = in.readLong();
			comment.muid = in.readString();
			return comment;
		}

		public ShareComment[] newArray(int size) {
			return new ShareComment[size];
		}
	};

	public String getUname() {
		return uname;
	}

	public void setUname(String cname) {
		this.uname = cname;
	}

	private String cid;
	private String uname;
	private String mid;
	private String uid;
	private String muid;
	private String content;
	private long time;
	private String mSTime;

	public String getMuid() {
		return muid;
	}

	public void setMuid(String muid) {
		this.muid = muid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Formats the time once and caches it. This covers objects made by CREATOR, where only the raw
	 * time was restored.
	 */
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int hashCode() {
		// Combines the same four ids that equals compares, so comments that are equal also get
		// equal hash codes. That matters for list removal and hashed collections.
		return cid.hashCode() * mid.hashCode() * muid.hashCode()
				* uid.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Two comments match when cid, mid, muid and uid are all equal. Name, content and time are
		// ignored.
		return o instanceof ShareComment
				&& ((ShareComment) o).getCid().equals(cid)
				&& ((ShareComment) o).getMid().equals(mid)
				&& ((ShareComment) o).getMuid().equals(muid)
				&& ((ShareComment) o).getUid().equals(uid);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is a contract with CREATOR.createFromParcel and must change
		// together with it.
		dest.writeString(cid);
		dest.writeString(uname);
		dest.writeString(mid);
		dest.writeString(uid);
		dest.writeString(content);
		dest.writeLong(time);
		dest.writeString(muid);
	}

}
