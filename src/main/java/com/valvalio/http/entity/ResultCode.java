/*
 * Holds two result strings. The only constructor sets RET, and ERRNO stays "" until setERRNO is
 * called.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class ResultCode implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String RET = "";
	private String ERRNO = "";

	/**
	 * There is no no-argument constructor, so every instance must be built with a RET value.
	 */
	public ResultCode(String ret) {
		this.RET = ret;
	}

	public String getRET() {
		return RET;
	}

	public void setRET(String rET) {
		RET = rET;
	}

	public String getERRNO() {
		return ERRNO;
	}

	public void setERRNO(String eRRNO) {
		ERRNO = eRRNO;
	}

}
