/*
 * Acts as both worker and result callback for the async library: action applies the entity's
 * function to its rows, and result logs success, or the failure's exception, with the entity's
 * name, page and limit.
 */
package com.lc.ibps.org.party.jd;

import com.jd.platform.async.callback.ICallback;
import com.jd.platform.async.callback.IWorker;
import com.jd.platform.async.worker.WorkResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步工具的工作者及回调：以实体的函数同步其数据，并记录每页的结果
 */
public class SyncUserWorker implements IWorker<SyncUserEntity, Void>, ICallback<SyncUserEntity, Void> {
	private static final Logger logger = LoggerFactory.getLogger(SyncUserWorker.class);

	@Override
	public Void action(SyncUserEntity entity) {
		// Exceptions thrown by the function are not caught here.
		return entity.getFunc().apply(entity.getUserInfos());
	}

	@Override
	public void result(boolean success, SyncUserEntity entity, WorkResult<Void> workResult) {
		if (success) {
			logger.info("{} of page {} and limit {} synced.", entity.getName(), entity.getPage(), entity.getLimit());
		} else {
			logger.error("{} of page {} and limit {} failed.", entity.getName(), entity.getPage(), entity.getLimit(), workResult.getException());
		}
	}
}
