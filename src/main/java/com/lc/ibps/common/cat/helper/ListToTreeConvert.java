/*
 * Maps one item to a tree node; ListToTree reads the node's "id" and "parentId" entries.
 */
package com.lc.ibps.common.cat.helper;

import java.util.Map;

/**
 * 把一个对象转为树节点：须含id和parentId
 */
public interface ListToTreeConvert<T> {
	Map<String, Object> convert(T obj);
}
