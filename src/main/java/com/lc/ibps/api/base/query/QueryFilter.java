/*
 * Turns request parameters into a page plus simple column conditions for later SQL building. The
 * constructor does all of the parsing, and getConditions exposes the resulting list of
 * column/op/value maps, with op stored exactly as given.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.cloud.entity.APIRequestParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 查询条件：分页及请求中的Q^列名^S（等于）、Q^列名^SL（包含）参数。
 * 列名未经校验，使用前须按表的列白名单检查
 */
public class QueryFilter {
	private final DefaultPage page;
	private final List<Map<String, String>> conditions = new ArrayList<>();

	public QueryFilter(DefaultPage page, List<APIRequestParameter> parameters) {
		this.page = page;
		for (APIRequestParameter parameter : parameters) {
			// The key "Q^name^SL" splits into Q, name and SL and becomes column NAME with op SL.
			// Keys with another number of parts or another prefix are skipped, and "Q^name^" loses
			// its empty trailing part, so it is skipped too.
			String[] parts = parameter.getKey().split("\\^");
			if (parts.length == 3 && "Q".equals(parts[0])) {
				Map<String, String> condition = new HashMap<>();
				// Locale.ROOT keeps the upper-casing independent of the server's default locale.
				condition.put("column", parts[1].toUpperCase(Locale.ROOT));
				condition.put("op", parts[2]);
				condition.put("value", parameter.getValue());
				conditions.add(condition);
			}
		}
	}

	public DefaultPage getPage() {
		return page;
	}

	/**
	 * 每个条件含column、op、value
	 */
	public List<Map<String, String>> getConditions() {
		return conditions;
	}
}
