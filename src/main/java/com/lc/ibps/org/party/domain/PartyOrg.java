/*
 * Writes an organization record and then its shared party entity row typed as ORG, on both create
 * and update, so the entity keeps the current name. The entity save comes second, so an org write
 * that throws saves no entity.
 */
package com.lc.ibps.org.party.domain;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.repository.PartyEntityRepository;
import com.lc.ibps.org.party.repository.PartyOrgRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 组织：同时保存参与者实体
 */
@Service
public class PartyOrg {
	@Resource
	private PartyOrgRepository partyOrgRepository;

	@Resource
	private PartyEntityRepository partyEntityRepository;

	public void create(PartyOrgPo po) {
		partyOrgRepository.write("createOrg", po);
		partyEntityRepository.save(po.getId(), po.getName(), PartyType.ORG.getValue());
	}

	public void update(PartyOrgPo po) {
		partyOrgRepository.write("updateOrg", po);
		partyEntityRepository.save(po.getId(), po.getName(), PartyType.ORG.getValue());
	}
}
