/*
 * Serializable holder for one candidate of a task, with account, name, id and task id, plus a sort
 * key tied to the name and a selection flag.
 */
package com.valvalio.jsvote.entity;

import com.valvalio.jsvote.util.PingyinUtil;

import java.io.Serializable;

public class CandidateObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String candidate_acc = "";

	private String candidate_name = "";

	private String candidate_id = "";

	private String task_id = "";

	private String sortKey = "";

	public String getCandidate_acc() {
		return candidate_acc;
	}

	public void setCandidate_acc(String candidate_acc) {
		this.candidate_acc = candidate_acc;
	}

	public String getCandidate_name() {
		return candidate_name;
	}

	/**
	 * Setting the name also refreshes sortKey from PingyinUtil.toSpell(name); if that call throws,
	 * the error is printed and sortKey keeps its earlier value.
	 */
	public void setCandidate_name(String candidate_name) {
		this.candidate_name = candidate_name;
		try {
			this.sortKey = PingyinUtil.toSpell(candidate_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCandidate_id() {
		return candidate_id;
	}

	public void setCandidate_id(String candidate_id) {
		this.candidate_id = candidate_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getSortKey() {
		return sortKey;
	}

	/**
	 * An explicit key overrides the derived one until the next setCandidate_name call.
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Selection flag, false until setChoused changes it.
	 */
	private boolean isChoused = false;

	public boolean isChoused() {
		return isChoused;
	}

	public void setChoused(boolean isChoused) {
		this.isChoused = isChoused;
	}

}
