/*
 * Runs as a Quartz job that reads employee rows, each joined with its user's ORG_ID, from the
 * configured user data source and hands them to PartyEmployee for synchronisation. executeJob
 * reads limitNum and batchNum from the merged job data, counts the rows, and then picks one of six
 * strategies from the party.sync.execute.data.type property. Apart from syncAll, which loads every
 * row in one query, each strategy splits the rows into pages of limit rows and runs them one after
 * another, as asyncTool WorkerWrapper jobs, or as MultiTaskExecutor tasks. Each query sits between
 * DbContextHolder.setDataSource and a clearDataSource in a finally block, and the strategy methods
 * rethrow failures as BaseException.
 */
package com.lc.ibps.cloud.timer.job;

import com.jd.platform.async.executor.Async;
import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.components.quartz.BaseJob;
import com.lc.ibps.org.party.domain.PartyEmployee;
import com.lc.ibps.org.party.jd.SyncUserEntity;
import com.lc.ibps.org.party.jd.SyncUserWorker;
import com.lc.ibps.org.util.PartyTransferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import org.mybatis.spring.SqlSessionTemplate;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户同步任务
 *
 */
public class SyncUserByNfdw extends BaseJob {

    private static final Logger logger = LoggerFactory.getLogger(SyncUserByNfdw.class);

    /**
     * Both beans are looked up through AppUtil when the job object is built, not on each run, so
     * every strategy method and every task below shares these two instances.
     */
    private final MybatisTemplateProvider mybatisTemplateProvider = AppUtil.getBean(MybatisTemplateProvider.class);

    private final PartyEmployee partyEmployee = AppUtil.getBean(PartyEmployee.class);

    /**
     * Stays null until sqlSessionTemplate() is first called, and is then reused for the rest of
     * this job instance's life.
     */
    private SqlSessionTemplate sqlSessionTemplate;

    /**
     * Lazy accessor: only the first call goes through AppUtil.getBean, and later calls return the
     * cached field.
     */
    private SqlSessionTemplate sqlSessionTemplate() {
        if (sqlSessionTemplate == null) {
            sqlSessionTemplate = AppUtil.getBean(SqlSessionTemplate.class);
        }

        return sqlSessionTemplate;
    }

    /**
     * Runs in a fixed order: read the paging settings, count the rows on the user data source,
     * then hand the count to one strategy. The strategy methods use that count only to work out
     * how many pages to fetch.
     */
    @Override
    public void executeJob(JobExecutionContext context) throws Exception {
        JobDataMap dataMap = context.getMergedJobDataMap();

        if(logger.isDebugEnabled()) {
            logger.debug("group={} job={} trigger={} is running.", context.getJobDetail().getKey().getGroup(), context.getJobDetail().getKey().getName(), context.getTrigger().getKey().getName());
            logger.debug("jobDataMap=is {}.", JacksonUtil.toJsonString(dataMap.getWrappedMap()));
        }
        // Both settings are optional strings in the merged job data. A blank or missing value
        // falls back to 2000, and a non-numeric value makes Integer.parseInt throw before any
        // query runs.
        String limitNum = dataMap.getString("limitNum");
        String batchNum = dataMap.getString("batchNum");
        // batch is only passed on by jdAsyncMutiltask and mutiltaskJD, where it goes to
        // PartyEmployee's syncByMutiltask and syncByJDAsync. limit is the page size that every
        // paged strategy uses.
        int batch = StringUtil.isNotBlank(batchNum) ? Integer.parseInt(batchNum) : 2000;
        int limit = StringUtil.isNotBlank(limitNum) ? Integer.parseInt(limitNum) : 2000;

        int count;
        try {
            // The data source name comes from the com.lc.context.user.datasource property. The
            // finally block clears it even if the count query fails, and in that case the
            // exception leaves executeJob unwrapped.
            DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
            Map<String, Object> params = new HashMap<>();
            // The count uses the same query that the pages read later (without their ordering), so
            // the number of pages matches the rows being paged.
            params.put("sql", "SELECT e.*, u.ORG_ID FROM top_employee e LEFT JOIN top_user u ON e.employee_id = u.employee_id");
            count = sqlSessionTemplate().selectOne("com.lc.ibps.base.sql.common.getCount", params);
        } finally {
            DbContextHolder.clearDataSource();
        }

        // The value is matched without regard to case. Any value not listed, including the default
        // "default", falls through to the sequential paged sync.
        String syncDataType = AppUtil.getProperty("party.sync.execute.data.type", "default");
        if ("mutiltaskjd".equalsIgnoreCase(syncDataType)) {
            mutiltaskJD(count, batch, limit);
        } else if ("jdmutiltask".equalsIgnoreCase(syncDataType)) {
            jdAsyncMutiltask(count, batch, limit);
        } else if ("jd".equalsIgnoreCase(syncDataType)) {
            jdAsync(count, batch, limit);
        } else if ("mutiltask".equalsIgnoreCase(syncDataType)) {
            mutiltask(count, batch, limit);
        } else if ("defaultall".equalsIgnoreCase(syncDataType)) {
            syncAll(count, batch, limit);
        } else {
            sync(count, batch, limit);
        }
    }

