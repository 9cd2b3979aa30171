/*
 * A party attribute definition: an id and the key that PartyAttrRepository looks it up by.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyAttrPo {
	private String id;
	private String key;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
