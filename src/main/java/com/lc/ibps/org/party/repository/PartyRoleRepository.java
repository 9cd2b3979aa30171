/*
 * Reads one role by id with the inherited single-row read; PartyRole sends role writes and
 * role-user links through the inherited write method.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.org.party.persistence.entity.PartyRolePo;

import org.springframework.stereotype.Repository;

/**
 * 角色及角色的人员
 */
@Repository
public class PartyRoleRepository extends BaseRepository {
	public PartyRoleRepository() {
		super("com.lc.ibps.org.party");
	}

	public PartyRolePo get(String id) {
		return selectOne("getRole", id);
	}
}
