/*
 * Null-tolerant string checks plus concatenation. isBlank also treats whitespace-only text as
 * empty.
 */
package com.lc.ibps.base.core.util.string;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * 依次拼接各部分
	 */
	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// StringBuilder appends null as "null", so build("a", 1, null) returns "a1null".
			sb.append(part);
		}
		return sb.toString();
	}
}
