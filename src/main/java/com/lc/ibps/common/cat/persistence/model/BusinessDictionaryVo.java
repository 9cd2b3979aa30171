/*
 * Adds a parent name and a path name to the business dictionary record; the repository's paged
 * query and its ordered listing by type both return rows of this type.
 */
package com.lc.ibps.common.cat.persistence.model;

import com.lc.ibps.common.cat.persistence.entity.BusinessDictionaryPo;

/**
 * 业务数据字典，带父节点名称和路径名称
 */
public class BusinessDictionaryVo extends BusinessDictionaryPo {
	private String parentName;
	private String pathName;

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
}
