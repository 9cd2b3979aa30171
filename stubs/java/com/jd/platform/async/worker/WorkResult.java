// Stand-in for the async orchestration tool (com.jd.platform.async), which no registry serves: only what this program calls, written from its callers.
package com.jd.platform.async.worker;

/**
 * 一项工作的结果，失败时带有其异常
 */
public class WorkResult<V> {
	private final V result;
	private final Exception exception;

	public WorkResult(V result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public V getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
