/*
 * Reads business dictionary rows through the inherited repository's named statements, and reshapes
 * some of them. It offers a paged, filtered query that also counts its total, lookups by type key,
 * type id or id, a walk up the parent chain that joins names, and an XML export that nests each
 * dictionary under its parent. Filter columns are checked against a fixed set before any statement
 * runs. getFullName builds on get and loadXml on getByTypeId, so changing those statements changes
 * both results.
 */
package com.lc.ibps.common.cat.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.db.mybatis.domain.PageList;
import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.common.cat.persistence.entity.BusinessDictionaryPo;
import com.lc.ibps.common.cat.persistence.model.BusinessDictionaryVo;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.stereotype.Repository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 业务数据字典仓库
 */
@Repository
public class BusinessDictionaryRepository extends BaseRepository {
	/** 可作为查询条件的列 */
	private static final Set<String> COLUMNS = Set.of("ID_", "TYPE_ID_", "PARENT_ID_", "KEY_", "NAME_", "SN_", "ENABLED_");

	public BusinessDictionaryRepository() {
		super("com.lc.ibps.common.cat.repository.BusinessDictionaryRepository");
	}

	/**
	 * 分页条件查询，带父节点名称；typeId为空时不按分类过滤
	 */
	public List<BusinessDictionaryVo> queryStruType(QueryFilter queryFilter, String typeId) {
		// Every condition's column must be in COLUMNS, and the check runs before the count or the
		// list. A single condition on, say, "REMARK_" rejects the whole query, with that column in
		// the message.
		for (Map<String, String> condition : queryFilter.getConditions()) {
			if (!COLUMNS.contains(condition.get("column"))) {
				throw new BaseException("不支持的查询字段：" + condition.get("column"));
			}
		}
		DefaultPage page = queryFilter.getPage();
		// One map serves both statements, so the total and the page of rows always use the same
		// type, conditions, limit and offset.
		Map<String, Object> params = params("typeId", typeId, "conditions", queryFilter.getConditions(),
				"limit", page.getLimit(), "offset", page.getOffset());
		int total = selectOne("countStruType", params);
		List<BusinessDictionaryVo> rows = selectList("queryStruType", params);
		// The PageList is returned as a plain List; callers that need the page number, limit or
		// total read them from the PageList itself.
		return new PageList<>(rows, page.getPage(), page.getLimit(), total);
	}

	public List<BusinessDictionaryPo> findByTypeKey(String typeKey) {
		return findByTypeKeyAndEnable(typeKey, null);
	}

	/**
	 * 分类下的字典；enable为空时返回全部
	 */
	public List<BusinessDictionaryPo> findByTypeKeyAndEnable(String typeKey, String enable) {
		return selectList("findByTypeKey", params("typeKey", typeKey, "enable", enable));
	}

	/**
	 * 分类下的字典，按顺序排列；isRoot时分类本身作为根节点排在最前
	 */
	public List<BusinessDictionaryVo> getByTypeId(String typeId, boolean isRoot) {
		return uncached(() -> selectList("getByTypeId", params("typeId", typeId, "isRoot", isRoot)));
	}

	public BusinessDictionaryPo get(String id) {
		return selectOne("get", id);
	}

	/**
	 * 父字典的名称，顶层字典取分类的名称
	 */
	public String getParentName(String parentId) {
		return selectOne("getParentName", parentId);
	}

	public BusinessDictionaryPo getByTypeKey(String typeKey, String key) {
		return uncached(() -> selectOne("getByTypeKey", params("typeKey", typeKey, "key", key)));
	}

	/**
	 * 自顶层字典至该字典的名称，以split连接
	 */
	public String getFullName(String id, String split) {
		StringBuilder fullName = new StringBuilder();
		// Walks up through parent ids until get finds no row, prepending each name; only the
		// first, deepest name has no split after it. For C under B under A with split "/", the
		// result grows from "C" to "B/C" to "A/B/C". An unknown id gives "", and the chain must
		// end at an id with no dictionary row for the loop to stop.
		for (BusinessDictionaryPo po = get(id); po != null; po = get(po.getParentId())) {
			fullName.insert(0, fullName.length() == 0 ? po.getName() : po.getName() + split);
		}
		return fullName.toString();
	}

	/**
	 * 分类下的字典导出为XML，子字典嵌套在父字典内；isRoot时外加分类的type节点
	 */
	public String loadXml(String typeId, boolean isRoot) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("dictionaries");
		doc.appendChild(root);
		List<BusinessDictionaryVo> list = getByTypeId(typeId, isRoot);
		Map<String, Element> elements = new HashMap<>();
		// First pass: builds one element per row and indexes it by id, so the second pass finds
		// any parent whatever the list order.
		for (BusinessDictionaryVo vo : list) {
			// Only the row whose id equals typeId becomes a type element; typeId must not be null,
			// since equals is called on it.
			Element element = doc.createElement(typeId.equals(vo.getId()) ? "type" : "dictionary");
			setAttribute(element, "key", vo.getKey());
			setAttribute(element, "name", vo.getName());
			setAttribute(element, "sn", vo.getSn());
			setAttribute(element, "enabled", vo.getEnabled());
			elements.put(vo.getId(), element);
		}
		// Second pass: each element goes under its parent's element, or under the dictionaries
		// root when the parent id is not in the list. With type T, D1 under T and D2 under D1,
		// this gives dictionaries > type > dictionary D1 > dictionary D2. Without the type row,
		// top-level dictionaries sit directly under the root, and siblings keep the list's order.
		for (BusinessDictionaryVo vo : list) {
			elements.getOrDefault(vo.getParentId(), root).appendChild(elements.get(vo.getId()));
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The declaration names UTF-8, but the text goes into a StringWriter as characters; INDENT
		// puts line breaks and indentation between elements.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * 分类下另有字典使用该key
	 */
	public boolean isKeyExist(String id, String typeId, String key) {
		// Any count above zero reports the key as taken.
		int count = selectOne("countKey", params("id", id, "typeId", typeId, "key", key));
		return count > 0;
	}

	/**
	 * 同层下一个可用的顺序值
	 */
	public int getMaxSn(String parentId) {
		return selectOne("getMaxSn", parentId);
	}

	/**
	 * 同层另有字典使用该顺序值
	 */
	public Boolean isSnExist(String id, String parentId, String sn) {
		int count = selectOne("countSn", params("id", id, "parentId", parentId, "sn", sn));
		return count > 0;
	}

	/**
	 * A null value leaves the attribute out rather than writing "null"; any other value goes
	 * through toString, so an Integer 3 becomes "3".
	 */
	private static void setAttribute(Element element, String name, Object value) {
		if (value != null) {
			element.setAttribute(name, value.toString());
		}
	}

	/**
	 * Reads the arguments as key, value pairs: params("typeId", "T1", "isRoot", true) gives
	 * {typeId=T1, isRoot=true}. Keys must be Strings and the count must be even, or the cast or
	 * index i + 1 throws. Null values are kept, and a repeated key keeps its last value.
	 */
	private static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> params = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/**
	 * 调用方会修改返回的对象，故不经缓存直接读库
	 */
	private <T> T uncached(Supplier<T> reader) {
		// The skip flag is removed in finally, so later reads use the cache again even when this
		// read throws.
		setSkipCache();
		try {
			return reader.get();
		} finally {
			removeSkipCache();
		}
	}
}
