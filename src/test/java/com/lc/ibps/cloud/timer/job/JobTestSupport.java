/*
 * Base for job integration tests. runJob schedules a job class on the application's Quartz
 * scheduler and blocks until a listener bound to that job's key reports the run, then returns the
 * job's exception. top points the shared JdbcTemplate at the configured external source for a
 * batch of statements and then points it back; rows and plain jdbc calls use the default source.
 */
package com.lc.ibps.cloud.timer.job;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs a job through the program's Quartz scheduler and reads both databases.
 */
@SpringBootTest(properties = "ibps.quartz.job-file=none.xml")
public abstract class JobTestSupport {
	@Autowired
	private Scheduler scheduler;

	@Autowired
	protected JdbcTemplate jdbc;

	/**
	 * Schedules the job once with the given job data and waits for it: null when it succeeded.
	 */
	protected JobExecutionException runJob(Class<? extends Job> jobClass, Map<String, String> data) throws Exception {
		// With no identity given, Quartz gives each built job a unique key, so the listener below
		// matches only this run.
		JobDetail job = JobBuilder.newJob(jobClass).build();
		job.getJobDataMap().putAll(data);
		CompletableFuture<JobExecutionException> done = new CompletableFuture<>();
		// The listener is added before scheduling, so it still sees a run that finishes at once.
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
			public String getName() {
				return job.getKey().toString();
			}

			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				// Quartz passes null here when the job ran without exception.
				done.complete(e);
			}
		}, KeyMatcher.keyEquals(job.getKey()));
		scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());
		// Waits at most 60 seconds, then throws TimeoutException.
		return done.get(60, TimeUnit.SECONDS);
	}

	/**
	 * Runs statements on the external TOP database.
	 */
	protected void top(String... sqls) {
		// clearDataSource runs in finally, so the shared JdbcTemplate returns to the default
		// source even when a statement fails.
		DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
		try {
			jdbc.batchUpdate(sqls);
		} finally {
			DbContextHolder.clearDataSource();
		}
	}

	protected List<Map<String, Object>> rows(String sql) {
		return jdbc.queryForList(sql);
	}
}
