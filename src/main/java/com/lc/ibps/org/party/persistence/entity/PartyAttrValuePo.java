/*
 * One value of a party attribute: the party it belongs to, the attribute definition's id and the
 * text value. PartyAttrValue.createBatch assigns the id before inserting.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyAttrValuePo {
	private String id;
	private String partyID;
	private String attrID;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartyID() {
		return partyID;
	}

	public void setPartyID(String partyID) {
		this.partyID = partyID;
	}

	public String getAttrID() {
		return attrID;
	}

	public void setAttrID(String attrID) {
		this.attrID = attrID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
