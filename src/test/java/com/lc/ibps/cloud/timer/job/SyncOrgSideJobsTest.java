/*
 * Integration tests for the organization-side sync jobs. Each test seeds the external tables with
 * top, runs a job through runJob, runs it again after a change where rerun behavior matters, and
 * compares whole target tables as ordered row strings. clean empties both sides first, so no test
 * sees another's rows.
 */
package com.lc.ibps.cloud.timer.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionException;

class SyncOrgSideJobsTest extends JobTestSupport {
	@BeforeEach
	void clean() {
		// Empties the external source tables; the deletes go through top so they run against that
		// data source.
		top("DELETE FROM top_cfg_config", "DELETE FROM top_cfg_attribute", "DELETE FROM top_cfg_attribute_config",
				"DELETE FROM top_org_structure", "DELETE FROM top_organization", "DELETE FROM top_employee", "DELETE FROM top_user",
				"DELETE FROM top_per_role", "DELETE FROM top_per_subject_role", "DELETE FROM top_expand_attribute");
		jdbc.batchUpdate("DELETE FROM ibps_party_entity", "DELETE FROM ibps_party_level", "DELETE FROM ibps_party_org",
				"DELETE FROM ibps_party_role", "DELETE FROM ibps_party_role_user", "DELETE FROM ibps_party_attr", "DELETE FROM ibps_party_attr_value");
	}

	private String all(String table) {
		// Ordering by the first two columns keeps the string stable; each row prints as
		// {COLUMN=value, ...} in the query's column order.
		return rows("SELECT * FROM " + table + " ORDER BY 1, 2").toString();
	}

	@Test
	void levelsComeFromOrgTypeConfigAndRerunUpdates() throws Exception {
		// Only config c1 carries the org type key, so attribute x under c2 is expected to be
		// ignored. Names pair with values by the last column, so groups 1 and 2 become levels 1
		// and 2, and group 4, a name with no value, yields none.
		top("INSERT INTO top_cfg_config VALUES ('c1', 'ct.top.orgTypeInfo'), ('c2', 'other')",
				"INSERT INTO top_cfg_attribute VALUES ('n', 'c1', 'orgTypeName'), ('v', 'c1', 'orgTypeValue'), ('x', 'c2', 'orgTypeName')",
				"INSERT INTO top_cfg_attribute_config VALUES ('1', 'n', '公司', 1), ('2', 'v', '1', 1), ('3', 'n', '部门', 2), ('4', 'v', '2', 2), ('5', 'x', '其他', 3), ('6', 'n', '无值', 4)");
		assertNull(runJob(SyncPartyLevelByNfdw.class, Collections.emptyMap()));
		// Renaming group 2 and rerunning must update level 2 rather than add a row.
		top("UPDATE top_cfg_attribute_config SET attribute_value = '科室' WHERE attribute_config_id = '3'");
		assertNull(runJob(SyncPartyLevelByNfdw.class, Collections.emptyMap()));
		// Level 0, 组织结构, is expected although no source row provides it.
		assertEquals("[{ID_=0, NAME_=组织结构, TYPE_=ORG, LEVEL_=0}, {ID_=1, NAME_=公司, TYPE_=ORG, LEVEL_=1}, {ID_=2, NAME_=科室, TYPE_=ORG, LEVEL_=2}]",
				all("ibps_party_level"));
	}

