/*
 * Copies one column of employee or organization data from the external user database into the
 * values of one party extension attribute, chosen by the job's attrKey. executeJob checks the job
 * parameters and resolves the attribute id locally. It then switches this thread to the data
 * source named by property com.lc.context.user.datasource, runs a query built from the column
 * name, and clears the switch in a finally block before any local write. For each returned row it
 * deletes that party's existing values for the attribute and queues a new value when the row's
 * value is non-empty. It then creates all queued values in one batch, with the repository cache
 * bypassed until a finally block restores it.
 */
package com.lc.ibps.cloud.timer.job;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.components.quartz.BaseJob;
import com.lc.ibps.org.party.domain.PartyAttrValue;
import com.lc.ibps.org.party.persistence.entity.PartyAttrPo;
import com.lc.ibps.org.party.persistence.entity.PartyAttrValuePo;
import com.lc.ibps.org.party.repository.PartyAttrRepository;
import com.lc.ibps.org.party.repository.PartyAttrValueRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步外部数据至人员、组织的扩展属性值
 */
public class SyncAttrByNfdw extends BaseJob {
	private static final Logger logger = LoggerFactory.getLogger(SyncAttrByNfdw.class);

	/**
	 * The column name is appended to the SQL text as is, so it must be a bare identifier:
	 * "dept_code" passes, while "a;b" or "1col" is rejected before any query runs.
	 */
	private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");

	private MybatisTemplateProvider mybatisTemplateProvider;

	private PartyAttrValue partyAttrValue;

	private PartyAttrRepository partyAttrRepository;

	private PartyAttrValueRepository partyAttrValueRepository;

	/**
	 * Each getter looks its bean up in the application context on the first call and keeps it in
	 * the field for later calls; the lookup is not synchronized.
	 */
	private PartyAttrValue partyAttrValue(){
		if(partyAttrValue==null){
			partyAttrValue=AppUtil.getBean(PartyAttrValue.class);
		}
		return partyAttrValue;
	}

	private PartyAttrRepository partyAttrRepository(){
		if(partyAttrRepository==null){
			partyAttrRepository=AppUtil.getBean(PartyAttrRepository.class);
		}
		return partyAttrRepository;
	}

	private PartyAttrValueRepository partyAttrValueRepository(){
		if(partyAttrValueRepository==null){
			partyAttrValueRepository=AppUtil.getBean(PartyAttrValueRepository.class);
		}
		return partyAttrValueRepository;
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
		//扩展属性业务键、参与者类型[ORG=组织、EMPLOYEE=人员]、数据列、组织结构分类
		String attrKey=dataMap.getString("attrKey");
		String type=dataMap.getString("type");
		String column=dataMap.getString("column");
		String classify=dataMap.getString("classify");
		if(StringUtil.isBlank(attrKey)){
			throw new BaseException("请输入参与者属性业务主键");
		}
		if(StringUtil.isBlank(type)){
			throw new BaseException("请输入参与者类型");
		}
		if(StringUtil.isBlank(column)){
			throw new BaseException("请输入待同步的数据列");
		}
		if(!COLUMN_NAME_PATTERN.matcher(column).matches()){
			throw new BaseException("待同步的数据列名称不合法");
		}

		// For any type other than EMPLOYEE or ORG, entityColumn stays empty, neither query branch
		// runs, attrValue stays null and the job ends without writing anything.
		String entityColumn="";
		if(PartyType.EMPLOYEE.getValue().equals(type)){
			entityColumn="employee_id";
		}else if(PartyType.ORG.getValue().equals(type)){
			entityColumn="org_id";
		}
		List<Map> attrValue=null;
		PartyAttrPo partyAttrPo = partyAttrRepository().getByAttrKey(attrKey);
		if(BeanUtils.isEmpty(partyAttrPo)){
			throw new BaseException("参与者属性不存在：" + attrKey);
		}

		String attrId=partyAttrPo.getId() ;
		try {
			// The switch applies to this thread only; the finally block must clear it, or the
			// repository calls below would also run against the external database.
			DbContextHolder.setDataSource(AppUtil.getProperty("com.lc.context.user.datasource"), "");
			StringBuilder sqlBuilder=new StringBuilder("select ");

			if(PartyType.EMPLOYEE.getValue().equals(type)){
				sqlBuilder.append(entityColumn).append(",").append(column);
				// For employees, only rows whose synced column is non-null are read.
				sqlBuilder.append(" FROM ").append("top_employee u LEFT JOIN top_expand_attribute a on a.ATTRI_OBJECT_ID = u.employee_id").append(" where ").append(column).append(" is not NULL");
				attrValue = mybatisTemplateProvider().query(sqlBuilder.toString());
			}else if(PartyType.ORG.getValue().equals(type)){
				sqlBuilder.append(entityColumn).append(",").append(column);
				sqlBuilder.append(" FROM ").append("top_organization o LEFT JOIN top_expand_attribute a ON a.ATTRI_OBJECT_ID = o.org_id");
				// classify is required only for ORG. The check sits inside the try, so the data
				// source is still cleared when it throws. Org rows are filtered by classify rather
				// than by null values, so empty values can reach the loop below.
				if(StringUtil.isBlank(classify)){
					throw new BaseException("请输入待同步数据组织所属的组织结构ID");
				}
				// 转义单引号，避免拼接进SQL字面量时被截断
				sqlBuilder.append(" where ").append("ATTRIBUTE_CLASSIFY = '").append(classify.replace("'", "''")).append("'");
				attrValue = mybatisTemplateProvider().query(sqlBuilder.toString());
			}
		} finally {
			DbContextHolder.clearDataSource();
		}

		if (BeanUtils.isNotEmpty(attrValue)) {
			try {
				// The cache is skipped so that findByUserIdAttrId sees current rows; the finally
				// block restores it even when a write fails.
				partyAttrValueRepository().setSkipCache();
				List<PartyAttrValuePo> attrValuePos=new ArrayList<>();
				for (Map map : attrValue) {
					String entityId = MapUtil.getString(map, entityColumn);
					// An org id of "0" is stored locally as "03", the same mapping SyncOrgByNfdw
					// uses, so the value attaches to the same party id.
					if(PartyType.ORG.getValue().equals(type)&&"0".equals(entityId)){
						entityId="03";
					}
					// Old values are deleted before the empty check, so a row whose value is empty
					// clears the attribute for that party instead of keeping the old value.
					List<PartyAttrValuePo> existingAttrValuePos = partyAttrValueRepository().findByUserIdAttrId(entityId, attrId);
					for (PartyAttrValuePo po:existingAttrValuePos) {
						String id=po.getId();
						partyAttrValue().delete(id);
					}

					String value = MapUtil.getString(map, column);
					if(StringUtil.isEmpty(value)){
						continue;
					}
					PartyAttrValuePo partyAttrValuePo=new PartyAttrValuePo();
					partyAttrValuePo.setPartyID(entityId);
					partyAttrValuePo.setAttrID(attrId);
					partyAttrValuePo.setValue(value);
					attrValuePos.add(partyAttrValuePo);
				}
				// The batch create runs only once, after every row's deletions, and it is still
				// called when no row had a value.
				partyAttrValue().createBatch(attrValuePos);
			} catch (Exception e) {
				throw e;
			}finally {
				partyAttrValueRepository().removeSkipCache();
			}
		}
	}
}
