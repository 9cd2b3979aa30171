/*
 * Query request body: filter parameters plus paging. Both are non-null by default, so a fresh
 * request works as is. QueryFilter loops over the parameters, so they must not be set to null.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.base.db.mybatis.domain.DefaultPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询请求：参数列表和请求的分页
 */
public class APIRequest {
	private List<APIRequestParameter> parameters = new ArrayList<>();
	private DefaultPage requestPage = new DefaultPage();

	public List<APIRequestParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<APIRequestParameter> parameters) {
		this.parameters = parameters;
	}

	public DefaultPage getRequestPage() {
		return requestPage;
	}

	public void setRequestPage(DefaultPage requestPage) {
		this.requestPage = requestPage;
	}
}
