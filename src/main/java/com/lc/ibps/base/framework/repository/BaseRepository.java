/*
 * Base for repositories bound to one MyBatis namespace. Subclasses read through selectOne and
 * selectList, which consult a per-instance cache, and write through write, which empties that
 * cache.
 */
package com.lc.ibps.base.framework.repository;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;

/**
 * 仓库基类：读取经过本仓库的缓存，写入本仓库的数据时清空缓存；
 * 线程在setSkipCache与removeSkipCache之间直接读库
 */
public abstract class BaseRepository {
	private final String namespace;

	private final Map<String, Object> cache = new ConcurrentHashMap<>();

	/**
	 * Per-thread flag, so one thread can bypass the cache without affecting others.
	 */
	private final ThreadLocal<Boolean> skipCache = new ThreadLocal<>();

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	protected BaseRepository(String namespace) {
		// Appending the dot lets subclasses pass bare statement names.
		this.namespace = namespace + ".";
	}

	public void setSkipCache() {
		skipCache.set(Boolean.TRUE);
	}

	public void removeSkipCache() {
		skipCache.remove();
	}

	protected <T> T selectOne(String statement, Object param) {
		return cached(statement, param, () -> sqlSessionTemplate.selectOne(namespace + statement, param));
	}

	protected <E> List<E> selectList(String statement, Object param) {
		return cached(statement, param, () -> sqlSessionTemplate.selectList(namespace + statement, param));
	}

	/**
	 * 写入本仓库的数据并清空缓存
	 */
	public int write(String statement, Object param) {
		try {
			return sqlSessionTemplate.update(namespace + statement, param);
		} finally {
			// Cleared in finally, so the cache is emptied even when the update fails.
			cache.clear();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T cached(String statement, Object param, Supplier<T> loader) {
		if (Boolean.TRUE.equals(skipCache.get())) {
			return loader.get();
		}
		// Keys combine the statement name with param's toString(), for example "get:42". A null
		// param becomes "get:null".
		String key = statement + ":" + Objects.toString(param);
		T value = (T) cache.get(key);
		if (value == null) {
			value = loader.get();
			// Null results are not cached, so a missing row is queried again on every call.
			if (value != null) {
				cache.put(key, value);
			}
		}
		return value;
	}
}
