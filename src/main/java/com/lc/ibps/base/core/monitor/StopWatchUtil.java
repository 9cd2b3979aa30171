/*
 * Times named steps per thread. initAndStartLocal starts a StopWatch and records its log level
 * under a stepId, and stopAndPrintLocal, called on the same thread, stops that watch and logs its
 * report.
 */
package com.lc.ibps.base.core.monitor;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

/**
 * 本线程内按步骤ID计时，结束时按开始时给定的日志级别打印
 */
public class StopWatchUtil {
	private static final Logger logger = LoggerFactory.getLogger(StopWatchUtil.class);

	/**
	 * Thread-local maps keep concurrent requests from seeing each other's watches. Each start
	 * needs a matching stop on the same thread, or its entries stay in that thread's maps.
	 */
	private static final ThreadLocal<Map<String, StopWatch>> WATCHES = ThreadLocal.withInitial(HashMap::new);
	private static final ThreadLocal<Map<String, Level>> LEVELS = ThreadLocal.withInitial(HashMap::new);

	public static void initAndStartLocal(String stepId, Level level, String step, String taskName) {
		StopWatch stopWatch = new StopWatch(step);
		stopWatch.start(taskName);
		WATCHES.get().put(stepId, stopWatch);
		LEVELS.get().put(stepId, level);
	}

	public static void stopAndPrintLocal(String stepId, String step) {
		// Removing both entries lets the same stepId be reused. A stepId that was never started on
		// this thread yields null here and fails at stop.
		StopWatch stopWatch = WATCHES.get().remove(stepId);
		Level level = LEVELS.get().remove(stepId);
		stopWatch.stop();
		String message = stopWatch.prettyPrint();
		switch (level) {
		case ERROR:
			logger.error("{}: {}", step, message);
			break;
		case WARN:
			logger.warn("{}: {}", step, message);
			break;
		case INFO:
			logger.info("{}: {}", step, message);
			break;
		case DEBUG:
			logger.debug("{}: {}", step, message);
			break;
		// TRACE, and any other level, falls through to trace output.
		default:
			logger.trace("{}: {}", step, message);
		}
	}
}
