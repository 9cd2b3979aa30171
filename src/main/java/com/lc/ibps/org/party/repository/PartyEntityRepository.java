/*
 * Saves the shared party entity row with one write statement, passing id, name and party type as
 * named parameters; PartyOrg, PartyRole and PartyEmployee each call it after writing their own
 * record.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 参与者实体：每个组织、角色、人员在此共用表中另有一行（id、名称、参与者类型）
 */
@Repository
public class PartyEntityRepository extends BaseRepository {
	public PartyEntityRepository() {
		super("com.lc.ibps.org.party");
	}

	/**
	 * 无此id时新增，有则更新名称与类型
	 */
	public void save(String id, String name, String partyType) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		params.put("name", name);
		params.put("partyType", partyType);
		write("saveEntity", params);
	}
}
