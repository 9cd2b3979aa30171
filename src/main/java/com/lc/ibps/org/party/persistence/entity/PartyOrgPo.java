/*
 * An organization as PartyOrg writes it. id and name are also copied into the shared party entity
 * row on each create or update, while parentId, levelID, status and orgAlias stay in the
 * organization record only.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyOrgPo {
	private String id;
	private String name;
	private String parentId;
	private String levelID;
	private String status;
	private String orgAlias;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLevelID() {
		return levelID;
	}

	public void setLevelID(String levelID) {
		this.levelID = levelID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrgAlias() {
		return orgAlias;
	}

	public void setOrgAlias(String orgAlias) {
		this.orgAlias = orgAlias;
	}
}
