/*
 * Response envelope carrying state, message, cause, data and named extra variables.
 * GenericProvider.setExceptionResult fills in state, message and cause on failure.
 */
package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回结果，默认为成功状态
 */
public class APIResult<T> {
	public static final int SUCCESS = 200;

	private int state = SUCCESS;
	private String message;
	private String cause;
	private T data;
	/**
	 * Starts as an empty map, so addVariable works without setVariables. Passing null to
	 * setVariables makes addVariable throw.
	 */
	private Map<String, Object> variables = new HashMap<>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}
}
