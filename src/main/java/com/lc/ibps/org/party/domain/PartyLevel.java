/*
 * Inserts or updates an organization level through the level repository's write statements;
 * neither method reads first, so the caller decides between create and update.
 */
package com.lc.ibps.org.party.domain;

import com.lc.ibps.org.party.persistence.entity.PartyLevelPo;
import com.lc.ibps.org.party.repository.PartyLevelRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 组织级别
 */
@Service
public class PartyLevel {
	@Resource
	private PartyLevelRepository partyLevelRepository;

	public void create(PartyLevelPo po) {
		partyLevelRepository.write("createLevel", po);
	}

	public void update(PartyLevelPo po) {
		partyLevelRepository.write("updateLevel", po);
	}
}
