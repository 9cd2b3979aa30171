/*
 * Base for HTTP providers. It builds a QueryFilter from an APIRequest, wraps a paged query result
 * for the response, records failures in an APIResult, and reaches the current servlet response.
 */
package com.lc.ibps.cloud.provider;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.mybatis.domain.PageList;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 服务提供者基类
 */
public abstract class GenericProvider {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected QueryFilter getQueryFilter(APIRequest request) {
		return new QueryFilter(request.getRequestPage(), request.getParameters());
	}

	/**
	 * 分页查询结果（PageList）转为接口的分页列表
	 */
	protected <T> APIPageList<T> getAPIPageList(List<T> list) {
		// The list must be a PageList, which carries the paging totals. Any other List throws
		// ClassCastException.
		PageList<T> pageList = (PageList<T>) list;
		return new APIPageList<>(pageList, pageList.getPage(), pageList.getLimit(), pageList.getTotal());
	}

	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		logger.error(message, e);
		result.setState(state);
		result.setMessage(message);
		// The cause is the exception's own message, which may be null.
		result.setCause(e.getMessage());
	}

	protected HttpServletResponse getResponse() {
		// Works only on a thread bound to an HTTP request. Otherwise currentRequestAttributes
		// throws IllegalStateException.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}
}
