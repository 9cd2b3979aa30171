// Stand-in for the async orchestration tool (com.jd.platform.async), which no registry serves: only what this program calls, written from its callers.
package com.jd.platform.async.wrapper;

import com.jd.platform.async.callback.ICallback;
import com.jd.platform.async.callback.IWorker;
import com.jd.platform.async.worker.WorkResult;

/**
 * 工作者、回调与参数的组合
 */
public class WorkerWrapper<T, V> {
	private final IWorker<T, V> worker;
	private final ICallback<T, V> callback;
	private final T param;

	/**
	 * Unlike asyncTool, which rejects a null worker and puts in a default callback, this stub
	 * checks neither, so a missing callback makes work() throw.
	 */
	private WorkerWrapper(Builder<T, V> builder) {
		this.worker = builder.worker;
		this.callback = builder.callback;
		this.param = builder.param;
	}

	/**
	 * 执行工作，并以其结果回调
	 */
	public void work() {
		WorkResult<V> workResult;
		try {
			workResult = new WorkResult<>(worker.action(param), null);
		} catch (Exception e) {
			workResult = new WorkResult<>(null, e);
		}
		callback.result(workResult.getException() == null, param, workResult);
	}

	public static class Builder<T, V> {
		private IWorker<T, V> worker;
		private ICallback<T, V> callback;
		private T param;

		public Builder<T, V> worker(IWorker<T, V> worker) {
			this.worker = worker;
			return this;
		}

		public Builder<T, V> callback(ICallback<T, V> callback) {
			this.callback = callback;
			return this;
		}

		public Builder<T, V> param(T param) {
			this.param = param;
			return this;
		}

		public WorkerWrapper<T, V> build() {
			return new WorkerWrapper<>(this);
		}
	}
}
