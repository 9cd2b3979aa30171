/*
 * Builds a forest from flat items. The converter turns each item into a map holding id and
 * parentId, and toTree links the maps through those values.
 */
package com.lc.ibps.common.cat.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表转为嵌套的树：子节点放在父节点的children中，父节点不在列表中的为根节点
 */
public class ListToTree {
	private final ListToTreeConvert<Object> convert;

	@SuppressWarnings("unchecked")
	public ListToTree(ListToTreeConvert<?> convert) {
		this.convert = (ListToTreeConvert<Object>) convert;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> toTree(List<?> list) {
		// Insertion order keeps roots and children in input order.
		Map<Object, Map<String, Object>> nodes = new LinkedHashMap<>();
		for (Object obj : list) {
			Map<String, Object> node = convert.convert(obj);
			// A repeated id replaces the earlier node, which is then dropped from the result.
			nodes.put(node.get("id"), node);
		}
		List<Map<String, Object>> roots = new ArrayList<>();
		for (Map<String, Object> node : nodes.values()) {
			// For ids 1, 2 with parentId 1, and 3 with parentId 9, the roots are 1 and 3, and 2
			// sits in 1's children.
			Map<String, Object> parent = nodes.get(node.get("parentId"));
			if (parent == null) {
				roots.add(node);
			} else {
				((List<Map<String, Object>>) parent.computeIfAbsent("children", k -> new ArrayList<>())).add(node);
			}
		}
		return roots;
	}
}
