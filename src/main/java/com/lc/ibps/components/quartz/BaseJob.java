/*
 * Quartz entry point for jobs. execute runs the subclass's executeJob, logs any Exception under
 * the job's key, and rethrows it as the cause of a JobExecutionException, which Quartz and job
 * listeners then receive.
 */
package com.lc.ibps.components.quartz;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务基类：执行executeJob，失败时报告给Quartz
 */
public abstract class BaseJob implements Job {
	private static final Logger logger = LoggerFactory.getLogger(BaseJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			executeJob(context);
		} catch (Exception e) {
			logger.error("job {} failed: {}", context.getJobDetail().getKey(), e.getMessage(), e);
			// The original exception stays reachable through getCause, so its message survives the
			// wrapping.
			throw new JobExecutionException(e);
		}
	}

	public abstract void executeJob(JobExecutionContext context) throws Exception;
}
