/*
 * Serves the business data dictionary over HTTP: paged and keyed lookups, tree and combo views,
 * saving with validation, cascade deletion, XML export and import, and checks on keys and order
 * numbers. Each endpoint wraps one repository or domain call in try/catch, so any exception
 * becomes an ERROR_BIZ_CAT_DICTIONARY result through setExceptionResult instead of propagating.
 * The one exception is exportXml, which writes to the response and only logs failures. Reads go
 * through businessDictionaryRepository, while save, remove and importXml go through the
 * BusinessDictionary domain bean. typeRepository supplies the category record used by the save
 * check and the export filename, and save always runs businessDictionaryCheck before persisting.
 */
package com.lc.ibps.common.provider;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIRequestParameter;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.api.IBusinessDictionaryMgrService;
import com.lc.ibps.common.api.IBusinessDictionaryService;
import com.lc.ibps.common.cat.domain.BusinessDictionary;
import com.lc.ibps.common.cat.helper.BusinessDictionaryBuilder;
import com.lc.ibps.common.cat.helper.ListToTree;
import com.lc.ibps.common.cat.helper.ListToTreeConvert;
import com.lc.ibps.common.cat.persistence.entity.BusinessDictionaryPo;
import com.lc.ibps.common.cat.persistence.entity.TypePo;
import com.lc.ibps.common.cat.persistence.model.BusinessDictionaryVo;
import com.lc.ibps.common.cat.repository.BusinessDictionaryRepository;
import com.lc.ibps.common.cat.repository.TypeRepository;
import com.lc.ibps.common.vo.DictionaryTransfer2LabelVo;
import com.lc.ibps.common.vo.DictionaryTransferVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.event.Level;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * One bean implements both the query interface and the management interface. The three
 * collaborators are injected lazily, so each is resolved on first use rather than when this
 * provider is created.
 */
@Api(tags = "业务数据字典管理", value = "业务数据字典管理")
@Service
public class BusinessDictionaryProvider extends GenericProvider implements IBusinessDictionaryService, IBusinessDictionaryMgrService {
	/**
	 * 业务数据字典管理
	 */
	@Resource
	@Lazy
	private BusinessDictionaryRepository businessDictionaryRepository;
	/**
	 * 分类
	 */
	@Resource
	@Lazy
	private TypeRepository typeRepository;
	/**
	 * 字典
	 */
	@Resource
	@Lazy
	private BusinessDictionary businessDictionary;

