/*
 * Copies the organization types configured in the external user database into the local party
 * level table. executeJob runs one query while this thread uses the data source named by
 * com.lc.context.user.datasource and clears that switch in a finally block. It then upserts each
 * returned row by its org_type_value: a new PartyLevelPo is created when no local level has that
 * id; otherwise the loaded level is overwritten and updated. The repository cache is bypassed
 * during the writes and restored in a finally block.
 */
package com.lc.ibps.cloud.timer.job;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.components.quartz.BaseJob;
import com.lc.ibps.org.party.domain.PartyLevel;
import com.lc.ibps.org.party.persistence.entity.PartyLevelPo;
import com.lc.ibps.org.party.repository.PartyLevelRepository;

import java.util.List;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步外部组织类型数据至通用组织级别表
 */
public class SyncPartyLevelByNfdw extends BaseJob {
	private static final Logger logger = LoggerFactory.getLogger(SyncPartyLevelByNfdw.class);

	private MybatisTemplateProvider mybatisTemplateProvider;

	private PartyLevel partyLevel;

	private PartyLevelRepository partyLevelRepository;

	private PartyLevel partyLevel(){
		if(partyLevel==null){
			partyLevel=AppUtil.getBean(PartyLevel.class);
		}
		return partyLevel;
	}

	private PartyLevelRepository partyLevelRepository(){
		if(partyLevelRepository==null){
			partyLevelRepository=AppUtil.getBean(PartyLevelRepository.class);
		}
		return partyLevelRepository;
	}

	private MybatisTemplateProvider mybatisTemplateProvider(){
		if(mybatisTemplateProvider==null){
			mybatisTemplateProvider=AppUtil.getBean(MybatisTemplateProvider.class);
		}
		return mybatisTemplateProvider;
	}

	public void executeJob(JobExecutionContext context) throws Exception {
		JobDataMap dataMap = context.getMergedJobDataMap();
		if (logger.isDebugEnabled()) {
			logger.debug("group={} job={} trigger={} is running.",
					context.getJobDetail().getKey().getGroup(),
					context.getJobDetail().getKey().getName(),
					context.getTrigger().getKey().getName());
			logger.debug("jobDataMap=is {}.", JacksonUtil.toJsonString(dataMap.getWrappedMap()));
		}
		List<Map> levelInfo;
		try {
			DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
			// The two subqueries read the orgTypeName and orgTypeValue attributes of config
			// ct.top.orgTypeInfo and pair them by equal sort_no; for example, a name and a value
			// that both have sort_no 2 form one level. The first UNION ALL row always adds level
			// 0, the level id that SyncOrgByNfdw gives to structure entries. Rows are ordered by
			// sort, so level 0 is written first.
			levelInfo = mybatisTemplateProvider().query("SELECT * FROM ( SELECT 0 AS sort, '组织结构' AS org_type_name, 0 AS org_type_value UNION ALL SELECT org_type_name.sort_no AS sort, org_type_name.attribute_value AS org_type_name, org_type_value.attribute_value AS org_type_value FROM ( SELECT tcc.config_id, tca.attribute_id, tcac.attribute_config_id, tcac.attribute_value, tcac.sort_no FROM top_cfg_config tcc LEFT JOIN top_cfg_attribute tca ON tcc.config_id = tca.config_id LEFT JOIN top_cfg_attribute_config tcac ON tca.attribute_id = tcac.attribute_id WHERE tcc.config_fullcode = 'ct.top.orgTypeInfo' AND tca.attribute_code = 'orgTypeName' ) org_type_name, ( SELECT tcc.config_id, tca.attribute_id, tcac.attribute_config_id, tcac.attribute_value, tcac.sort_no FROM top_cfg_config tcc LEFT JOIN top_cfg_attribute tca ON tcc.config_id = tca.config_id LEFT JOIN top_cfg_attribute_config tcac ON tca.attribute_id = tcac.attribute_id WHERE tcc.config_fullcode = 'ct.top.orgTypeInfo' AND tca.attribute_code = 'orgTypeValue' ) org_type_value WHERE org_type_name.sort_no = org_type_value.sort_no ) temp ORDER BY sort");
		} finally {
			DbContextHolder.clearDataSource();
		}
		// When the query returns no rows, no writes are made and the cache is never toggled.
		if (BeanUtils.isNotEmpty(levelInfo)) {
			try {
				partyLevelRepository().setSkipCache();

				for (Map<String,Object> map : levelInfo) {
					PartyLevelPo partyLevelPo = new PartyLevelPo();
					String orgTypeValue = MapUtil.getString(map, "org_type_value");
					// org_type_value serves both as the lookup key here and as the stored id, so
					// rerunning the job updates existing levels instead of duplicating them.
					PartyLevelPo po = partyLevelRepository().get(orgTypeValue);
					if (logger.isDebugEnabled()) {
						logger.debug("patch org of {}={}.", orgTypeValue, po);
					}
					if (BeanUtils.isEmpty(po)) {
						combinePartyLevel(map,partyLevelPo);
						partyLevel().create(partyLevelPo);
						continue;
					}
					combinePartyLevel(map,po);
					partyLevel().update(po);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				partyLevelRepository().removeSkipCache();
			}
		}
	}

	/**
	 * Both the id and the numeric level come from org_type_value; for example "3" gives id "3" and
	 * level 3. A non-numeric value makes parseInt throw, which stops the remaining rows while
	 * levels already written stay. Every level gets the ORG party type.
	 */
	private void combinePartyLevel(Map<String,Object> map, PartyLevelPo partyLevelPo){
		partyLevelPo.setId(MapUtil.getString(map, "org_type_value"));
		partyLevelPo.setType(PartyType.ORG.getValue());
		partyLevelPo.setLevel(Integer.parseInt(MapUtil.getString(map, "org_type_value")));
		partyLevelPo.setName(MapUtil.getString(map, "org_type_name"));
	}
}
