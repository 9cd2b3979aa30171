/*
 * Copies active organization structures and active organizations from the external user database
 * into the local party org table. executeJob reads both lists while this thread uses the data
 * source named by com.lc.context.user.datasource, then clears that switch before writing.
 * Structures are written first as root entries with parent "0", then organizations in org_level
 * order. Each row is upserted by id: a new PartyOrgPo is created when no local record exists;
 * otherwise the fields of the loaded record are overwritten and it is updated. Both the org and
 * entity repository caches are bypassed during the writes and restored in a finally block.
 */
package com.lc.ibps.cloud.timer.job;

import com.lc.ibps.api.org.constant.OrgStatus;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.components.quartz.BaseJob;
import com.lc.ibps.org.party.domain.PartyOrg;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.repository.PartyEntityRepository;
import com.lc.ibps.org.party.repository.PartyOrgRepository;

import java.util.List;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步外部组织结构及组织数据至通用组织表
 */
public class SyncOrgByNfdw extends BaseJob {
	private static final Logger logger = LoggerFactory.getLogger(SyncOrgByNfdw.class);

	private MybatisTemplateProvider mybatisTemplateProvider;

	private PartyOrg partyOrg;

	private PartyOrgRepository partyOrgRepository;

	private PartyEntityRepository partyEntityRepository;

	private PartyOrg partyOrg(){
		if(partyOrg==null){
			partyOrg=AppUtil.getBean(PartyOrg.class);
		}
		return partyOrg;
	}

	private PartyOrgRepository partyOrgRepository(){
		if(partyOrgRepository==null){
			partyOrgRepository=AppUtil.getBean(PartyOrgRepository.class);
		}
		return partyOrgRepository;
	}

	private PartyEntityRepository partyEntityRepository(){
		if(partyEntityRepository==null){
			partyEntityRepository=AppUtil.getBean(PartyEntityRepository.class);
		}
		return partyEntityRepository;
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
		List<Map> orgInfo;
		List<Map> parentOrgInfo;
		try {
			DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
			parentOrgInfo=mybatisTemplateProvider().query("SELECT org_structure_id,org_structure_name,org_structure_code,state FROM top_org_structure WHERE state = 1");
			// Rows come back sorted by org_level and are written in that order.
			orgInfo = mybatisTemplateProvider().query("SELECT org_id,org_name,org_structure_id,parent_org_id,org_code,org_type,state FROM top_organization WHERE state = 1 ORDER BY org_level");
		} finally {
			DbContextHolder.clearDataSource();
		}
		// Both lists must be non-empty; if either query returns nothing, neither structures nor
		// organizations are synced.
		if (BeanUtils.isNotEmpty(orgInfo)&&BeanUtils.isNotEmpty(parentOrgInfo)) {
			try {
				partyOrgRepository().setSkipCache();
				partyEntityRepository().setSkipCache();

				// Structures are written before organizations so that their ids exist locally
				// before the organizations whose parent_org_id is "-1" point at them.
				for (Map<String,Object> org : parentOrgInfo) {
					PartyOrgPo partyOrgPo=new PartyOrgPo();
					String orgStructureId = MapUtil.getString(org, "org_structure_id");
					PartyOrgPo po = partyOrgRepository().get(orgStructureId);
					if(logger.isDebugEnabled()) {
						logger.debug("patch org of {}={}.", orgStructureId, po);
					}
					if(BeanUtils.isEmpty(po)){
						combineParentOrg(org,partyOrgPo);
						partyOrg().create(partyOrgPo);
						continue;
					}
					combineParentOrg(org,po);
					partyOrg().update(po);
				}
				for (Map<String,Object> org : orgInfo) {
					PartyOrgPo partyOrgPo=new PartyOrgPo();
					String orgId = MapUtil.getString(org, "org_id");
					// The id is rewritten both in the local variable and in the row map, because
					// combineOrg reads the id from the map; without the put, the record would keep
					// id "0" even though the lookup used "03".
					if("0".equals(orgId)){
						orgId="03";
						org.put("org_id","03");
					}
					PartyOrgPo po = partyOrgRepository().get(orgId);
					if(logger.isDebugEnabled()) {
						logger.debug("patch org of {}={}.", orgId, po);
					}
					if(BeanUtils.isEmpty(po)){
						combineOrg(org,partyOrgPo);
						partyOrg().create(partyOrgPo);
						continue;
					}
					combineOrg(org,po);
					partyOrg().update(po);
				}
			} catch (Exception e) {
				throw e;
			}finally {
				partyOrgRepository().removeSkipCache();
				partyEntityRepository().removeSkipCache();
			}
		}
	}

	/**
	 * The parent is picked from parent_org_id: "-1" uses the row's own structure id (parent "-1"
	 * with structure "S1" gives parent "S1"), "0" gives "03", and any other value is used
	 * unchanged. org_type becomes the level id. state 1 maps to ACTIVED, which is every row here
	 * because the query only returns state = 1.
	 */
	private void combineOrg(Map<String,Object> org,PartyOrgPo partyOrgPo){
		partyOrgPo.setId(MapUtil.getString(org, "org_id"));
		partyOrgPo.setName(MapUtil.getString(org, "org_name"));
		if("-1".equals(MapUtil.getString(org, "parent_org_id"))){
			partyOrgPo.setParentId(MapUtil.getString(org, "org_structure_id"));
		}else if("0".equals(MapUtil.getString(org, "parent_org_id"))){
			partyOrgPo.setParentId("03");
		}else{
			partyOrgPo.setParentId(MapUtil.getString(org, "parent_org_id"));
		}
		partyOrgPo.setLevelID(MapUtil.getString(org, "org_type"));
		partyOrgPo.setStatus(1==MapUtil.getInteger(org, "state") ? OrgStatus.ACTIVED.getValue() : OrgStatus.INACTIVE.getValue());
		partyOrgPo.setOrgAlias(MapUtil.getString(org, "org_code"));
	}

	/**
	 * Structures always get parent "0". levelID ends as "0" because the later assignment
	 * overwrites the earlier one. Status and alias follow the same rules as organizations, using
	 * the structure's state and code.
	 */
	private void combineParentOrg(Map<String,Object> org,PartyOrgPo partyOrgPo){
		partyOrgPo.setId(MapUtil.getString(org, "org_structure_id"));
		partyOrgPo.setName(MapUtil.getString(org, "org_structure_name"));
		partyOrgPo.setParentId("0");
		partyOrgPo.setLevelID("965924134099877888");
		partyOrgPo.setStatus(1==MapUtil.getInteger(org, "state") ? OrgStatus.ACTIVED.getValue() : OrgStatus.INACTIVE.getValue());
		partyOrgPo.setOrgAlias(MapUtil.getString(org, "org_structure_code"));
		partyOrgPo.setLevelID("0");
	}
}
