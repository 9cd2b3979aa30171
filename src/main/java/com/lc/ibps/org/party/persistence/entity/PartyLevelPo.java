/*
 * An organization level with an id, name, type and a numeric level that may be null; PartyLevel
 * writes it as a whole and PartyLevelRepository reads it by id.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyLevelPo {
	private String id;
	private String name;
	private String type;
	private Integer level;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}
