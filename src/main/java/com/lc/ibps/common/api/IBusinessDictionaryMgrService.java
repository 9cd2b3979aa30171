/*
 * HTTP contract for changing dictionary entries, all mapped under /cat/biz/dictionary: save an
 * entry, remove one by ID, and import an uploaded XML file into a dictionary. Each call returns an
 * APIResult that carries no data.
 */
package com.lc.ibps.common.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.cat.persistence.entity.BusinessDictionaryPo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 业务数据字典管理服务
 */
@RequestMapping("/cat/biz/dictionary")
@ResponseBody
public interface IBusinessDictionaryMgrService {
	@RequestMapping("/save")
	APIResult<Void> save(BusinessDictionaryPo dictionaryPo);

	@RequestMapping("/remove")
	APIResult<Void> remove(String dictionaryId);

	@RequestMapping("/importXml")
	APIResult<Void> importXml(MultipartFile file, String dictionaryId, boolean cover);
}