	/**
	 * Builds the paged filter from the request, then scans the raw parameters a second time for
	 * the key "Q^TYPE_ID_^S", compared ignoring case, and passes that value to the repository
	 * separately from the filter. If the key occurs twice, the later value wins; if it is absent,
	 * typeId is passed as null.
	 */
	@Override
	@ApiOperation(value = "业务数据字典列表(分页条件查询)数据", notes = "业务数据字典列表(分页条件查询)数据")
	public APIResult<APIPageList<BusinessDictionaryVo>> queryStruType(
			@ApiParam(name = "request", value = "传入查询请求json字符串", required = true)
			@RequestBody(required = true) APIRequest request){

		APIResult<APIPageList<BusinessDictionaryVo>> result = new APIResult<APIPageList<BusinessDictionaryVo>>();

		try {
			QueryFilter queryFilter = getQueryFilter(request);

			String typeId = null;
			List<APIRequestParameter> parameters = request.getParameters();
			for (APIRequestParameter apiRequestParameter : parameters) {
				if ("Q^TYPE_ID_^S".equalsIgnoreCase(apiRequestParameter.getKey())) {
					typeId = apiRequestParameter.getValue();
				}
			}

			List<BusinessDictionaryVo> list = businessDictionaryRepository.queryStruType(queryFilter, typeId);
			// The repository result is wrapped into the page structure returned to the caller.
			APIPageList<BusinessDictionaryVo> pageList = getAPIPageList(list);

			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Wraps the lookup in a DEBUG-level stop watch. The finally block stops and prints it whether
	 * the query succeeds or throws, so every started watch is also stopped.
	 */
	@Override
	@ApiOperation(value = "根据分类key获取业务数据字典", notes = "根据分类key获取业务数据字典")
	public APIResult<List<BusinessDictionaryPo>> findByTypeKey(
			@ApiParam(name = "typeKey", value = "分类key", required = true)
			@RequestParam(name = "typeKey", required = true) String typeKey) {
		APIResult<List<BusinessDictionaryPo>> result = new APIResult<List<BusinessDictionaryPo>>();
		String step = "BusinessDictionaryProvider.findByTypeKey";
		// A fresh unique id per call lets the start at the next line and the stop in finally refer
		// to the same watch entry.
		String stepId = UniqueIdUtil.getId();
		StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "businessDictionaryRepository.findByTypeKey");
		try{
			List<BusinessDictionaryPo> list = businessDictionaryRepository.findByTypeKey(typeKey);
			result.setData(list);
		}catch (Exception e) {
			setExceptionResult(result,StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		return result;
	}


	/**
	 * The dictionaryId parameter is passed to the repository's getByTypeId, with isRoot deciding
	 * whether the root node is included. Path names are filled only when displayMode equals "path"
	 * ignoring case, so "PATH" triggers it and "tree" or an absent value leaves names untouched.
	 * split defaults to "/".
	 */
	@Override
	@ApiOperation(value = "获取树资源",notes = "获取树资源")
	public APIResult<List<BusinessDictionaryVo>> getTreeData(
			@ApiParam(name = "dictionaryId", value = "业务数据字典Id", required = true)
			@RequestParam(name = "dictionaryId", required = true) String dictionaryId,
			@ApiParam(name = "split", value = "分割符标识", required = false)
			@RequestParam(required = false, defaultValue = "/", name = "split") String split,
			@ApiParam(name = "displayMode", value = "路径名称", required = false)
			@RequestParam(required = false) String displayMode,
			@ApiParam(name = "isRoot", value = "是否返回跟节点", required = false)
			@RequestParam(required = false, defaultValue = "false", name = "isRoot") boolean isRoot
	){
		APIResult<List<BusinessDictionaryVo>> result = new APIResult<>();
		try {
			List<BusinessDictionaryVo> dictionaries = businessDictionaryRepository.getByTypeId(dictionaryId, isRoot);
			if (StringUtil.isNotEmpty(displayMode) && "path".equalsIgnoreCase(displayMode)) {
				BusinessDictionaryBuilder.setPathName(dictionaries, split);
			}
			result.setData(dictionaries);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Loads the nodes without the root and turns the flat list into nested maps through
	 * ListToTree. Each node is shaped by getDictionaryConvert, so a node carries id, parentId,
	 * name, and key only when the key is not blank.
	 */
	@Override
	@ApiOperation(value = "属性转换", notes = "属性转换")
	public APIResult<List<Map<String, Object>>> getByTypeKeyForComBo(
			@ApiParam(name = "dictionaryId", value = "业务数据字典Id", required = true)
			@RequestParam(name = "dictionaryId", required = true) String dictionaryId
	){
		APIResult<List<Map<String, Object>>> result = new APIResult<>();
		try {
			ListToTree listToTree = new ListToTree(getDictionaryConvert());
			List<BusinessDictionaryVo> dictionarys = businessDictionaryRepository.getByTypeId(dictionaryId, false);
			List<Map<String, Object>> tree = listToTree.toTree(dictionarys);
			result.setData(tree);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Returns the stored record exactly as the repository gives it, with no extra fields filled.
	 */
	@Override
	@ApiOperation(value = "查询业务数据字典信息", notes = "根据传入id查询，返回业务数据字典信息")
	public APIResult<BusinessDictionaryPo> get(
			@ApiParam(name = "dictionaryId", value = "业务数据字典id", required = true)
			@RequestParam(name = "dictionaryId", required = true) String dictionaryId) {
		APIResult<BusinessDictionaryPo> result = new APIResult<>();
		try {
			BusinessDictionaryPo dictionaryPo = businessDictionaryRepository.get(dictionaryId);
			result.setData(dictionaryPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * The record is loaded by dictionaryId alone. typeId plays no part in the lookup and is only
	 * copied into the built view object together with the parent id and the parent's name.
	 */
	@Override
	@ApiOperation(value = "查询业务数据字典信息并设置基本信息", notes = "根据传递的业务数据字典ID查询，并根据业务数据字典,父节点，父节点名，类型id设置基本信息")
	public APIResult<BusinessDictionaryVo> getByTypeId(
			@ApiParam(name = "dictionaryId", value = "业务数据字典id", required = true)
			@RequestParam(name = "dictionaryId", required = true) String dictionaryId,
			@ApiParam(name = "typeId", value = "分类id", required = true)
			@RequestParam(name = "typeId", required = true) String typeId) {
		APIResult<BusinessDictionaryVo> result = new APIResult<>();
		BusinessDictionaryVo dictionaryVo = null;
		try {
			BusinessDictionaryPo dictionaryPo = businessDictionaryRepository.get(dictionaryId);
			// When the record is empty by BeanUtils, dictionaryVo keeps its initial null, so the
			// result succeeds with null data rather than an error.
			if (BeanUtils.isNotEmpty(dictionaryPo)) {
				String parentId = dictionaryPo.getParentId();
				String parentName = businessDictionaryRepository.getParentName(parentId);
				dictionaryVo = BusinessDictionaryBuilder.buildVoByParam(dictionaryPo, parentId, parentName, typeId);
			}
			result.setData(dictionaryVo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Looks up one entry by category key plus dictionary key and returns it unchanged.
	 */
	@Override
	@ApiOperation(value = "获取业务数据字典", notes = "根据业务数据字典key、分类key获取业务数据字典")
	public APIResult<BusinessDictionaryPo> getByTypeKey(
			@ApiParam(name = "typeKey", value = "分类key", required = true)@RequestParam(name = "typeKey", required = true) String typeKey,
			@ApiParam(name = "key", value = "业务数据字典key", required = true)@RequestParam(name = "key", required = true) String key) {
		APIResult<BusinessDictionaryPo> result = new APIResult<>();
		try {
			BusinessDictionaryPo po = businessDictionaryRepository.getByTypeKey(typeKey, key);
			result.setData(po);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Uses the same stop-watch pattern as findByTypeKey. The optional enable value is forwarded
	 * unchanged, including when it is null.
	 */
	@Override
	@ApiOperation(value = "获取业务数据字典", notes = "根据业务数据字典key、分类key获取业务数据字典")
	public APIResult<List<BusinessDictionaryPo>> findByTypeKeyAndEnable(
			@ApiParam(name = "typeKey", value = "分类key", required = true)@RequestParam(name = "typeKey", required = true) String typeKey,
			@ApiParam(name = "enable", value = "是否启用", required = false)@RequestParam(name = "enable", required = false) String enable) {
		APIResult<List<BusinessDictionaryPo>> result = new APIResult<>();
		String step = "BusinessDictionaryProvider.findByTypeKeyAndEnable";
		String stepId = UniqueIdUtil.getId();
		StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "businessDictionaryRepository.findByTypeKeyAndEnable");
		try {
			List<BusinessDictionaryPo> list = businessDictionaryRepository.findByTypeKeyAndEnable(typeKey,enable);
			result.setData(list);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		return result;
	}

	/**
	 * Same lookup as getByTypeKey. The full path name is added only when a record was found and
	 * split is not blank, so a split of " " skips it.
	 */
	@Override
	@ApiOperation(value = "获取业务数据字典", notes = "根据业务数据字典key、分类key获取业务数据字典，如果传入分隔符会查询树形结构的完整路径")
	public APIResult<BusinessDictionaryPo> getByTypeKey2(
			@ApiParam(name = "typeKey", value = "分类key", required = true)@RequestParam(name = "typeKey", required = true) String typeKey,
			@ApiParam(name = "key", value = "业务数据字典key", required = true)@RequestParam(name = "key", required = true) String key,
			@ApiParam(name = "split", value = "分隔符", required = false)@RequestParam(name = "split", required = false) String split) {
		APIResult<BusinessDictionaryPo> result = new APIResult<>();
		try {
			BusinessDictionaryPo po = businessDictionaryRepository.getByTypeKey(typeKey,key);
			if(BeanUtils.isNotEmpty(po)&&StringUtil.isNotBlank(split)){
				po.setFullName(businessDictionaryRepository.getFullName(po.getId(),split));
			}
			result.setData(po);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Batch form of getByTypeKey2 over a comma-separated key list. The result holds one entry per
	 * piece, in input order.
	 */
	@Override
	@ApiOperation(value = "获取业务数据字典", notes = "根据业务数据字典key、分类key获取业务数据字典，如果传入分隔符会查询树形结构的完整路径")
	public APIResult<List<BusinessDictionaryPo>> getByTypeKey3(
			@ApiParam(name = "typeKey", value = "分类key", required = true)@RequestParam(name = "typeKey", required = true) String typeKey,
			@ApiParam(name = "key", value = "业务数据字典key", required = true)@RequestParam(name = "key", required = true) String key,
			@ApiParam(name = "split", value = "分隔符", required = false)@RequestParam(name = "split", required = false) String split) {
		APIResult<List<BusinessDictionaryPo>> result = new APIResult<>();
		try {
			// String.split drops trailing empty pieces but keeps leading ones, and nothing is
			// trimmed. For example, "a,b," yields two lookups, ",a" looks up "" and "a", and "a,
			// b" looks up " b" with its space.
			String[] keys = key.split(",");
			List<BusinessDictionaryPo> list = new ArrayList<>();
			for (String keyString :keys){
				BusinessDictionaryPo po = businessDictionaryRepository.getByTypeKey(typeKey,keyString);
				if(BeanUtils.isNotEmpty(po)&&StringUtil.isNotBlank(split)){
					po.setFullName(businessDictionaryRepository.getFullName(po.getId(),split));
				}
				// The entry is appended whether or not the lookup found anything, so positions in
				// the result line up with the pieces of the key list.
				list.add(po);
			}
			result.setData(list);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Validates the record first, then persists it through the domain bean. The success message is
	 * localised, and the record's id is returned as the variable "id".
	 */
	@Override
	@ApiOperation(value = "保存", notes = "保存业务数据字典", extensions = @Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
	@Signature
	public APIResult<Void> save(
			@ApiParam(name = "dictionaryPo", value = "业务数据字典对象", required = true)
			@RequestBody(required = true) BusinessDictionaryPo dictionaryPo) {
		APIResult<Void> result = new APIResult<>();
		String message = null;
		try {
			if(logger.isDebugEnabled()){
				// toString is only built when debug logging is on.
				logger.debug("com.lc.ibps.common.provider.BusinessDictionaryProvider.save()--->dictionaryPo: {}", dictionaryPo.toString());
			}
			// The check throws on a bad key, a category mismatch or an order number that is
			// already taken. Because it runs first, a failing record never reaches
			// businessDictionary.save.
			businessDictionaryCheck(dictionaryPo);
			businessDictionary.save(dictionaryPo);
			message = I18nUtil.getMessage("com.lc.ibps.common.provider.BusinessDictionaryProvider.save.message");
			result.setMessage(message);
			// The id is read after save, so the variable reports whatever id the record holds once
			// it has been saved.
			result.addVariable("id",dictionaryPo.getId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Deletes through the domain bean's cascade delete, then sets a localised success message.
	 */
	@Override
	@ApiOperation(value = "删除", notes = "删除业务数据字典", extensions = @Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
	@Signature
	public APIResult<Void> remove(
			@ApiParam(name = "dictionaryId", value = "业务数据字典id", required = true)
			@RequestParam(name = "dictionaryId", required = true) String dictionaryId) {
		APIResult<Void> result = new APIResult<>();
		try {
			businessDictionary.delCascadeById(dictionaryId);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.common.provider.BusinessDictionaryProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Fills path names on the posted transfer objects in place and sends the same list back.
	 */
	@Override
	@ApiOperation(value = "业务数据字典转换", notes = "业务数据字典转换")
	public APIResult<List<DictionaryTransferVo>> transfer(
			@ApiParam(name = "dictionaryTransferVos", value = "业务数据字典转换对象", required = true)
			@RequestBody(required = true) List<DictionaryTransferVo> dictionaryTransferVos) {
		APIResult<List<DictionaryTransferVo>> result = new APIResult<>();
		try {
			BusinessDictionaryBuilder.setPathName(dictionaryTransferVos);
			result.setData(dictionaryTransferVos);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Streams the dictionary as an XML download and returns nothing. Failures are only logged, so
	 * the client receives whatever had been written before the error.
	 */
	@Override
	@ApiOperation(value = "导出业务数据字典XML", notes = "导出业务数据字典XML")
	public void exportXml(
			@ApiParam(name = "dictionaryId", value = "业务数据字典id", required = true)
			@RequestParam(name = "dictionaryId", required = true) String dictionaryId,
			@ApiParam(name = "isRoot", value = "是否根节点", required = false)
			@RequestParam(required = false, defaultValue = "false", name = "isRoot") boolean isRoot) {
		try {
			// The localised default name is replaced by the category's name when typeRepository
			// finds a record for dictionaryId. For example, a category named "Region" gives the
			// filename "Region.xml".
			String filename = I18nUtil.getMessage("com.lc.ibps.common.provider.BusinessDictionaryProvider.exportXml.fileName");
			TypePo dict = typeRepository.get(dictionaryId);
			if (BeanUtils.isNotEmpty(dict)) {
				filename = dict.getName();
			}
			filename = StringUtil.build(filename, ".xml");
			String strXml = businessDictionaryRepository.loadXml(dictionaryId, isRoot);
			// Headers must be set before the writer sends the body, because the servlet response
			// ignores header changes once it is committed.
			getResponse().setContentType("application/octet-stream");
			// The filename is URL-encoded as UTF-8 so non-ASCII names survive in the header.
			// URLEncoder turns spaces into "+".
			getResponse().setHeader("Content-Disposition", StringUtil.build("attachment;filename=", URLEncoder.encode(filename, "UTF-8")));
			getResponse().getWriter().write(strXml);
			getResponse().getWriter().flush();
			getResponse().getWriter().close();
		} catch (Exception e) {
			logger.error("/cat/biz/dictionary/exportXml", e);
		}
	}

	/**
	 * Passes the uploaded stream, the target id and the cover flag to the domain import. The cover
	 * flag defaults to false when it is omitted.
	 */
	@Override
	@ApiOperation(value = "导入菜单资源", notes = "导入菜单资源", extensions = @Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
	@Signature
	public APIResult<Void> importXml(
			@ApiParam(name = "file", value = "业务数据字典xml文件", required = true)
			@RequestParam(name = "file", required = true) MultipartFile file,
			@ApiParam(name = "dictionaryId", value = "业务数据字典id", required = true)
			@RequestParam(name = "dictionaryId", required = true) String dictionaryId,
			@ApiParam(name = "cover", value = "是否覆盖", required = false)
			@RequestParam(required = false, defaultValue = "false", name = "cover") boolean cover) {
		APIResult<Void> result = new APIResult<>();
		try {
			businessDictionary.importDict(file.getInputStream(), dictionaryId, cover);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.common.provider.BusinessDictionaryProvider.importXml"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Reports whether the key already exists for the type. The optional dictionaryId is forwarded
	 * as given, which may be null.
	 */
	@Override
	@ApiOperation(value = "校验别名是否存在", notes = "校验别名是否存在")
	public APIResult<Boolean> check(
			@ApiParam(name = "dictionaryId", value = "业务数据字典id", required = false)
			@RequestParam(name = "dictionaryId", required = false) String dictionaryId,
			@ApiParam(name = "key", value = "字典值代码", required = true)
			@RequestParam(name = "key", required = true) String key,
			@ApiParam(name = "typeId", value = "类型ID", required = true)
			@RequestParam(name = "typeId", required = true) String typeId) {
		APIResult<Boolean> result = new APIResult<>();
		try {
			boolean keyExist = businessDictionaryRepository.isKeyExist(dictionaryId, typeId, key);
			result.setData(keyExist);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Works in two modes. When sn is empty by BeanUtils, data stays unset and the variables map
	 * holds "sn" with the repository's getMaxSn value for the parent. Otherwise data is true or
	 * false for whether that sn already exists under the parent.
	 */
	@Override
	@ApiOperation(value = "校验同层顺序是否存在，没有传递顺序值时直接返回下一个可用顺序值", notes = "校验同层顺序是否存在，没有传递顺序值时直接返回下一个可用顺序值")
	public APIResult<Boolean> checkSn(
			@ApiParam(name = "dictionaryId", value = "业务数据字典id", required = false)
			@RequestParam(name = "dictionaryId", required = false) String dictionaryId,
			@ApiParam(name = "parentId", value = "父ID", required = true)
			@RequestParam(name = "parentId", required = true) String parentId,
			@ApiParam(name = "sn", value = "排序", required = false)
			@RequestParam(name = "sn", required = false) String sn) {
		APIResult<Boolean> result = new APIResult<>();
		try {
			if(BeanUtils.isEmpty(sn)){
				int maxSn = businessDictionaryRepository.getMaxSn(parentId);
				Map<String, Object> resultMap = new HashMap<>();
				resultMap.put("sn", maxSn);
				result.setVariables(resultMap);
			}else{
				Boolean snExist = businessDictionaryRepository.isSnExist(dictionaryId, parentId, sn);
				result.setData(snExist);
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Data 转换
	 */
	private ListToTreeConvert<BusinessDictionaryVo> getDictionaryConvert() {
		// Builds a fresh map per node. When the key is blank, the "key" entry is left out entirely
		// rather than stored empty.
		return new ListToTreeConvert<BusinessDictionaryVo>() {
			@Override
			public Map<String, Object> convert(BusinessDictionaryVo obj) {

				Map<String,Object> jobject = new HashMap<>();
				jobject.put("id", obj.getId());
				jobject.put("parentId", obj.getParentId());
				jobject.put("name", obj.getName());
				String key = obj.getKey();
				if(StringUtil.isNotBlank(key)){
					jobject.put("key", key);
				}
				return jobject;
			}
		};
	}

	/**
	 * Fills path names on one posted object in place and echoes it back.
	 */
	@Override
	@ApiOperation(value = "业务数据字典转换", notes = "业务数据字典转换")
	public APIResult<DictionaryTransfer2LabelVo> transfer2Labal(
			@ApiParam(name = "dictionaryTransferVos", value = "业务数据字典转换对象", required = true)
			@RequestBody(required = true) DictionaryTransfer2LabelVo dictionaryTransfer2LabelVo) {
		APIResult<DictionaryTransfer2LabelVo> result = new APIResult<>();
		try {
			BusinessDictionaryBuilder.setPathName(dictionaryTransfer2LabelVo);
			result.setData(dictionaryTransfer2LabelVo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Same flow as transfer2Labal, but fills the names through
	 * BusinessDictionaryBuilder.setPathName2 instead of setPathName.
	 */
	@Override
	@ApiOperation(value = "业务数据字典转换", notes = "业务数据字典转换")
	public APIResult<DictionaryTransfer2LabelVo> transfer3Labal(
			@ApiParam(name = "dictionaryTransferVos", value = "业务数据字典转换对象", required = true)
			@RequestBody(required = true) DictionaryTransfer2LabelVo dictionaryTransfer2LabelVo) {
		APIResult<DictionaryTransfer2LabelVo> result = new APIResult<>();
		try {
			BusinessDictionaryBuilder.setPathName2(dictionaryTransfer2LabelVo);
			result.setData(dictionaryTransfer2LabelVo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BIZ_CAT_DICTIONARY.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY.getText(), e);
		}
		return result;
	}

	/**
	 * Throws BaseException on the first failed rule, which save's catch turns into an error
	 * result. The key format is checked only when a key is present; the category and order-number
	 * checks always run.
	 */
	private void businessDictionaryCheck(BusinessDictionaryPo dictionaryPo) {
		//业务数字字典key只能由数字字母_-组成
		if(StringUtil.isNotBlank(dictionaryPo.getKey())){
			// The first character must be a letter or digit, and the rest may also contain "_" and
			// "-". For example, "a_b-1" passes, while "_ab" and "a b" are rejected.
			String regex = "^[a-zA-Z0-9][a-zA-Z0-9_-]*$";
			if(!ReUtil.isMatch(regex,dictionaryPo.getKey())){
				throw new BaseException(StateEnum.ERROR_BIZ_CAT_TYPE_KEY_FORMAT.getCode(), StateEnum.ERROR_BIZ_CAT_TYPE_KEY_FORMAT.getText());
			}
		}
		// The category is fetched by the record's typeId for the existence and parent checks that
		// follow.
		TypePo typePo = typeRepository.get(dictionaryPo.getTypeId());

		// The record fails when no category exists, or when its parentId does not contain the
		// category id as a substring. For example, with category id "T1", a parentId of "T1"
		// passes.
		if(BeanUtils.isEmpty(typePo)||!dictionaryPo.getParentId().contains(typePo.getId())){
			throw new BaseException(StateEnum.ERROR_CAT_CATEGORY.getCode(), StateEnum.ERROR_CAT_CATEGORY.getText());
		}else {
			// The order number is checked among the siblings under the same parent, as checkSn
			// does. An sn of 5 is sent as the string "5".
			Boolean snExist = businessDictionaryRepository.isSnExist(dictionaryPo.getId(), dictionaryPo.getParentId(), String.valueOf(dictionaryPo.getSn()));
			// A true result means another record under the same parent already uses this order
			// number, so the save is refused.
			if(snExist){
				throw new BaseException(StateEnum.ERROR_BIZ_CAT_DICTIONARY_SN_EXISTED.getCode(), StateEnum.ERROR_BIZ_CAT_DICTIONARY_SN_EXISTED.getText());
			}
		}
	}
}
