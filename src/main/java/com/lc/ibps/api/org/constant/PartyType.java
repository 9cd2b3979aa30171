/*
 * Three party types, each carrying the uppercase string that identifies it.
 */
package com.lc.ibps.api.org.constant;

/**
 * 参与者类型
 */
public enum PartyType {
	ORG("ORG"),
	EMPLOYEE("EMPLOYEE"),
	ROLE("ROLE");

	private final String value;

	PartyType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
