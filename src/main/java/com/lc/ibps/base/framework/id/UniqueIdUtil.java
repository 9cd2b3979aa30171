/*
 * Generates primary keys as snowflake IDs in string form, using Hutool.
 */
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

/**
 * 新记录的主键：雪花算法生成的数字串
 */
public class UniqueIdUtil {
	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}
}
