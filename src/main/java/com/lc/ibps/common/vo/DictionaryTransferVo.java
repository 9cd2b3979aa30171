/*
 * A plain holder with no logic: typeKey and key are the inputs, and pathName stays null until set;
 * nothing here checks or derives a value.
 */
package com.lc.ibps.common.vo;

/**
 * 字典转换：按分类key和字典key取完整路径名称
 */
public class DictionaryTransferVo {
	private String typeKey;
	private String key;
	private String pathName;

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
}
