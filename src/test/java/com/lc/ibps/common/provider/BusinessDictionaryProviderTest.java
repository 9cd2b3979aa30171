/*
 * Calls the business dictionary endpoints under /cat/biz/dictionary/ through MockMvc and checks
 * their JSON replies and the database rows, which it reads and seeds through JdbcTemplate. Each
 * test gets a fresh type and the same three-entry tree: 长度 (key a, sn 1) holding 米 (key m, sn 1),
 * plus a disabled 重量 (key b, sn 2). tearDown deletes both that type and the t+"2" type that
 * exportAndImport creates. Replies carry state 200 on success and ERROR when input is rejected.
 */
package com.lc.ibps.common.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(properties = "ibps.quartz.job-file=/nonexistent/jobs.xml")
@AutoConfigureMockMvc
class BusinessDictionaryProviderTest {
	private static final String BASE = "/cat/biz/dictionary/";
	/**
	 * The "state" value expected from every request the provider rejects.
	 */
	private static final int ERROR = 6120001;

	@Autowired
	private MockMvc mvc;
	@Autowired
	private JdbcTemplate jdbc;
	private final ObjectMapper om = new ObjectMapper();
	/** 分类ID，也是分类key；字典ID为t+key */
	private String t;

	@BeforeEach
	void setUp() {
		// nanoTime gives a type id that is unique for each test, so leftover rows from other tests
		// cannot collide with it.
		t = "t" + System.nanoTime();
		// The space in the type name matters later: the export file name is built from it.
		jdbc.update("INSERT INTO ibps_cat_type VALUES (?, ?, '单位 类')", t, t);
		// Arguments are type, id, parent, key, name, sn and enabled. The top-level entries use the
		// type id t as their parent.
		entry(t, t + "a", t, "a", "长度", 1, "Y");
		entry(t, t + "m", t + "a", "m", "米", 1, "Y");
		entry(t, t + "b", t, "b", "重量", 2, "N");
	}

	@AfterEach
	void tearDown() {
		jdbc.update("DELETE FROM ibps_cat_dictionary WHERE TYPE_ID_ IN (?, ?)", t, t + "2");
		jdbc.update("DELETE FROM ibps_cat_type WHERE ID_ IN (?, ?)", t, t + "2");
	}

	@Test
	void queryStruType() throws Exception {
		// Three entries at a limit of 2 per page leave one row on page 2, while total still counts
		// all 3.
		JsonNode page = call(json("queryStruType", "{\"parameters\":[{\"key\":\"Q^TYPE_ID_^S\",\"value\":\"" + t + "\"}],\"requestPage\":{\"page\":2,\"limit\":2}}")).get("data");
		assertEquals(3, page.get("total").asInt());
		assertEquals(1, page.get("rows").size());
		// The lower-case form of the key is accepted too. The NAME_ filter on 米 leaves only m,
		// whose parentName is its parent's name.
		JsonNode rows = call(json("queryStruType", "{\"parameters\":[{\"key\":\"q^type_id_^S\",\"value\":\"" + t + "\"},{\"key\":\"Q^NAME_^SL\",\"value\":\"米\"}]}")).at("/data/rows");
		assertEquals("长度", rows.get(0).get("parentName").asText());
		assertEquals(1, rows.size());
		// A key whose column part is not a column name must come back with the error state.
		assertEquals(ERROR, call(json("queryStruType", "{\"parameters\":[{\"key\":\"Q^1=1^S\",\"value\":\"x\"}]}")).get("state").asInt());
	}

	@Test
	void lookups() throws Exception {
		// The type itself is not counted, only its three entries.
		assertEquals(3, call(get(BASE + "findByTypeKey").param("typeKey", t)).get("data").size());
		assertEquals("b", call(get(BASE + "findByTypeKeyAndEnable").param("typeKey", t).param("enable", "N")).at("/data/0/key").asText());
		assertEquals("米", call(get(BASE + "get").param("dictionaryId", t + "m")).at("/data/name").asText());
		assertEquals("长度", call(get(BASE + "getByTypeId").param("dictionaryId", t + "m").param("typeId", t)).at("/data/parentName").asText());
		// For a top-level entry the parent is the type, so parentName falls back to the type's
		// name.
		assertEquals("单位 类", call(get(BASE + "getByTypeId").param("dictionaryId", t + "a").param("typeId", t)).at("/data/parentName").asText());
		assertEquals(t + "m", call(get(BASE + "getByTypeKey").param("typeKey", t).param("key", "m")).at("/data/id").asText());
		// fullName joins the names from below the type down to the entry with the given separator.
		// Without split it is null.
		assertEquals("长度-米", call(get(BASE + "getByTypeKey2").param("typeKey", t).param("key", "m").param("split", "-")).at("/data/fullName").asText());
		assertTrue(call(get(BASE + "getByTypeKey2").param("typeKey", t).param("key", "m")).at("/data/fullName").isNull());
		// The results follow the order of the keys given, with null in the slot of the unknown key
		// zz.
		JsonNode list = call(get(BASE + "getByTypeKey3").param("typeKey", t).param("key", "b,zz,m").param("split", "/")).get("data");
		assertEquals("重量", list.at("/0/fullName").asText());
		assertTrue(list.get(1).isNull());
		assertEquals("长度/米", list.at("/2/fullName").asText());
	}

