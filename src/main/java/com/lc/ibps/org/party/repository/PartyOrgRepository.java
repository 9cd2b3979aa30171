/*
 * Reads one organization by id with the inherited single-row read; PartyOrg writes organizations
 * through the inherited write method.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

import org.springframework.stereotype.Repository;

/**
 * 组织
 */
@Repository
public class PartyOrgRepository extends BaseRepository {
	public PartyOrgRepository() {
		super("com.lc.ibps.org.party");
	}

	public PartyOrgPo get(String id) {
		return selectOne("getOrg", id);
	}
}
