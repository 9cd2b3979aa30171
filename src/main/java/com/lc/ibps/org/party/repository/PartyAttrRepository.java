/*
 * Looks up one party attribute definition by its business key with a single-row read; it is
 * constructed with the same name as the other party repositories.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.org.party.persistence.entity.PartyAttrPo;

import org.springframework.stereotype.Repository;

/**
 * 参与者扩展属性定义
 */
@Repository
public class PartyAttrRepository extends BaseRepository {
	public PartyAttrRepository() {
		super("com.lc.ibps.org.party");
	}

	public PartyAttrPo getByAttrKey(String key) {
		return selectOne("getAttrByKey", key);
	}
}
