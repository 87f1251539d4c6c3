/*
 * One page of query results plus the counts used for paging; pageSize is fixed at 20 here.
 */
package com.valvalio.data.infos;

import java.util.List;

/**
 * 分页（pageNo从0开始）
 */
public class Page<T> {
	private int pageNo = 0;
	private int pageSize = 20;
	private int totalCount = 0;
	private List<T> result;

	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * Rounds up: 45 items give (45 + 19) / 20 = 3 pages and 0 items give 0, so isHasNext is true
	 * for pageNo 0 and 1 but false for 2.
	 */
	public int getTotalPages() {
		return (totalCount + pageSize - 1) / pageSize;
	}
	public boolean isHasPre() {
		return pageNo > 0;
	}
	public boolean isHasNext() {
		return pageNo + 1 < getTotalPages();
	}
	public List<T> getResult() {
		return result;
	}
	public void setResult(List<T> result) {
		this.result = result;
	}
}
