/*
 * Reads one organization level by id with the inherited single-row read; PartyLevel sends its
 * writes through the inherited write method.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.org.party.persistence.entity.PartyLevelPo;

import org.springframework.stereotype.Repository;

/**
 * 组织级别
 */
@Repository
public class PartyLevelRepository extends BaseRepository {
	public PartyLevelRepository() {
		super("com.lc.ibps.org.party");
	}

	public PartyLevelPo get(String id) {
		return selectOne("getLevel", id);
	}
}
