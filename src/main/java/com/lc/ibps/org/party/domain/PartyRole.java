/*
 * Writes role records and their members. create and update write the role and then save its party
 * entity typed as ROLE, and addUser links employees to a role.
 */
package com.lc.ibps.org.party.domain;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.org.party.persistence.entity.PartyRolePo;
import com.lc.ibps.org.party.repository.PartyEntityRepository;
import com.lc.ibps.org.party.repository.PartyRoleRepository;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 角色：同时保存参与者实体
 */
@Service
public class PartyRole {
	@Resource
	private PartyRoleRepository partyRoleRepository;

	@Resource
	private PartyEntityRepository partyEntityRepository;

	public void create(PartyRolePo po) {
		partyRoleRepository.write("createRole", po);
		partyEntityRepository.save(po.getId(), po.getName(), PartyType.ROLE.getValue());
	}

	public void update(PartyRolePo po) {
		partyRoleRepository.write("updateRole", po);
		partyEntityRepository.save(po.getId(), po.getName(), PartyType.ROLE.getValue());
	}

	/**
	 * 把人员加入角色，已有的关系不再重复添加
	 */
	public void addUser(String[] employeeIds, String roleId) {
		// The whole id array goes into one write, so there is no call per employee here.
		Map<String, Object> params = new HashMap<>();
		params.put("employeeIds", employeeIds);
		params.put("roleId", roleId);
		partyRoleRepository.write("addRoleUsers", params);
	}
}
