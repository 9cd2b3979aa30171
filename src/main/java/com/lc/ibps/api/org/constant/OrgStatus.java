/*
 * Two organization states, each carrying the lowercase string stored for it.
 */
package com.lc.ibps.api.org.constant;

/**
 * 状态：激活、未激活
 */
public enum OrgStatus {
	ACTIVED("actived"),
	INACTIVE("inactive");

	private final String value;

	OrgStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
