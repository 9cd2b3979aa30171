/*
 * Runs the SyncUserByNfdw job once for each value of party.sync.execute.data.type, fed from the
 * top_employee and top_user tables, and checks what it writes into ibps_party_employee and
 * ibps_party_entity. Settings go into a map that a property source wraps, so values put into it
 * after registration are still seen by the job. runJob returns null when the job succeeds and the
 * JobExecutionException otherwise, and each test asserts on that value.
 */
package com.lc.ibps.cloud.timer.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

class SyncUserByNfdwTest extends JobTestSupport {
	/**
	 * A limitNum of 2 is below the five seeded source rows, so the tests that speak of pages run
	 * the job over more than one of them.
	 */
	private static final Map<String, String> PAGES = Map.of("limitNum", "2", "batchNum", "1");

	/**
	 * The property source holds this map itself rather than a copy, so the puts made inside each
	 * test take effect.
	 */
	private final Map<String, Object> settings = new HashMap<>();

	@Autowired
	private ConfigurableEnvironment environment;

	@BeforeEach
	void clean() {
		// addFirst gives these settings precedence over every other source and replaces any source
		// already named sync-mode, so the extra clean() call in the loop is harmless.
		environment.getPropertySources().addFirst(new MapPropertySource("sync-mode", settings));
		top("DELETE FROM top_employee", "DELETE FROM top_user");
		jdbc.batchUpdate("DELETE FROM ibps_party_employee", "DELETE FROM ibps_party_entity");
	}

	@AfterEach
	void restore() {
		environment.getPropertySources().remove("sync-mode");
	}

	private String employees() {
		return rows("SELECT * FROM ibps_party_employee ORDER BY ID_").toString();
	}

	@Test
	void everyModeSyncsAllPagesAndRerunUpdates() throws Exception {
		for (String mode : new String[] { "default", "defaultall", "mutiltask", "mutiltaskjd", "jdmutiltask", "jd" }) {
			// Resets the tables between modes so each mode starts from empty source and target
			// tables.
			clean();
			settings.put("party.sync.execute.data.type", mode);
			// With empty source tables the job must succeed and write nothing.
			assertNull(runJob(SyncUserByNfdw.class, PAGES), mode);
			assertEquals("[]", employees(), mode);

			top("INSERT INTO top_employee VALUES ('e1', '张三', 'zs', 1), ('e2', '李四', 'ls', 1), ('e3', '王五', 'ww', 0),"
					+ " ('e4', '赵六', 'zl', 1), ('e5', '钱七', 'qq', 1)",
					"INSERT INTO top_user VALUES ('u1', 'e1', '0'), ('u2', 'e2', '0'), ('u3', 'e3', '10'), ('u4', 'e4', '10'), ('u5', 'e5', '10')");
			assertNull(runJob(SyncUserByNfdw.class, PAGES), mode);
			top("UPDATE top_employee SET employee_name = '张三丰' WHERE employee_id = 'e1'");
			assertNull(runJob(SyncUserByNfdw.class, PAGES), mode);
			// The expected rows show how values are mapped: status 1 becomes actived and 0 becomes
			// inactive, a top_user value of '0' is stored as ORG_ID_ 03 and '10' stays 10. The
			// name 张三丰 shows that the rerun updated e1 in place.
			assertEquals("[{ID_=e1, NAME_=张三丰, ACCOUNT_=zs, STATUS_=actived, ORG_ID_=03}, {ID_=e2, NAME_=李四, ACCOUNT_=ls, STATUS_=actived, ORG_ID_=03},"
					+ " {ID_=e3, NAME_=王五, ACCOUNT_=ww, STATUS_=inactive, ORG_ID_=10}, {ID_=e4, NAME_=赵六, ACCOUNT_=zl, STATUS_=actived, ORG_ID_=10},"
					+ " {ID_=e5, NAME_=钱七, ACCOUNT_=qq, STATUS_=actived, ORG_ID_=10}]", employees(), mode);
			// Exactly five entity rows after three runs means reruns add no duplicates.
			assertEquals(5, rows("SELECT * FROM ibps_party_entity WHERE PARTY_TYPE_ = 'EMPLOYEE'").size(), mode);
			restore();
		}
	}

	@Test
	void aFailingPageFailsTheTaskModeAfterTheOtherPages() throws Exception {
		settings.put("party.sync.execute.data.type", "mutiltask");
		top("INSERT INTO top_employee VALUES ('e1', '张三', 'zs', 1), ('e2', '李四', 'ls', 1), ('e3', '王五', 'ww', 1),"
				+ " ('e4', '赵六', 'zl', 1), ('e5', NULL, 'qq', 1)");
		JobExecutionException e = runJob(SyncUserByNfdw.class, PAGES);
		assertTrue(e.getMessage().contains("NAME_"), e.getMessage());
		// Four rows land, so the NULL name of e5 cost no other row, yet the job still reports the
		// failure once the run is over.
		assertEquals(4, rows("SELECT * FROM ibps_party_employee").size());
	}

	@Test
	void aNonNumericLimitFailsTheJob() throws Exception {
		JobExecutionException e = runJob(SyncUserByNfdw.class, Collections.singletonMap("limitNum", "abc"));
		// The cause is the NumberFormatException from Java's number parsing of "abc".
		assertEquals("For input string: \"abc\"", e.getCause().getMessage());
	}
}
