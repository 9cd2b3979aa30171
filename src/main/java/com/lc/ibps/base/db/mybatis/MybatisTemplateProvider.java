/*
 * Runs arbitrary SQL text through one shared MyBatis statement and returns each row as a Map.
 */
package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.base.db.mybatis.domain.DefaultPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.stereotype.Component;

/**
 * 执行给定的SQL，每行以Map返回
 */
@Component
public class MybatisTemplateProvider {
	private static final String NAMESPACE = "com.lc.ibps.base.sql.common.";

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	public List<Map> query(String sql) {
		return query(sql, null);
	}

	public List<Map> query(String sql, DefaultPage page) {
		Map<String, Object> params = new HashMap<>();
		// The common query statement receives the SQL under "sql" and the page under "page". The
		// one-argument overload passes null for page.
		params.put("sql", sql);
		params.put("page", page);
		return sqlSessionTemplate.selectList(NAMESPACE + "query", params);
	}
}
