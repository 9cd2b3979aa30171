/*
 * Reads map values as String or Integer, returning null when the key is missing or maps to null.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

public class MapUtil {
	public static String getString(Map<?, ?> map, Object key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	public static Integer getInteger(Map<?, ?> map, Object key) {
		Object value = map.get(key);
		if (value == null) {
			return null;
		}
		// Numbers are truncated, so 3.9 gives 3. Text is trimmed, so " 12 " gives 12, and
		// non-numeric text throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
	}
}
