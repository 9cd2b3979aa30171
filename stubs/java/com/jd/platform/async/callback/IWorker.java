// Stand-in for the async orchestration tool (com.jd.platform.async), which no registry serves: only what this program calls, written from its callers.
package com.jd.platform.async.callback;

/**
 * 工作者：对参数执行一项工作并返回结果
 */
public interface IWorker<T, V> {
	V action(T param);
}
