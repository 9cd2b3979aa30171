/*
 * Domain service for dictionary entries, writing through BusinessDictionaryRepository. save gives
 * new entries a snowflake ID. delCascadeById removes an entry together with its descendants.
 * importDict walks an uploaded XML tree, creating or updating entries and reusing existing ones
 * that match by key.
 */
package com.lc.ibps.common.cat.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.common.cat.persistence.entity.BusinessDictionaryPo;
import com.lc.ibps.common.cat.persistence.model.BusinessDictionaryVo;
import com.lc.ibps.common.cat.repository.BusinessDictionaryRepository;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.stereotype.Service;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 业务数据字典领域对象
 */
@Service
public class BusinessDictionary {
	@Resource
	private BusinessDictionaryRepository businessDictionaryRepository;

	/**
	 * 没有ID时新增，否则更新
	 */
	public void save(BusinessDictionaryPo po) {
		// Empty means null or "", so an ID of " " still counts as an update.
		if (BeanUtils.isEmpty(po.getId())) {
			po.setId(UniqueIdUtil.getId());
			// The ID is set before the write, so callers such as importChildren can read
			// po.getId() after save.
			businessDictionaryRepository.write("create", po);
		} else {
			businessDictionaryRepository.write("update", po);
		}
	}

	/**
	 * 删除字典及其下所有字典
	 */
	public void delCascadeById(String id) {
		List<String> ids = new ArrayList<>();
		ids.add(id);
		BusinessDictionaryPo po = businessDictionaryRepository.get(id);
		// An unknown id still gets a delete issued, for that id alone.
		if (po != null) {
			List<BusinessDictionaryVo> all = businessDictionaryRepository.getByTypeId(po.getTypeId(), false);
			// The list grows while it is scanned, which gives a breadth-first walk. Deleting 1,
			// where 2 and 3 have parent 1 and 4 has parent 2, deletes 1, 2, 3 and 4 in that order.
			for (int i = 0; i < ids.size(); i++) {
				for (BusinessDictionaryVo vo : all) {
					if (ids.get(i).equals(vo.getParentId())) {
						ids.add(vo.getId());
					}
				}
			}
		}
		// Each delete goes through write, which clears the repository cache every time.
		for (String delId : ids) {
			businessDictionaryRepository.write("delete", delId);
		}
	}

	/**
	 * 导入loadXml导出的字典到分类下；分类中已有相同key的字典，cover时以导入的替换，否则保留
	 */
	public void importDict(InputStream inputStream, String typeId, boolean cover) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 上传的文件不得引用外部实体
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
		// Keys already present in the target type. Entries without a key cannot be matched.
		Map<String, BusinessDictionaryPo> existing = new HashMap<>();
		for (BusinessDictionaryVo vo : businessDictionaryRepository.getByTypeId(typeId, false)) {
			if (vo.getKey() != null) {
				existing.put(vo.getKey(), vo);
			}
		}
		// Top-level imported entries take the type ID as their parent.
		importChildren(root, typeId, typeId, cover, existing);
	}

	private void importChildren(Element parent, String parentId, String typeId, boolean cover, Map<String, BusinessDictionaryPo> existing) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element element = (Element) node;
			// A type element adds no entry of its own; its children attach to the current parent.
			if ("type".equals(element.getTagName())) {
				importChildren(element, parentId, typeId, cover, existing);
				continue;
			}
			String key = attribute(element, "key");
			// Any other element becomes an entry. Keyless elements are always created as new
			// entries.
			BusinessDictionaryPo po = key == null ? null : existing.get(key);
			// Without cover, an existing entry is left untouched but still serves as the parent of
			// its imported children.
			if (po == null || cover) {
				if (po == null) {
					po = new BusinessDictionaryPo();
				}
				po.setTypeId(typeId);
				po.setParentId(parentId);
				po.setKey(key);
				po.setName(attribute(element, "name"));
				String sn = attribute(element, "sn");
				// A non-numeric sn throws NumberFormatException.
				po.setSn(sn == null ? null : Integer.valueOf(sn));
				po.setEnabled(attribute(element, "enabled"));
				save(po);
				if (key != null) {
					// Recording new keys means a key repeated later in the file reuses this entry:
					// it is overwritten with cover and skipped without.
					existing.put(key, po);
				}
			}
			importChildren(element, po.getId(), typeId, cover, existing);
		}
	}

	private static String attribute(Element element, String name) {
		// Absent attributes become null rather than getAttribute's default.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
