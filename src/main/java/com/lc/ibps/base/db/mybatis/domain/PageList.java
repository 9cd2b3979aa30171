/*
 * A list holding one page's rows together with page, limit and total.
 */
package com.lc.ibps.base.db.mybatis.domain;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 一页查询结果，带页码、每页条数和总条数
 */
public class PageList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	private final int page;
	private final int limit;
	private final int total;

	public PageList(Collection<E> rows, int page, int limit, int total) {
		// Copies the rows into this list. total is the count across all pages, not size().
		super(rows);
		this.page = page;
		this.limit = limit;
		this.total = total;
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
