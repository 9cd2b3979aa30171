/*
 * Keeps the data source alias in a ThreadLocal, which DynamicDataSource reads on each connection
 * lookup.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程使用的数据源别名，未设置时使用主数据源
 */
public class DbContextHolder {
	private static final ThreadLocal<String> ALIAS = new ThreadLocal<>();

	/**
	 * 本线程之后的查询发往该别名的数据源，直至clearDataSource
	 */
	public static void setDataSource(String alias, String dbType) {
		ALIAS.set(alias);
	}

	public static String getDataSource() {
		return ALIAS.get();
	}

	/**
	 * Call this once the work finishes, so a pooled thread does not carry the alias into its next
	 * task.
	 */
	public static void clearDataSource() {
		ALIAS.remove();
	}
}
