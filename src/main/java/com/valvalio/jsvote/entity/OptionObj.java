/*
 * Serializable holder for one option of a task, with its id, contents, task id, a can_id link and
 * a can label.
 */
package com.valvalio.jsvote.entity;

import java.io.Serializable;

public class OptionObj implements Serializable {

	private static final long serialVersionUID = 1L;
	private String option_id = "";
	private String option_contents = "";
	/**
	 * Starts as the literal shown until setCan replaces it; the other fields start empty.
	 */
	private String can = "投票";
	private String task_id = "";
	private String can_id = "";

	public String getOption_id() {
		return option_id;
	}

	public void setOption_id(String option_id) {
		this.option_id = option_id;
	}

	public String getOption_contents() {
		return option_contents;
	}

	public void setOption_contents(String option_contents) {
		this.option_contents = option_contents;
	}

	public String getCan() {
		return can;
	}

	public void setCan(String can) {
		this.can = can;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getCan_id() {
		return can_id;
	}

	public void setCan_id(String can_id) {
		this.can_id = can_id;
	}

}
