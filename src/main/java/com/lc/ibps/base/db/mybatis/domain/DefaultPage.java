/*
 * Page number and page size, defaulting to page 1 with 20 rows.
 */
package com.lc.ibps.base.db.mybatis.domain;

/**
 * 分页参数，页码从1开始
 */
public class DefaultPage {
	private int page = 1;
	private int limit = 20;

	public DefaultPage() {
	}

	public DefaultPage(int page, int limit) {
		this.page = page;
		this.limit = limit;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOffset() {
		// Page 3 with limit 20 gives offset 40. Page 1 gives 0, and pages below 1 give negative
		// offsets.
		return (page - 1) * limit;
	}
}
