/*
 * Brings source rows, given as maps, into the party tables. syncDataSplit turns each row into an
 * employee record, inserts or updates it depending on whether its id already exists, and saves its
 * shared party entity. Both parallel entry points split the rows into batches and run
 * syncDataSplit on each batch: one through MultiTaskExecutor, the other through the async worker
 * library with SyncUserEntity and SyncUserWorker. The first gathers the failures and throws them
 * together; the second only logs them.
 */
package com.lc.ibps.org.party.domain;

import cn.hutool.core.collection.ListUtil;

import com.jd.platform.async.executor.Async;
import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.ibps.api.org.constant.OrgStatus;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.org.party.jd.SyncUserEntity;
import com.lc.ibps.org.party.jd.SyncUserWorker;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.repository.PartyEmployeeRepository;
import com.lc.ibps.org.party.repository.PartyEntityRepository;
import com.lc.ibps.org.util.PartyTransferUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 人员：同步外部人员数据，同时保存参与者实体
 */
@Service
public class PartyEmployee {
	private static final Logger logger = LoggerFactory.getLogger(PartyEmployee.class);

	/**
	 * Serves as the executor name, the prefix of each task name and the name each async entity
	 * logs.
	 */
	private static final String NAME = "Sync-PartyEmployee";

	@Resource
	private PartyEmployeeRepository partyEmployeeRepository;

	@Resource
	private PartyEntityRepository partyEntityRepository;

	/**
	 * 外部人员行（top_employee及其ORG_ID）分为新增与已有，新增的创建，已有的更新
	 */
	public void syncDataSplit(List<Map> userInfos) {
		List<String> ids = userInfos.stream().map(row -> MapUtil.getString(row, "employee_id")).collect(Collectors.toList());
		// Existing ids are read once, before any write, so a later row in the same call whose id
		// appeared earlier is also sent to createEmployee.
		Set<String> existIds = partyEmployeeRepository.findByIds(ids).stream().map(PartyEmployeePo::getId).collect(Collectors.toSet());
		for (Map row : userInfos) {
			PartyEmployeePo po = new PartyEmployeePo();
			po.setId(MapUtil.getString(row, "employee_id"));
			po.setName(MapUtil.getString(row, "employee_name"));
			po.setAccount(MapUtil.getString(row, "employee_code"));
			// Only a state of exactly 1 counts as active; 0, any other number or a missing state
			// gives INACTIVE, and equals on Integer.valueOf(1) avoids unboxing a null.
			po.setStatus(Integer.valueOf(1).equals(MapUtil.getInteger(row, "state")) ? OrgStatus.ACTIVED.getValue() : OrgStatus.INACTIVE.getValue());
			// 外部根组织"0"在本系统中为"03"，与组织同步一致
			String orgId = MapUtil.getString(row, "ORG_ID");
			// A null ORG_ID stays null.
			po.setOrgID("0".equals(orgId) ? "03" : orgId);
			partyEmployeeRepository.write(existIds.contains(po.getId()) ? "updateEmployee" : "createEmployee", po);
			// The entity is saved for new and existing employees alike, so a renamed employee's
			// entity row gets the new name.
			partyEntityRepository.save(po.getId(), po.getName(), PartyType.EMPLOYEE.getValue());
		}
	}

	/**
	 * 按batch切分，每份作为一个任务并行同步；全部结束后各任务的失败合并抛出
	 */
	public void syncByMutiltask(int batch, List<Map> userInfos) throws InterruptedException {
		List<List<Map>> parts = ListUtil.split(userInfos, batch);
		// One pool thread per part: 250 rows with batch 100 give parts of 100, 100 and 50, and
		// three threads.
		MultiTaskExecutor executor = new MultiTaskExecutor(NAME, PartyTransferUtil.getDefaultExcutorService(parts.size()));
		for (int i = 0; i < parts.size(); i++) {
			List<Map> part = parts.get(i);
			executor.addTask(NAME + "." + (i + 1), () -> {
				// Each task returns its exception instead of throwing it, so the failure lands
				// among the executor's results.
				try {
					syncDataSplit(part);
					return null;
				} catch (Exception e) {
					return e;
				}
			});
		}
		executor.start();
		executor.waitForTasks();
		StringJoiner errorJoiner = new StringJoiner(",");
		// Null results are parts that succeeded; the messages of failed parts are joined with
		// commas, so failures "a" and "b" give "a,b".
		executor.getResults().values().stream().filter(e -> e != null).forEach(e -> errorJoiner.add(e.getMessage()));
		if (errorJoiner.length() > 0) {
			throw new BaseException(errorJoiner.toString());
		}
	}

	/**
	 * 按batch切分，每份由SyncUserWorker经异步工具并行同步
	 */
	public void syncByJDAsync(int batch, List<Map> userInfos) throws Exception {
		List<List<Map>> parts = ListUtil.split(userInfos, batch);
		WorkerWrapper[] workerWrappers = new WorkerWrapper[parts.size()];
		for (int i = 0; i < parts.size(); i++) {
			// The function handed to the worker runs syncDataSplit on its part and does not catch
			// what it throws.
			SyncUserEntity entity = new SyncUserEntity(rows -> {
				syncDataSplit(rows);
				return null;
			}, parts.get(i));
			entity.setName(NAME);
			entity.setPage(i + 1);
			// limit is the batch size even for a shorter last part; name, page and limit only feed
			// SyncUserWorker's log lines.
			entity.setLimit(batch);
			SyncUserWorker worker = new SyncUserWorker();
			workerWrappers[i] = new WorkerWrapper.Builder<SyncUserEntity, Void>().worker(worker).callback(worker).param(entity).build();
		}
		// The timeout comes from configuration and defaults to 3000. Failures of parts are not
		// thrown here; the worker logs them, and succ is only logged.
		int timeout = AppUtil.getProperty("party.sync.execute.data.jd-async-tool-timeout", Integer.class, 3000);
		boolean succ = Async.beginWork(timeout, workerWrappers);
		if (logger.isInfoEnabled()) {
			logger.info("end sync of {} parts result is {}.", parts.size(), succ);
		}
	}
}
