/*
 * Error states returned by the dictionary service. Each one pairs a numeric code in the 6120001 to
 * 6120004 range with its Chinese message, and callers read both through the getters.
 */
package com.lc.ibps.api.base.constants;

/**
 * 返回状态码及说明
 */
public enum StateEnum {
	ERROR_BIZ_CAT_DICTIONARY(6120001, "业务数据字典操作失败"),
	ERROR_BIZ_CAT_TYPE_KEY_FORMAT(6120002, "字典值代码只能由字母、数字、下划线和中划线组成，且以字母或数字开头"),
	ERROR_CAT_CATEGORY(6120003, "分类不存在或父节点不属于该分类"),
	ERROR_BIZ_CAT_DICTIONARY_SN_EXISTED(6120004, "同层顺序已存在");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