	@Test
	void orgsNeedStructuresAndMapRootAndParents() throws Exception {
		top("INSERT INTO top_organization VALUES ('0', '总部', 's1', '-1', 'HQ', '1', 1, 1), ('10', '分部', 's1', '0', 'BR', '2', 2, 1),"
				+ " ('11', '科室', 's1', '10', 'DE', '2', 3, 1), ('12', '撤销', 's1', '10', 'X', '2', 3, 0)");
		// With no structure rows yet, the job still succeeds but stores no organization.
		assertNull(runJob(SyncOrgByNfdw.class, Collections.emptyMap()));
		assertEquals("[]", all("ibps_party_org"));

		// Structure s3, like org 12, ends in 0, and both are expected to be left out.
		top("INSERT INTO top_org_structure VALUES ('s1', '行政结构', 'ADM', 1), ('s2', '业务结构', 'BIZ', 1), ('s3', '停用结构', 'OFF', 0)");
		assertNull(runJob(SyncOrgByNfdw.class, Collections.emptyMap()));
		top("UPDATE top_organization SET org_name = '分公司' WHERE org_id = '10'");
		assertNull(runJob(SyncOrgByNfdw.class, Collections.emptyMap()));
		// Root 0 becomes 03, and org 10's parent 0 becomes 03 as well. Structures are stored as
		// organizations with parent 0 and level 0, and org 03 hangs under its structure s1.
		assertEquals("[{ID_=03, NAME_=总部, PARENT_ID_=s1, LEVEL_ID_=1, STATUS_=actived, ORG_ALIAS_=HQ},"
				+ " {ID_=10, NAME_=分公司, PARENT_ID_=03, LEVEL_ID_=2, STATUS_=actived, ORG_ALIAS_=BR},"
				+ " {ID_=11, NAME_=科室, PARENT_ID_=10, LEVEL_ID_=2, STATUS_=actived, ORG_ALIAS_=DE},"
				+ " {ID_=s1, NAME_=行政结构, PARENT_ID_=0, LEVEL_ID_=0, STATUS_=actived, ORG_ALIAS_=ADM},"
				+ " {ID_=s2, NAME_=业务结构, PARENT_ID_=0, LEVEL_ID_=0, STATUS_=actived, ORG_ALIAS_=BIZ}]", all("ibps_party_org"));
		// Every stored organization, structures included, gets an ORG entity row with its current
		// name.
		assertEquals("[{ID_=03, NAME_=总部, PARTY_TYPE_=ORG}, {ID_=10, NAME_=分公司, PARTY_TYPE_=ORG}, {ID_=11, NAME_=科室, PARTY_TYPE_=ORG},"
				+ " {ID_=s1, NAME_=行政结构, PARTY_TYPE_=ORG}, {ID_=s2, NAME_=业务结构, PARTY_TYPE_=ORG}]", all("ibps_party_entity"));
	}

	@Test
	void rolesAndTheirUsersAreLinkedOnce() throws Exception {
		// u3 points to an employee id with no employee row, and u1's link to r9 names no role;
		// both links are expected to be dropped, and the rest are mapped from user id to employee
		// id.
		top("INSERT INTO top_per_role VALUES ('r1', '管理员', '全部权限', '2026-01-01'), ('r2', '审核员', '审核', '2026-01-02')",
				"INSERT INTO top_employee VALUES ('e1', '张三', 'zs', 1), ('e2', '李四', 'ls', 1)",
				"INSERT INTO top_user VALUES ('u1', 'e1', '10'), ('u2', 'e2', '10'), ('u3', 'gone', '10')",
				"INSERT INTO top_per_subject_role VALUES ('u1', 'r1'), ('u2', 'r1'), ('u2', 'r2'), ('u3', 'r2'), ('u1', 'r9')");
		assertNull(runJob(SyncRoleByNfdw.class, Collections.emptyMap()));
		top("UPDATE top_per_role SET role_name = '系统管理员' WHERE role_id = 'r1'");
		// The second run must neither duplicate role-user links nor keep the old role name.
		assertNull(runJob(SyncRoleByNfdw.class, Collections.emptyMap()));
		// The alias repeats the role id, and every role gets the same subsystem id.
		assertEquals("[{ID_=r1, NAME_=系统管理员, ROLE_ALIAS_=r1, SUB_SYSTEM_ID_=266946423468851203, ROLE_NOTE_=全部权限},"
				+ " {ID_=r2, NAME_=审核员, ROLE_ALIAS_=r2, SUB_SYSTEM_ID_=266946423468851203, ROLE_NOTE_=审核}]", all("ibps_party_role"));
		assertEquals("[{ROLE_ID_=r1, USER_ID_=e1}, {ROLE_ID_=r1, USER_ID_=e2}, {ROLE_ID_=r2, USER_ID_=e2}]", all("ibps_party_role_user"));
	}

