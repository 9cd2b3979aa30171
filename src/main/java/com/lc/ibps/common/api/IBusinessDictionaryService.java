/*
 * HTTP contract for reading dictionary entries under /cat/biz/dictionary. It covers paged search,
 * lookup by ID, type key or key, tree and combo data, key-to-label conversion, checks and XML
 * export. Every method except exportXml wraps its answer in an APIResult.
 */
package com.lc.ibps.common.api;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.cat.persistence.entity.BusinessDictionaryPo;
import com.lc.ibps.common.cat.persistence.model.BusinessDictionaryVo;
import com.lc.ibps.common.vo.DictionaryTransfer2LabelVo;
import com.lc.ibps.common.vo.DictionaryTransferVo;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 业务数据字典查询服务
 */
@RequestMapping("/cat/biz/dictionary")
@ResponseBody
public interface IBusinessDictionaryService {
	@RequestMapping("/queryStruType")
	APIResult<APIPageList<BusinessDictionaryVo>> queryStruType(APIRequest request);

	@RequestMapping("/findByTypeKey")
	APIResult<List<BusinessDictionaryPo>> findByTypeKey(String typeKey);

	@RequestMapping("/getTreeData")
	APIResult<List<BusinessDictionaryVo>> getTreeData(String dictionaryId, String split, String displayMode, boolean isRoot);

	@RequestMapping("/getByTypeKeyForComBo")
	APIResult<List<Map<String, Object>>> getByTypeKeyForComBo(String dictionaryId);

	@RequestMapping("/get")
	APIResult<BusinessDictionaryPo> get(String dictionaryId);

	@RequestMapping("/getByTypeId")
	APIResult<BusinessDictionaryVo> getByTypeId(String dictionaryId, String typeId);

	@RequestMapping("/getByTypeKey")
	APIResult<BusinessDictionaryPo> getByTypeKey(String typeKey, String key);

	@RequestMapping("/findByTypeKeyAndEnable")
	APIResult<List<BusinessDictionaryPo>> findByTypeKeyAndEnable(String typeKey, String enable);

	@RequestMapping("/getByTypeKey2")
	APIResult<BusinessDictionaryPo> getByTypeKey2(String typeKey, String key, String split);

	@RequestMapping("/getByTypeKey3")
	APIResult<List<BusinessDictionaryPo>> getByTypeKey3(String typeKey, String key, String split);

	@RequestMapping("/transfer")
	APIResult<List<DictionaryTransferVo>> transfer(List<DictionaryTransferVo> dictionaryTransferVos);

	@RequestMapping("/exportXml")
	void exportXml(String dictionaryId, boolean isRoot);

	@RequestMapping("/check")
	APIResult<Boolean> check(String dictionaryId, String key, String typeId);

	@RequestMapping("/checkSn")
	APIResult<Boolean> checkSn(String dictionaryId, String parentId, String sn);

	@RequestMapping("/transfer2Labal")
	APIResult<DictionaryTransfer2LabelVo> transfer2Labal(DictionaryTransfer2LabelVo dictionaryTransfer2LabelVo);

	@RequestMapping("/transfer3Labal")
	APIResult<DictionaryTransfer2LabelVo> transfer3Labal(DictionaryTransfer2LabelVo dictionaryTransfer2LabelVo);
}
