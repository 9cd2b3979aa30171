/*
 * One key/value pair. QueryFilter reads keys shaped like Q^column^op as filter conditions.
 */
package com.lc.ibps.cloud.entity;

/**
 * 请求参数：键和值
 */
public class APIRequestParameter {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
