/*
 * Pairs one option id with the candidate ids chosen for it, held together in one string; both
 * default to empty.
 */
package com.valvalio.jsvote.entity;

import java.io.Serializable;

public class ResultOptObj implements Serializable {

	private static final long serialVersionUID = 1L;
	private String optionId = "";
	private String candidateIds = "";

	public ResultOptObj() {

	}

	public ResultOptObj(String optionId, String candidateIds) {
		this.optionId = optionId;
		this.candidateIds = candidateIds;
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getCandidateIds() {
		return candidateIds;
	}

	public void setCandidateIds(String candidateIds) {
		this.candidateIds = candidateIds;
	}

}
