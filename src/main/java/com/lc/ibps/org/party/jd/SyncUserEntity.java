/*
 * The parameter for one async sync worker: the function to run and the page of rows it runs on,
 * both fixed at construction. It also holds a name, page number and limit, set afterwards, which
 * SyncUserWorker only writes into its log lines.
 */
package com.lc.ibps.org.party.jd;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 异步同步一页人员的参数：同步函数及该页数据
 */
public class SyncUserEntity {
	private final Function<List<Map>, Void> func;
	private final List<Map> userInfos;
	private String name;
	private int page;
	private int limit;

	public SyncUserEntity(Function<List<Map>, Void> func, List<Map> userInfos) {
		this.func = func;
		this.userInfos = userInfos;
	}

	public Function<List<Map>, Void> getFunc() {
		return func;
	}

	public List<Map> getUserInfos() {
		return userInfos;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