    /**
     * Loads the whole joined result in one query and syncs it in one syncDataSplit call. count,
     * batch and limit are accepted but not used here, so memory use grows with the table size.
     */
    private void syncAll(int count, int batch, int limit) {
        try {
            List<Map> userInfos = null;
            try {
                if (logger.isInfoEnabled()) {
                    logger.info("start select data for sync.");
                }
                DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
                // No ORDER BY and no page are needed here because the rows are read in a single
                // pass.
                userInfos = mybatisTemplateProvider.query("SELECT e.*, u.ORG_ID FROM top_employee e LEFT JOIN top_user u ON e.employee_id = u.employee_id");
            } catch (Exception e) {
                throw new BaseException(e);
            } finally {
                if (logger.isInfoEnabled()) {
                    logger.info("end select data for sync.");
                }
                DbContextHolder.clearDataSource();
            }
            // An empty or null result skips syncDataSplit entirely.
            if (BeanUtils.isNotEmpty(userInfos)) {
                partyEmployee.syncDataSplit(userInfos);
            }
            if (logger.isInfoEnabled()) {
                logger.info("end sync.");
            }
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * Fetches and syncs one page at a time on the calling thread, so at most one page of rows is
     * held at once. A failure on any page stops the loop, and later pages are not synced.
     */
    private void sync(int count, int batch, int limit) {
        try {
            // The float cast stops integer division from dropping the last partial page. For
            // count=4500 and limit=2000, 4500/2000 gives 2.25 and ceil gives 3 pages of 2000, 2000
            // and 500 rows. Without the cast, 4500/2000 is 2 and the last 500 rows are never read.
            // count=0 gives 0 pages, and nothing is fetched.
            double pages = Math.ceil((float) count / limit);
            if (logger.isInfoEnabled()) {
                logger.info("sync of total pages {}.", pages);
            }
            // pages is a double. The int i is widened for the comparison, so the loop runs exactly
            // ceil(count/limit) times.
            for (int i = 0; i < pages; i++) {
                final int finalI = i;
                List<Map> userInfos = null;
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info("start select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                    }
                    DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
                    // DefaultPage takes page numbers starting at 1, hence finalI + 1. The pages are
                    // ordered by employee and user, so each row falls on exactly one page.
                    userInfos = mybatisTemplateProvider.query("SELECT e.*, u.ORG_ID FROM top_employee e LEFT JOIN top_user u ON e.employee_id = u.employee_id ORDER BY e.employee_id, u.user_id", new DefaultPage((finalI + 1), limit));
                } catch (Exception e) {
                    throw new BaseException(e);
                } finally {
                    if (logger.isInfoEnabled()) {
                        logger.info("end select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                    }
                    DbContextHolder.clearDataSource();
                }

                if (BeanUtils.isNotEmpty(userInfos)) {
                    partyEmployee.syncDataSplit(userInfos);
                }
                if (logger.isInfoEnabled()) {
                    logger.info("end sync.");
                }
            }
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * Reads every page on this thread first and only then runs the syncs together through
     * asyncTool's Async.beginWork. All pages stay in memory until the wrappers finish.
     */
    private void jdAsync(int count, int batch, int limit) {
        try {
            double pages = Math.ceil((float) count / limit);
            String name = "Sync-PartyEmployee-Select";
            if (logger.isInfoEnabled()) {
                logger.info("sync of total pages {}.", pages);
            }
            // Gets one wrapper per page that returned rows. Empty pages add none, so the list can
            // be shorter than pages, or empty when count is 0.
            List<WorkerWrapper> workerWrappers = new ArrayList<WorkerWrapper>();
            for (int i = 0; i < pages; i++) {
                final int finalI = i;
                List<Map> userInfo = null;
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info("start select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                    }
                    DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
                    userInfo = mybatisTemplateProvider.query("SELECT e.*, u.ORG_ID FROM top_employee e LEFT JOIN top_user u ON e.employee_id = u.employee_id ORDER BY e.employee_id, u.user_id", new DefaultPage((finalI + 1), limit));
                } catch (Exception e) {
                    throw new BaseException(e);
                } finally {
                    if (logger.isInfoEnabled()) {
                        logger.info("end select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                    }
                    DbContextHolder.clearDataSource();
                }
                // The Function only captures partyEmployee. Its rows arrive as the apply argument,
                // which SyncUserEntity pairs with this page's userInfo.
                if (BeanUtils.isNotEmpty(userInfo)) {
                    Function<List<Map>, Void> func = new Function<List<Map>, Void>() {
                        @Override
                        public Void apply(List<Map> userInfos) {
                            try {
                                // 同步处理
                                if (BeanUtils.isNotEmpty(userInfos)) {
                                    partyEmployee.syncDataSplit(userInfos);
                                }
                            } catch (Exception e) {
                                throw new BaseException(e);
                            }
                            return null;
                        }
                    };
                    // Name, page and limit are stored on the entity alongside the function and
                    // rows.
                    SyncUserEntity entity = new SyncUserEntity(func, userInfo);
                    entity.setName(name);
                    entity.setPage(finalI + 1);
                    entity.setLimit(limit);
                    SyncUserWorker worker = new SyncUserWorker();
                    // The same SyncUserWorker instance is registered as both worker and callback,
                    // and the entity is its parameter. No dependencies are declared between
                    // wrappers, so they are all handed to beginWork as independent starting
                    // points.
                    WorkerWrapper<SyncUserEntity, Void> workerWrapper = new WorkerWrapper.Builder()
                            .worker(worker)
                            .callback(worker)
                            .param(entity)
                            .build();
                    workerWrappers.add(workerWrapper);
                }
            }

            // The timeout comes from the party.sync.execute.data.jd-async-tool-timeout property,
            // with 3000 as the default.
            int timeout = AppUtil.getProperty("party.sync.execute.data.jd-async-tool-timeout", Integer.class, 3000);
            // The boolean result is only logged. A false result does not raise an exception, so
            // this method returns normally either way.
            boolean succ = Async.beginWork(timeout, workerWrappers.toArray(new WorkerWrapper[0]));
            if (logger.isInfoEnabled()) {
                logger.info("end sync result is {}.", succ);
            }
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * Same flow as jdAsync: pages are read one after another, then run as asyncTool wrappers. The
     * only difference is that each page goes through syncByMutiltask with the batch size instead
     * of syncDataSplit.
     */
    private void jdAsyncMutiltask(int count, int batch, int limit) {
        try {
            double pages = Math.ceil((float) count / limit);
            String name = "Sync-PartyEmployee-Select";
            if (logger.isInfoEnabled()) {
                logger.info("sync of total pages {}.", pages);
            }
            List<WorkerWrapper> workerWrappers = new ArrayList<WorkerWrapper>();
            for (int i = 0; i < pages; i++) {
                final int finalI = i;
                List<Map> userInfo = null;
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info("start select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                    }
                    DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
                    userInfo = mybatisTemplateProvider.query("SELECT e.*, u.ORG_ID FROM top_employee e LEFT JOIN top_user u ON e.employee_id = u.employee_id ORDER BY e.employee_id, u.user_id", new DefaultPage((finalI + 1), limit));
                } catch (Exception e) {
                    throw new BaseException(e);
                } finally {
                    if (logger.isInfoEnabled()) {
                        logger.info("end select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                    }
                    DbContextHolder.clearDataSource();
                }
                if (BeanUtils.isNotEmpty(userInfo)) {
                    Function<List<Map>, Void> func = new Function<List<Map>, Void>() {
                        @Override
                        public Void apply(List<Map> userInfos) {
                            try {
                                // 同步处理
                                if (BeanUtils.isNotEmpty(userInfos)) {
                                    // batch is captured from the method parameter, so every page
                                    // uses the same batch value.
                                    partyEmployee.syncByMutiltask(batch, userInfos);
                                }
                            } catch (Exception e) {
                                throw new BaseException(e);
                            }
                            return null;
                        }
                    };
                    SyncUserEntity entity = new SyncUserEntity(func, userInfo);
                    entity.setName(name);
                    entity.setPage(finalI + 1);
                    entity.setLimit(limit);
                    SyncUserWorker worker = new SyncUserWorker();
                    WorkerWrapper<SyncUserEntity, Void> workerWrapper = new WorkerWrapper.Builder()
                            .worker(worker)
                            .callback(worker)
                            .param(entity)
                            .build();
                    workerWrappers.add(workerWrapper);
                }
            }

            int timeout = AppUtil.getProperty("party.sync.execute.data.jd-async-tool-timeout", Integer.class, 3000);
            boolean succ = Async.beginWork(timeout, workerWrappers.toArray(new WorkerWrapper[0]));
            if (logger.isInfoEnabled()) {
                logger.info("end sync result is {}.", succ);
            }
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * Queues one task per page on a MultiTaskExecutor. Each task runs its own page query and
     * syncDataSplit, so the query and the sync both run inside the task, not on the calling
     * thread.
     */
    private void mutiltask(int count, int batch, int limit) {
        StringJoiner errorJoiner = new StringJoiner(",");
        MultiTaskExecutor executor = null;
        ExecutorService executorService = null;
        String name = "Sync-PartyEmployee-Select";
        try {
            double pages = Math.ceil((float) count / limit);
            // The pool is requested with the page count cast to int. For count=4500 and limit=2000
            // that is 3, one per task.
            executorService = PartyTransferUtil.getDefaultExcutorService((int) pages);
            executor = new MultiTaskExecutor(name, executorService);

            if (logger.isInfoEnabled()) {
                logger.info("sync of total pages {}.", pages);
            }
            for (int i = 0; i < pages; i++) {
                final int finalI = i;
                // Each task is named by the shared name plus its 1-based page, for example
                // Sync-PartyEmployee-Select.2. The Callable reports failure by returning the
                // exception rather than throwing it.
                executor.addTask(name + "." + (finalI + 1), new Callable<Exception>() {
                    @Override
                    public Exception call() throws Exception {
                        List<Map> userInfo = null;
                        try {
                            if (logger.isInfoEnabled()) {
                                logger.info("start select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                            }
                            DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
                            userInfo = mybatisTemplateProvider.query("SELECT e.*, u.ORG_ID FROM top_employee e LEFT JOIN top_user u ON e.employee_id = u.employee_id ORDER BY e.employee_id, u.user_id", new DefaultPage((finalI + 1), limit));
                        } catch (Exception e) {
                            // A failed query ends only this task. It returns the exception and
                            // skips the sync for this page, while the other pages' tasks go on.
                            return e;
                        } finally {
                            if (logger.isInfoEnabled()) {
                                logger.info("end select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                            }
                            DbContextHolder.clearDataSource();
                        }
                        // The sync step has its own try and finally, so a sync failure is also
                        // returned, not thrown. clearDataSource is called again after it, as well
                        // as after the query.
                        if (BeanUtils.isNotEmpty(userInfo)) {
                            try {
                                // 同步处理
                                if (logger.isInfoEnabled()) {
                                    logger.info("start sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                                }
                                partyEmployee.syncDataSplit(userInfo);
                            } catch (Exception e) {
                                return e;
                            } finally {
                                if (logger.isInfoEnabled()) {
                                    logger.info("end sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                                }
                                DbContextHolder.clearDataSource();
                            }
                        }
                        return null;
                    }
                });
            }

            // All tasks are registered before start(). waitForTasks() blocks, and the results are
            // read only after it returns.
            executor.start();
            boolean succ = executor.waitForTasks();
            if (logger.isInfoEnabled()) {
                logger.info("end sync result is {}.", succ);
            }

            // A null value in the map means that task returned null, which it does on success or
            // on an empty page. Any other value is an exception that a task returned.
            Map<String, Exception> results = executor.getResults();
            if (logger.isDebugEnabled()) {
                logger.debug("executor results => {}", results);
            }

            // Each returned exception is logged with its stack trace, and its message is added to
            // a comma-separated list. Two failed pages give one message of the form "msgA,msgB".
            results.forEach((k, v) -> {
                if (null != v) {
                    if (logger.isErrorEnabled()) {
                        logger.error("{}", v.getMessage(), v);
                    }
                    errorJoiner.add(v.getMessage());
                }
            });
            // The BaseException thrown here is caught by the enclosing catch and wrapped again in
            // another BaseException, so callers see the joined messages as the cause.
            if (errorJoiner.length() > 0) {
                throw new BaseException(errorJoiner.toString());
            }
        } catch (Exception e) {
            throw new BaseException(e);
        } finally {
            executorService = null;
            executor = null;
        }
    }

    /**
     * Same task layout as mutiltask: one executor task per page that runs its own query. Each
     * page's rows then go to syncByJDAsync with the batch size instead of syncDataSplit.
     */
    private void mutiltaskJD(int count, int batch, int limit) {
        StringJoiner errorJoiner = new StringJoiner(",");
        MultiTaskExecutor executor = null;
        ExecutorService executorService = null;
        String name = "Sync-PartyEmployee-Select";
        try {
            double pages = Math.ceil((float) count / limit);
            executorService = PartyTransferUtil.getDefaultExcutorService((int) pages);
            executor = new MultiTaskExecutor(name, executorService);

            if (logger.isInfoEnabled()) {
                logger.info("sync of total pages {}.", pages);
            }
            for (int i = 0; i < pages; i++) {
                final int finalI = i;
                executor.addTask(name + "." + (finalI + 1), new Callable<Exception>() {
                    @Override
                    public Exception call() throws Exception {
                        List<Map> userInfo = null;
                        try {
                            if (logger.isInfoEnabled()) {
                                logger.info("start select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                            }
                            DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
                            userInfo = mybatisTemplateProvider.query("SELECT e.*, u.ORG_ID FROM top_employee e LEFT JOIN top_user u ON e.employee_id = u.employee_id ORDER BY e.employee_id, u.user_id", new DefaultPage((finalI + 1), limit));
                        } catch (Exception e) {
                            return e;
                        } finally {
                            if (logger.isInfoEnabled()) {
                                logger.info("end select data for sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                            }
                            DbContextHolder.clearDataSource();
                        }
                        if (BeanUtils.isNotEmpty(userInfo)) {
                            try {
                                // 同步处理
                                if (logger.isInfoEnabled()) {
                                    logger.info("start sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                                }
                                // batch comes from batchNum, or 2000 when it is blank. It is
                                // captured by the anonymous Callable.
                                partyEmployee.syncByJDAsync(batch, userInfo);
                            } catch (Exception e) {
                                return e;
                            } finally {
                                if (logger.isInfoEnabled()) {
                                    logger.info("end sync of page {}/{}/{} and limit {}.", (finalI + 1), pages, count, limit);
                                }
                                DbContextHolder.clearDataSource();
                            }
                        }
                        return null;
                    }
                });
            }

            executor.start();
            boolean succ = executor.waitForTasks();
            if (logger.isInfoEnabled()) {
                logger.info("end sync result is {}.", succ);
            }

            // Handled as in mutiltask: non-null values are returned exceptions, and their messages
            // are joined and rethrown as a BaseException.
            Map<String, Exception> results = executor.getResults();
            if (logger.isDebugEnabled()) {
                logger.debug("executor results => {}", results);
            }

            results.forEach((k, v) -> {
                if (null != v) {
                    if (logger.isErrorEnabled()) {
                        logger.error("{}", v.getMessage(), v);
                    }
                    errorJoiner.add(v.getMessage());
                }
            });
            // This runs only after every task has finished, so a failure on one page never stops
            // the others from syncing.
            if (errorJoiner.length() > 0) {
                throw new BaseException(errorJoiner.toString());
            }
        } catch (Exception e) {
            throw new BaseException(e);
        } finally {
            executorService = null;
            executor = null;
        }
    }
}
