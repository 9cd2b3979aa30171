/*
 * Builds fixed-size thread pools for the parallel employee sync, one thread per batch.
 */
package com.lc.ibps.org.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PartyTransferUtil {
	/**
	 * 供n个任务使用的线程池；n为0时仍得到一个可用的线程池
	 */
	public static ExecutorService getDefaultExcutorService(int n) {
		return Executors.newFixedThreadPool(Math.max(n, 1));
	}
}
