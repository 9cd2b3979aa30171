/*
 * Helpers that decorate dictionary views. They build path names from parent links within a list or
 * from repository full names, build comma-joined labels for key lists, and copy an entry into a
 * view with a new parent and type. The overloads that query the database fetch
 * BusinessDictionaryRepository through AppUtil, so they need a started Spring context.
 */
package com.lc.ibps.common.cat.helper;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.common.cat.persistence.entity.BusinessDictionaryPo;
import com.lc.ibps.common.cat.persistence.model.BusinessDictionaryVo;
import com.lc.ibps.common.cat.repository.BusinessDictionaryRepository;
import com.lc.ibps.common.vo.DictionaryTransfer2LabelVo;
import com.lc.ibps.common.vo.DictionaryTransferVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * 业务数据字典的组装
 */
public class BusinessDictionaryBuilder {
	private static final String SPLIT = "/";

	/**
	 * 按列表内的父子关系设置路径名称，以split连接
	 */
	public static void setPathName(List<BusinessDictionaryVo> list, String split) {
		Map<String, BusinessDictionaryVo> byId = new HashMap<>();
		for (BusinessDictionaryVo vo : list) {
			byId.put(vo.getId(), vo);
		}
		for (BusinessDictionaryVo vo : list) {
			StringBuilder pathName = new StringBuilder().append(vo.getName());
			// Walks up through parents found in the list only. With A as parent of B and B as
			// parent of C, split "/" gives C the path "A/B/C". A parent outside the list ends the
			// walk.
			for (BusinessDictionaryVo p = byId.get(vo.getParentId()); p != null; p = byId.get(p.getParentId())) {
				pathName.insert(0, p.getName() + split);
			}
			vo.setPathName(pathName.toString());
		}
	}

	/**
	 * 设置每个字典的完整路径名称
	 */
	public static void setPathName(List<DictionaryTransferVo> vos) {
		BusinessDictionaryRepository repository = AppUtil.getBean(BusinessDictionaryRepository.class);
		for (DictionaryTransferVo vo : vos) {
			BusinessDictionaryPo po = repository.getByTypeKey(vo.getTypeKey(), vo.getKey());
			if (po != null) {
				// Entries whose type key and key match nothing keep their previous pathName.
				vo.setPathName(repository.getFullName(po.getId(), SPLIT));
			}
		}
	}

	/**
	 * 显示名称为各key的完整路径名称
	 */
	public static void setPathName(DictionaryTransfer2LabelVo vo) {
		BusinessDictionaryRepository repository = AppUtil.getBean(BusinessDictionaryRepository.class);
		setLabel(vo, po -> repository.getFullName(po.getId(), SPLIT));
	}

	/**
	 * 显示名称为各key自身的名称
	 */
	public static void setPathName2(DictionaryTransfer2LabelVo vo) {
		setLabel(vo, BusinessDictionaryPo::getName);
	}

	/**
	 * 以字典及给定的父节点、父节点名称、分类ID组装
	 */
	public static BusinessDictionaryVo buildVoByParam(BusinessDictionaryPo po, String parentId, String parentName, String typeId) {
		BusinessDictionaryVo vo = new BusinessDictionaryVo();
		// Matching bean properties are copied first, so the three setters below override whatever
		// was copied.
		org.springframework.beans.BeanUtils.copyProperties(po, vo);
		vo.setParentId(parentId);
		vo.setParentName(parentName);
		vo.setTypeId(typeId);
		return vo;
	}

	/**
	 * 找不到的key不出现在显示名称中
	 */
	private static void setLabel(DictionaryTransfer2LabelVo vo, Function<BusinessDictionaryPo, String> label) {
		BusinessDictionaryRepository repository = AppUtil.getBean(BusinessDictionaryRepository.class);
		StringJoiner labels = new StringJoiner(",");
		// Keys are split on commas without trimming, so "a, b" looks up "a" and " b". The keys
		// must not be null.
		for (String key : vo.getKeys().split(",")) {
			BusinessDictionaryPo po = repository.getByTypeKey(vo.getTypeKey(), key);
			if (po != null) {
				labels.add(label.apply(po));
			}
		}
		// With keys "a,x,b" and x unknown, the result is the labels for a and b joined with a
		// comma. When nothing matches, the label is empty.
		vo.setLabel(labels.toString());
	}
}
