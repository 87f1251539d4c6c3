/*
 * Keeps an address and two further strings, la and lo. All three are set once in the constructor
 * and can only be read afterwards, since there are no setters.
 */
package com.valvalio.data.infos;

import java.io.Serializable;

public class LocationInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mAddress;
	private String mLa;
	private String mLo;
	
	public LocationInfo(String address, String la, String lo){
		mAddress = address;
		mLa = la;
		mLo = lo;
	}
	public String getAddress() {
		return mAddress;
	}
	
	public String getLa() {
		return mLa;
	}
	
	
	public String getLo() {
		return mLo;
	}

	
}
