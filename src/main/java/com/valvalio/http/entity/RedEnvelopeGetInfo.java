/*
 * A serializable bean of ten String fields with a getter and a setter for each. Every field starts
 * as an empty string, so a new instance returns "" rather than null until a setter stores
 * something else.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class RedEnvelopeGetInfo implements Serializable, Cloneable{
	
	/**
	 * The UID is fixed, so serialization does not reject an older stream because of a computed
	 * UID. Field initializers do not run during deserialization, so a field missing from the
	 * stream comes back null, not "".
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each field starts empty. Code that reads a fresh object sees "" instead of null.
	 */
	private String USR_NAME = "";
	private String EVENT_ID = "";
	private String OBJ_TYPE = "";
	private String OBJ_ID = "";
	private String CONTENT = "";
	private String PACKAGE_NUM = "";
	private String TOTAL_MONEY = "";
	private String RANGE = "";
	private String AMOUNT = "";
	private String EVENT_TIME = "";
	public String getEVENT_TIME() {
		return EVENT_TIME;
	}
	public void setEVENT_TIME(String eVENT_TIME) {
		EVENT_TIME = eVENT_TIME;
	}
	public String getUSR_NAME() {
		return USR_NAME;
	}
	public void setUSR_NAME(String uSR_NAME) {
		USR_NAME = uSR_NAME;
	}
	public String getEVENT_ID() {
		return EVENT_ID;
	}
	public void setEVENT_ID(String eVENT_ID) {
		EVENT_ID = eVENT_ID;
	}
	public String getOBJ_TYPE() {
		return OBJ_TYPE;
	}
	public void setOBJ_TYPE(String oBJ_TYPE) {
		OBJ_TYPE = oBJ_TYPE;
	}
	public String getOBJ_ID() {
		return OBJ_ID;
	}
	public void setOBJ_ID(String oBJ_ID) {
		OBJ_ID = oBJ_ID;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getPACKAGE_NUM() {
		return PACKAGE_NUM;
	}
	public void setPACKAGE_NUM(String pACKAGE_NUM) {
		PACKAGE_NUM = pACKAGE_NUM;
	}
	public String getTOTAL_MONEY() {
		return TOTAL_MONEY;
	}
	public void setTOTAL_MONEY(String tOTAL_MONEY) {
		TOTAL_MONEY = tOTAL_MONEY;
	}
	public String getRANGE() {
		return RANGE;
	}
	public void setRANGE(String rANGE) {
		RANGE = rANGE;
	}
	public String getAMOUNT() {
		return AMOUNT;
	}
	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}
	
	
}
