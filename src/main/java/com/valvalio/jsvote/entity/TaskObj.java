/*
 * Serializable record of one vote task in the same shape as the task table: text fields for
 * subject, contents, validity, sponsor, abstain and creation time, plus a voted flag. Identity
 * depends on task id alone.
 */
package com.valvalio.jsvote.entity;

import java.io.Serializable;

public class TaskObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String task_id = "";

	private String subject = "";

	private String contents = "";

	/**
	 * TaskDao orders this against a yyyyMMddHHmmss stamp by plain text comparison when purging
	 * expired tasks.
	 */
	private String valid_date = "";

	private String sponsor = "";

	private String abstain = "";

	private String create_t = "";

	/**
	 * TaskDao.update stores this as 1 or 0, and findFriend reads only 1 back as true.
	 */
	private boolean isVoted = false;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getValid_date() {
		return valid_date;
	}

	public void setValid_date(String valid_date) {
		this.valid_date = valid_date;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getAbstain() {
		return abstain;
	}

	public void setAbstain(String abstain) {
		this.abstain = abstain;
	}

	public String getCreate_t() {
		return create_t;
	}

	public void setCreate_t(String create_t) {
		this.create_t = create_t;
	}

	public boolean isVoted() {
		return isVoted;
	}

	public void setVoted(boolean isVoted) {
		this.isVoted = isVoted;
	}

	/**
	 * Two tasks are equal when their task_id strings match, whatever their other fields; objects
	 * of other types fall back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TaskObj) {
			TaskObj u = (TaskObj) o;
			return task_id.equals(u.task_id);
		} else {
			return super.equals(o);
		}
	}

	/**
	 * Derived from task_id only, so it agrees with equals; a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return task_id == null ? 0 : task_id.hashCode();
	}

}