	/**
	 * Null arguments are put into the job data as they are.
	 */
	private Map<String, String> attrJob(String attrKey, String type, String column, String classify) {
		Map<String, String> data = new HashMap<>();
		data.put("attrKey", attrKey);
		data.put("type", type);
		data.put("column", column);
		data.put("classify", classify);
		return data;
	}

	@Test
	void attrValuesOfEmployeesAndOrgsReplaceOldOnes() throws Exception {
		jdbc.update("INSERT INTO ibps_party_attr VALUES ('a1', '手机', 'mobile')");
		top("INSERT INTO top_employee VALUES ('e1', '张三', 'zs', 1), ('e2', '李四', 'ls', 1)",
				"INSERT INTO top_organization VALUES ('0', '总部', 's1', '-1', 'HQ', '1', 1, 1), ('10', '分部', 's1', '0', 'BR', '2', 2, 1)",
				"INSERT INTO top_expand_attribute VALUES ('e1', NULL, '138', NULL, NULL), ('e2', NULL, '139', NULL, NULL),"
						+ " ('0', 'C1', 'root', NULL, NULL), ('10', 'C2', 'other', NULL, NULL)");
		assertNull(runJob(SyncAttrByNfdw.class, attrJob("mobile", "EMPLOYEE", "ATTR_VALUE1", null)));
		// Blanking e2's value and rerunning must remove e2's earlier 139 without writing an empty
		// value.
		top("UPDATE top_expand_attribute SET ATTR_VALUE1 = '' WHERE ATTRI_OBJECT_ID = 'e2'");
		assertNull(runJob(SyncAttrByNfdw.class, attrJob("mobile", "EMPLOYEE", "ATTR_VALUE1", null)));
		// Only org 0 is classified C1, so org 10 gets no value, and org 0's value is stored under
		// 03.
		assertNull(runJob(SyncAttrByNfdw.class, attrJob("mobile", "ORG", "ATTR_VALUE1", "C1")));
		// e1 has a single row after two runs, so a rerun replaces values rather than adding to
		// them.
		assertEquals("[{PARTY_ID_=03, ATTR_ID_=a1, VALUE_=root}, {PARTY_ID_=e1, ATTR_ID_=a1, VALUE_=138}]",
				rows("SELECT PARTY_ID_, ATTR_ID_, VALUE_ FROM ibps_party_attr_value ORDER BY 1").toString());
	}

	@Test
	void attrJobRefusesBadJobData() throws Exception {
		jdbc.update("INSERT INTO ibps_party_attr VALUES ('a1', '手机', 'mobile')");
		top("INSERT INTO top_organization VALUES ('10', '分部', 's1', '0', 'BR', '2', 2, 1)",
				"INSERT INTO top_expand_attribute VALUES ('10', 'C2', 'v', NULL, NULL)");
		// Each case breaks one job data value, namely a blank key, an empty type, a missing
		// column, a column name with a space, or a blank classify for ORG, and expects the message
		// of that value's own check.
		String[][] cases = { { " ", "ORG", "ATTR_VALUE1", "C2", "请输入参与者属性业务主键" }, { "mobile", "", "ATTR_VALUE1", "C2", "请输入参与者类型" },
				{ "mobile", "ORG", null, "C2", "请输入待同步的数据列" }, { "mobile", "ORG", "ATTR_VALUE1 a", "C2", "待同步的数据列名称不合法" },
				{ "mobile", "ORG", "ATTR_VALUE1", " ", "请输入待同步数据组织所属的组织结构ID" } };
		for (String[] c : cases) {
			JobExecutionException e = runJob(SyncAttrByNfdw.class, attrJob(c[0], c[1], c[2], c[3]));
			// BaseJob wraps the job's exception, so the message is read from the cause; a run that
			// succeeded would return null and fail here.
			assertEquals(c[4], e.getCause().getMessage());
		}
		// No case stores a value, so every check runs before anything is written.
		assertEquals("[]", all("ibps_party_attr_value"));
	}
}
