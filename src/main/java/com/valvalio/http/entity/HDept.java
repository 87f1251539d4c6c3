/*
 * The upper-case field names must match the JSON keys Gson reads; each stays "" when its key is
 * absent.
 */
package com.valvalio.http.entity;

/**
 * LST_DEPT中的部门（Gson按字段名填充）
 */
public class HDept {
	private String DEPT_ID = "";	//部门ID
	private String DEPT_NAME = "";	//部门名称
	private String DEPT_LIQ = "";	//排序序号

	public String getDEPT_ID() {
		return DEPT_ID;
	}
	public String getDEPT_NAME() {
		return DEPT_NAME;
	}
	public String getDEPT_LIQ() {
		return DEPT_LIQ;
	}
}
