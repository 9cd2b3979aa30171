/*
 * Row for one dictionary entry, linked to its type by typeId and to its parent by parentId. key
 * identifies the entry for lookups within its type, and sn orders entries on the same level.
 */
package com.lc.ibps.common.cat.persistence.entity;

/**
 * 业务数据字典；顶层字典的父ID为分类ID
 */
public class BusinessDictionaryPo {
	private String id;
	private String typeId;
	private String parentId;
	private String key;
	private String name;
	/**
	 * Set on import from the sn attribute through Integer.valueOf, so it is null when that
	 * attribute is absent.
	 */
	private Integer sn;
	/**
	 * Kept on import as the raw string of the enabled attribute, not as a boolean.
	 */
	private String enabled;
	private String fullName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
