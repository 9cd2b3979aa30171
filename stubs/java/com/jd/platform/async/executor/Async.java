// Stand-in for the async orchestration tool (com.jd.platform.async), which no registry serves: only what this program calls, written from its callers.
package com.jd.platform.async.executor;

import com.jd.platform.async.wrapper.WorkerWrapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 并行执行一组工作
 */
public class Async {
	/**
	 * 并行执行各工作，返回是否全部在timeout毫秒内结束；超时的工作仍会执行完
	 */
	public static boolean beginWork(long timeout, WorkerWrapper... workerWrappers) throws InterruptedException {
		ExecutorService executorService = Executors.newFixedThreadPool(Math.max(workerWrappers.length, 1));
		for (WorkerWrapper workerWrapper : workerWrappers) {
			executorService.execute(workerWrapper::work);
		}
		executorService.shutdown();
		return executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
	}
}
