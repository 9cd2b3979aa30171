/*
 * Writes party attribute values through the attribute value repository: a delete by id, and a
 * batch insert in which every row first gets a fresh id from the unique id generator.
 */
package com.lc.ibps.org.party.domain;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.org.party.persistence.entity.PartyAttrValuePo;
import com.lc.ibps.org.party.repository.PartyAttrValueRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 参与者扩展属性值
 */
@Service
public class PartyAttrValue {
	@Resource
	private PartyAttrValueRepository partyAttrValueRepository;

	public void delete(String id) {
		partyAttrValueRepository.write("deleteAttrValue", id);
	}

	/**
	 * 批量新增，每行取新的主键
	 */
	public void createBatch(List<PartyAttrValuePo> pos) {
		// An empty list writes nothing, so the batch insert never runs without rows.
		if (pos.isEmpty()) {
			return;
		}
		// Any id already set on a row is overwritten.
		pos.forEach(po -> po.setId(UniqueIdUtil.getId()));
		partyAttrValueRepository.write("createAttrValues", pos);
	}
}
