/*
 * Record of one red envelope grab, holding user name, amount and time as strings, that can travel
 * either as Serializable or as an Android Parcel. writeToParcel writes the three strings in a
 * fixed order and CREATOR reads them back in that same order, so the two must change together.
 */
package com.valvalio.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RedEnvelopeDetailNew implements Serializable, Cloneable, Parcelable {
	private static final long serialVersionUID = 1L;

	private String USR_NAME = "";						//抢红包用户名
	/**
	 * The amount is kept as text, so any sum or comparison needs parsing first.
	 */
	private String AMOUNT = "";							//红包金额
	private String TIMET = "";							//抢红包时间
	
	public static final Parcelable.Creator<RedEnvelopeDetailNew> CREATOR = new Parcelable.Creator<RedEnvelopeDetailNew>() {
		@Override
		public RedEnvelopeDetailNew createFromParcel(Parcel in) {
			RedEnvelopeDetailNew re = new RedEnvelopeDetailNew();
			re.setUSR_NAME(in.readString());
			re.setAMOUNT(in.readString());
			re.setTIMET(in.readString());
			
			return re;
		}

		@Override
		public RedEnvelopeDetailNew[] newArray(int size) {
			return new RedEnvelopeDetailNew[size];
		}
	};

	public String getUSR_NAME() {
		return USR_NAME;
	}

	public void setUSR_NAME(String uSR_NAME) {
		USR_NAME = uSR_NAME;
	}

	public String getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(USR_NAME);
		dest.writeString(AMOUNT);
		dest.writeString(TIMET);
	}

	public String getTIMET() {
		return TIMET;
	}

	public void setTIMET(String tIMET) {
		TIMET = tIMET;
	}
}
