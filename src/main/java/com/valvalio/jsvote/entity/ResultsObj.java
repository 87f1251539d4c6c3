/*
 * Groups one voter's answers for a task: the task id, the voter id and a list of per-option
 * results.
 */
package com.valvalio.jsvote.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultsObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taskId = "";
	private String voterId = "";
	/**
	 * Null until setOptions is called, unlike the string fields, which start empty; the getter
	 * returns the very list that was set.
	 */
	private ArrayList<ResultOptObj> options;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public ArrayList<ResultOptObj> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<ResultOptObj> options) {
		this.options = options;
	}

	public String getVoterId() {
		return voterId;
	}

	public void setVoterId(String voterId) {
		this.voterId = voterId;
	}

}
