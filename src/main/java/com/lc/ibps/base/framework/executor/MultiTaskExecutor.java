/*
 * Runs keyed tasks in parallel and collects each task's outcome by key. The calls go in this
 * order: addTask for each task, start once, waitForTasks, then getResults. start shuts the pool
 * down, so it is meant to run once.
 */
package com.lc.ibps.base.framework.executor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在给定线程池上并行执行一组任务；每个任务返回其异常，成功时返回null。
 * 任务全部结束后关闭线程池
 */
public class MultiTaskExecutor {
	private static final Logger logger = LoggerFactory.getLogger(MultiTaskExecutor.class);

	private final String name;
	private final ExecutorService executorService;
	/**
	 * Insertion-ordered, so tasks are submitted and results appear in the order they were added. A
	 * repeated key replaces the earlier task.
	 */
	private final Map<String, Callable<Exception>> tasks = new LinkedHashMap<>();
	private final Map<String, Future<Exception>> futures = new LinkedHashMap<>();
	private final Map<String, Exception> results = new LinkedHashMap<>();

	public MultiTaskExecutor(String name, ExecutorService executorService) {
		this.name = name;
		this.executorService = executorService;
	}

	public void addTask(String key, Callable<Exception> task) {
		tasks.put(key, task);
	}

	public void start() {
		logger.debug("{} starts {} tasks.", name, tasks.size());
		// Every task must be submitted before shutdown, because shutdown rejects new submissions
		// but lets already queued tasks finish.
		tasks.forEach((key, task) -> futures.put(key, executorService.submit(task)));
		executorService.shutdown();
	}

	/**
	 * 等待全部任务结束，收集各任务的结果
	 */
	public boolean waitForTasks() throws InterruptedException {
		for (Map.Entry<String, Future<Exception>> entry : futures.entrySet()) {
			try {
				// get blocks until that task ends. An interrupt here propagates and leaves later
				// results uncollected.
				results.put(entry.getKey(), entry.getValue().get());
			} catch (ExecutionException e) {
				// When a task throws an Exception, that cause is recorded. An Error cause keeps
				// the ExecutionException wrapper.
				results.put(entry.getKey(), e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
			}
		}
		return futures.values().stream().allMatch(Future::isDone);
	}

	public Map<String, Exception> getResults() {
		return results;
	}
}
