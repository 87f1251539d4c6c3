/*
 * Serializable holder of an event ID and a list of RedEnvelopeDetailNew entries.
 */
package com.valvalio.http.entity;

import java.io.Serializable;
import java.util.List;

public class RedEnvelopeDetailArr implements Serializable,Cloneable {
	
	private static final long serialVersionUID = 1L;
	private String EVENT_ID = "";						//活动编号
	/**
	 * LST is null after the no-argument constructor; the two-argument constructor stores the given
	 * list itself, not a copy, so later changes to that list show up here.
	 */
	private List <RedEnvelopeDetailNew> LST = null;		//红包明细列表
	
	public RedEnvelopeDetailArr() {
		
	}
	
	public RedEnvelopeDetailArr(String EVENT_ID, List<RedEnvelopeDetailNew> LST) {
		this();
		this.EVENT_ID = EVENT_ID;
		this.LST = LST;
	}

	public String getEVENT_ID() {
		return EVENT_ID;
	}

	public void setEVENT_ID(String EVENT_ID) {
		this.EVENT_ID = EVENT_ID;
	}

	public List<RedEnvelopeDetailNew> getLST() {
		return LST;
	}

	public void setLST(List<RedEnvelopeDetailNew> LST) {
		this.LST = LST;
	}
}
