/*
 * A plain holder with no logic: the caller sets typeKey and keys, and label stays null until
 * something sets it; nothing here checks or derives a value.
 */
package com.lc.ibps.common.vo;

/**
 * 字典转换：按分类key和逗号分隔的多个字典key取显示名称，以逗号连接
 */
public class DictionaryTransfer2LabelVo {
	private String typeKey;
	private String keys;
	private String label;

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