	@Test
	void treeAndCombo() throws Exception {
		// isRoot puts the type itself at index 0. The path display prefixes the type name, so m at
		// index 2 reads 单位 类/长度/米.
		JsonNode tree = call(get(BASE + "getTreeData").param("dictionaryId", t).param("isRoot", "true").param("displayMode", "path")).get("data");
		assertEquals(t, tree.get(0).get("id").asText());
		assertEquals("单位 类/长度/米", tree.get(2).get("pathName").asText());
		assertTrue(call(get(BASE + "getTreeData").param("dictionaryId", t)).at("/data/1/pathName").isNull());
		// Only the two top-level entries appear, with m nested under 长度 as a child.
		JsonNode combo = call(get(BASE + "getByTypeKeyForComBo").param("dictionaryId", t)).get("data");
		assertEquals(2, combo.size());
		assertEquals("m", combo.at("/0/children/0/key").asText());
	}

	@Test
	void saveWithChecks() throws Exception {
		// A save without an id creates an entry and returns its new id in variables. Saving again
		// with that id updates the same row.
		JsonNode saved = call(json("save", "{\"typeId\":\"" + t + "\",\"parentId\":\"" + t + "\",\"key\":\"c\",\"name\":\"体积\",\"sn\":3}"));
		String id = saved.at("/variables/id").asText();
		assertEquals("体积", jdbc.queryForObject("SELECT NAME_ FROM ibps_cat_dictionary WHERE ID_ = ?", String.class, id));
		call(json("save", "{\"id\":\"" + id + "\",\"typeId\":\"" + t + "\",\"parentId\":\"" + t + "\",\"key\":\"c\",\"name\":\"容积\",\"sn\":3}"));
		assertEquals("容积", jdbc.queryForObject("SELECT NAME_ FROM ibps_cat_dictionary WHERE ID_ = ?", String.class, id));
		// 顺序值只在同一父节点下比较：长度下的2可用，1已被米占用
		assertEquals(200, call(json("save", "{\"typeId\":\"" + t + "\",\"parentId\":\"" + t + "a\",\"key\":\"km\",\"name\":\"千米\",\"sn\":2}")).get("state").asInt());
		// Each body must be rejected: sn 1 under 长度 is taken by 米, the key is _a, the type does
		// not exist, and sn 1 under the type is taken by 长度.
		for (String bad : new String[] { "\"typeId\":\"" + t + "\",\"parentId\":\"" + t + "a\",\"key\":\"d\",\"sn\":1",
				"\"typeId\":\"" + t + "\",\"parentId\":\"" + t + "\",\"key\":\"_a\",\"sn\":8",
				"\"typeId\":\"none\",\"parentId\":\"none\",\"key\":\"d\",\"sn\":8", "\"typeId\":\"" + t + "\",\"parentId\":\"" + t + "\",\"key\":\"d\",\"sn\":1" }) {
			assertEquals(ERROR, call(json("save", "{" + bad + ",\"name\":\"x\"}")).get("state").asInt());
		}
		// No rejected save may leave a row behind.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ibps_cat_dictionary WHERE NAME_ = 'x'", Integer.class));
	}

	@Test
	void removeCascades() throws Exception {
		assertEquals(200, call(get(BASE + "remove").param("dictionaryId", t + "a")).get("state").asInt());
		// Removing 长度 also removes its child 米, so only b remains.
		assertEquals(t + "b", jdbc.queryForObject("SELECT GROUP_CONCAT(ID_) FROM ibps_cat_dictionary WHERE TYPE_ID_ = ?", String.class, t));
	}

