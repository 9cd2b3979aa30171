/*
 * Reads all values of one attribute for one party, building the two-key parameter map its
 * statement takes; writes go through the inherited write method, as PartyAttrValue uses it.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.base.framework.repository.BaseRepository;
import com.lc.ibps.org.party.persistence.entity.PartyAttrValuePo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 参与者扩展属性值
 */
@Repository
public class PartyAttrValueRepository extends BaseRepository {
	public PartyAttrValueRepository() {
		super("com.lc.ibps.org.party");
	}

	/**
	 * 参与者在该属性下的全部值
	 */
	public List<PartyAttrValuePo> findByUserIdAttrId(String partyId, String attrId) {
		Map<String, Object> params = new HashMap<>();
		params.put("partyId", partyId);
		params.put("attrId", attrId);
		return selectList("findAttrValues", params);
	}
}
