/*
 * A role as PartyRole writes it. id and name are also saved to the shared party entity row typed
 * as ROLE, while roleAlias, subSystemId and roleNote stay in the role record only.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyRolePo {
	private String id;
	private String name;
	private String roleAlias;
	private String subSystemId;
	private String roleNote;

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

	public String getRoleAlias() {
		return roleAlias;
	}

	public void setRoleAlias(String roleAlias) {
		this.roleAlias = roleAlias;
	}

	public String getSubSystemId() {
		return subSystemId;
	}

	public void setSubSystemId(String subSystemId) {
		this.subSystemId = subSystemId;
	}

	public String getRoleNote() {
		return roleNote;
	}

	public void setRoleNote(String roleNote) {
		this.roleNote = roleNote;
	}
}
