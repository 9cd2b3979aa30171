/*
 * Unchecked exception with an optional numeric state. The state stays null unless the state-taking
 * constructor is used.
 */
package com.lc.ibps.base.core.exception;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private Integer state;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		// Reuses the cause's message, so callers see it without unwrapping.
		super(cause.getMessage(), cause);
	}

	public BaseException(Integer state, String message) {
		super(message);
		this.state = state;
	}

	public Integer getState() {
		return state;
	}
}