	@Test
	void transfers() throws Exception {
		// Unlike the tree path, this path leaves out the type name.
		assertEquals("长度/米", call(json("transfer", "[{\"typeKey\":\"" + t + "\",\"key\":\"m\"}]")).at("/data/0/pathName").asText());
		String labels = "{\"typeKey\":\"" + t + "\",\"keys\":\"m,b\"}";
		// Both joins follow the order of the keys given; transfer2Labal gives paths, while
		// transfer3Labal gives bare names.
		assertEquals("长度/米,重量", call(json("transfer2Labal", labels)).at("/data/label").asText());
		assertEquals("米,重量", call(json("transfer3Labal", labels)).at("/data/label").asText());
	}

	@Test
	void exportAndImport() throws Exception {
		MockHttpServletResponse export = mvc.perform(get(BASE + "exportXml").param("dictionaryId", t).param("isRoot", "true")).andReturn().getResponse();
		// URLEncoder turns the space into "+" and percent-encodes the Chinese characters.
		assertEquals("attachment;filename=" + URLEncoder.encode("单位 类.xml", "UTF-8"), export.getHeader("Content-Disposition"));
		byte[] xml = export.getContentAsByteArray();
		String t2 = t + "2";
		jdbc.update("INSERT INTO ibps_cat_type VALUES (?, ?, '其他')", t2, t2);
		// The target type already holds a key m (旧米, directly under the type), so the import meets
		// a key clash.
		entry(t2, t2 + "m", t2, "m", "旧米", 5, "Y");
		// Without cover, the clashing key m keeps its old name and gets no second row: only three
		// names come back, ordered by key a, b, m.
		importXml(xml, t2, false);
		String names = "SELECT GROUP_CONCAT(NAME_ ORDER BY KEY_) FROM ibps_cat_dictionary WHERE TYPE_ID_ = ?";
		assertEquals("长度,重量,旧米", jdbc.queryForObject(names, String.class, t2));
		importXml(xml, t2, true);
		assertEquals("长度,重量,米", jdbc.queryForObject(names, String.class, t2));
		// With cover, m keeps its id t2+"m" but has moved under the imported 长度 and taken its name
		// 米.
		assertEquals(t2 + "m", jdbc.queryForObject("SELECT ID_ FROM ibps_cat_dictionary WHERE TYPE_ID_ = ? AND KEY_ = 'm' AND PARENT_ID_ <> ?", String.class, t2, t2));
	}

	@Test
	void checkAndCheckSn() throws Exception {
		// true means the key is taken. Passing m's own id excludes it, so the same key then gives
		// false.
		assertTrue(call(get(BASE + "check").param("key", "m").param("typeId", t)).get("data").asBoolean());
		assertEquals(false, call(get(BASE + "check").param("key", "m").param("typeId", t).param("dictionaryId", t + "m")).get("data").asBoolean());
		// With no sn given, the reply proposes the next free value: the type holds sn 1 and 2, so
		// 3.
		assertEquals(3, call(get(BASE + "checkSn").param("parentId", t)).at("/variables/sn").asInt());
		// The same exclusion applies: sn 2 is taken by b, so it counts as taken unless b's own id
		// is passed.
		assertTrue(call(get(BASE + "checkSn").param("parentId", t).param("sn", "2")).get("data").asBoolean());
		assertEquals(false, call(get(BASE + "checkSn").param("parentId", t).param("sn", "2").param("dictionaryId", t + "b")).get("data").asBoolean());
	}

	private void entry(String type, String id, String parent, String key, String name, int sn, String enabled) {
		// The insert is positional, so it depends on the column order of ibps_cat_dictionary.
		jdbc.update("INSERT INTO ibps_cat_dictionary VALUES (?, ?, ?, ?, ?, ?, ?)", id, type, parent, key, name, sn, enabled);
	}

	private void importXml(byte[] xml, String type, boolean cover) throws Exception {
		// dictionaryId names the target type of the import, and cover chooses whether matching
		// keys are overwritten.
		JsonNode result = call(multipart(BASE + "importXml").file(new MockMultipartFile("file", xml)).param("dictionaryId", type).param("cover", String.valueOf(cover)));
		assertEquals(200, result.get("state").asInt());
	}

	private MockHttpServletRequestBuilder json(String method, String body) {
		return post(BASE + method).contentType(MediaType.APPLICATION_JSON).content(body);
	}

	private JsonNode call(MockHttpServletRequestBuilder request) throws Exception {
		// The body is decoded as UTF-8 when the response names no charset, which keeps the Chinese
		// names intact.
		return om.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}
}
