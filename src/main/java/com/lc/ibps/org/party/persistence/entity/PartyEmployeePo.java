/*
 * An employee record as PartyEmployee.syncDataSplit fills it. Id, name and account come straight
 * from the source row, status holds an OrgStatus value, and orgID holds the organization id, with
 * "0" mapped to "03".
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyEmployeePo {
	private String id;
	private String name;
	private String account;
	private String status;
	private String orgID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}
}
