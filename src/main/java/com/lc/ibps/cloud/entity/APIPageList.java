/*
 * Page of rows returned to clients, with page number, page size and overall row count fixed at
 * construction.
 */
package com.lc.ibps.cloud.entity;

import java.util.List;

/**
 * 一页数据及分页信息
 */
public class APIPageList<T> {
	private final List<T> rows;
	private final int page;
	private final int limit;
	private final int total;

	public APIPageList(List<T> rows, int page, int limit, int total) {
		this.rows = rows;
		this.page = page;
		this.limit = limit;
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public int getTotal() {
		return total;
	}
}
