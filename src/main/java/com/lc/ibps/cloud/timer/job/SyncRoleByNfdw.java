/*
 * Copies roles and employee-role links from a separate user datasource into the platform's party
 * roles, as a scheduled Quartz job. It switches to that datasource, reads every role ordered by
 * creation time and the employee-role pairs, then clears the datasource. Next it creates or
 * updates one PartyRolePo per source role and adds each employee to its role. The repositories and
 * services come lazily from the application context, and repository caching is skipped during the
 * sync and restored afterwards.
 */
package com.lc.ibps.cloud.timer.job;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.components.quartz.BaseJob;
import com.lc.ibps.org.party.domain.PartyRole;
import com.lc.ibps.org.party.persistence.entity.PartyRolePo;
import com.lc.ibps.org.party.repository.PartyEntityRepository;
import com.lc.ibps.org.party.repository.PartyRoleRepository;

import java.util.List;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncRoleByNfdw extends BaseJob{
	private final static Logger logger =LoggerFactory.getLogger(SyncRoleByNfdw.class);

	private MybatisTemplateProvider  mybatisTemplateProvider;

	private  PartyRole partyRole;

	private PartyRoleRepository partyRoleRepository;
	private PartyEntityRepository partyEntityRepository;

	/**
	 * Each accessor looks up its bean on first call and keeps it in the field, so later calls
	 * reuse the same instance.
	 */
	private PartyRole partyRole() {
		if (partyRole == null) {
			partyRole = AppUtil.getBean(PartyRole.class);
		}
		return partyRole;
	}

	private PartyRoleRepository partyRoleRepository() {
		if (partyRoleRepository == null) {
			partyRoleRepository = AppUtil.getBean(PartyRoleRepository.class);
		}
		return partyRoleRepository;
	}

	private PartyEntityRepository partyEntityRepository() {
		if (partyEntityRepository == null) {
			partyEntityRepository = AppUtil.getBean(PartyEntityRepository.class);
		}
		return partyEntityRepository;
	}

	private MybatisTemplateProvider mybatisTemplateProvider(){
		if(mybatisTemplateProvider ==null){
			mybatisTemplateProvider = AppUtil.getBean(MybatisTemplateProvider.class);
		}
		return mybatisTemplateProvider;
	}
	
	@Override
	public void executeJob(JobExecutionContext context) throws Exception {
		JobDataMap dataMap = context.getMergedJobDataMap();
		
		if(logger.isDebugEnabled()){
			logger.debug("group={} job={} trigger={} is running.",context.getJobDetail().getKey().getGroup(),context.getJobDetail().getKey().getName(),context.getTrigger().getKey().getName());
			logger.debug("jobDataMap=is {}.",JacksonUtil.toJsonString(dataMap.getWrappedMap()));
		}
		
		//自身job的业务逻辑
		List<Map> roleInfos;
		List<Map> userRoleInfos;
		try {
			// Both queries run against the datasource named by the com.lc.context.user.datasource
			// property; the finally block clears it so later work on this thread goes back to the
			// default datasource.
			DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
			roleInfos = mybatisTemplateProvider().query("select * from top_per_role ORDER BY create_time ASC");
			//查询用户-角色关系
			userRoleInfos = mybatisTemplateProvider().query("SELECT\n" +
					"\tu.employee_id, r.role_id\n" +
					"FROM\n" +
					"\ttop_per_subject_role r\n" +
					"\tLEFT JOIN top_user u ON u.user_id = r.subject_id\n" +
					"\tWHERE r.role_id in (SELECT role_id FROM top_per_role)\n" +
					"\tAND u.employee_id in (SELECT employee_id FROM top_employee)");
		}finally {
			DbContextHolder.clearDataSource();
		}


		// When no roles are read, the employee-role links are not applied either.
		if(BeanUtils.isNotEmpty(roleInfos)){
			try{
				// Skipping the cache makes the lookups read current rows; the finally block
				// restores caching even when a create or update throws.
				partyRoleRepository().setSkipCache();
				partyEntityRepository().setSkipCache();

				for(Map<String,Object> role: roleInfos){
					PartyRolePo partyRolePo = new PartyRolePo();
					String roleId = MapUtil.getString(role,"role_id");
					// The source role_id is used as the party role id, so an existing role is
					// updated in place and a new one keeps the same id.
					PartyRolePo po = partyRoleRepository().get(roleId);
					if(logger.isDebugEnabled()){
						logger.debug("patch role of {}={}.", roleId, po);
					}
					if(BeanUtils.isEmpty(po)){
						// 填充数据
						fillPartyRole(role,partyRolePo);
						partyRole().create(partyRolePo);
					}else{
						fillPartyRole(role, po);
						partyRole().update(po);
					}
				}

				for(Map userRoleInfo: userRoleInfos){
					// Each employee is added to its role with its own call.
					partyRole().addUser(new String[]{MapUtil.getString(userRoleInfo, "employee_id")}, MapUtil.getString(userRoleInfo, "role_id"));
				}
		}catch(Exception e){
			throw e;
		}finally{
			partyRoleRepository().removeSkipCache();
			partyEntityRepository().removeSkipCache();
		}
	}
		
	}
	
	/**
	 * role_id fills both the id and the alias, and every synced role gets the same fixed subsystem
	 * id.
	 */
	private  void fillPartyRole(Map<String,Object> role,PartyRolePo partyRolePo){
		partyRolePo.setId(MapUtil.getString(role,"role_id"));
		partyRolePo.setName(MapUtil.getString(role,"role_name"));
		partyRolePo.setRoleAlias(MapUtil.getString(role,"role_id"));
		partyRolePo.setSubSystemId("266946423468851203");
		partyRolePo.setRoleNote(MapUtil.getString(role,"descr"));
	}
}
