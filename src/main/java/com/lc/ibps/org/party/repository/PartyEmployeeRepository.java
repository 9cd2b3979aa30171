/*
 * Fetches the existing employees for a list of ids in one read; PartyEmployee uses the returned
 * ids to choose between inserting and updating each synced row.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 人员
 */
@Repository
public class PartyEmployeeRepository extends BaseRepository {
	public PartyEmployeeRepository() {
		super("com.lc.ibps.org.party");
	}

	public List<PartyEmployeePo> findByIds(List<String> ids) {
		return selectList("findEmployeesByIds", ids);
	}
}
