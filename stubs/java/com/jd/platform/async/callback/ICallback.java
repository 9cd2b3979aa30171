// Stand-in for the async orchestration tool (com.jd.platform.async), which no registry serves: only what this program calls, written from its callers.
package com.jd.platform.async.callback;

import com.jd.platform.async.worker.WorkResult;

/**
 * 工作结束后的回调
 */
public interface ICallback<T, V> {
	void result(boolean success, T param, WorkResult<V> workResult);
}
