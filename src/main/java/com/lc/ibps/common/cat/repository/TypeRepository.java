/*
 * Loads one category, an id and a name, by its id through the inherited single-row read.
 */
package com.lc.ibps.common.cat.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.common.cat.persistence.entity.TypePo;

import org.springframework.stereotype.Repository;

/**
 * 分类仓库
 */
@Repository
public class TypeRepository extends BaseRepository {
	public TypeRepository() {
		super("com.lc.ibps.common.cat.repository.TypeRepository");
	}

	public TypePo get(String id) {
		return selectOne("get", id);
	}
}
