/*
 * Static facade over the bill-conversion metadata services, keeping no state of its own. Rule
 * metadata is read through a new ConvertRuleReader and runtime rule elements come from
 * ConvertRuleCache. Convert paths and convertible bills come from a new ConvertDataService, and
 * saves and deletes go to ConvertRuleWriter. Link sets and table definitions come from
 * EntityMetadataCache. loadTargetBills and loadSourceBills chain two steps: they first call
 * loadConvertBills with the Push or Draw operation type, then pass the result through
 * ConvertBillFilterUtil.
 */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.botp.ConvertDataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.form.operate.botp.ThirdPushManage;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.ConvertRuleWriter;
import kd.sdk.annotation.SdkPublic;

/**
 * 转换元数据服务助手类
 */
@SdkPublic
public class ConvertMetaServiceHelper {

	/**
	 * Each call builds its own reader and passes the runtime flag through unchanged, so no reader
	 * state carries over between loads.
	 */
	public static ConvertRuleMetadata loadMeta(String id, boolean runtime) {
		ConvertRuleReader reader = new ConvertRuleReader();
		return reader.loadMeta(id, runtime);
	}
	
	public static List<ConvertRuleMetadata> batchLoadMeta(String[] ruleIds, boolean runtime) {
		ConvertRuleReader reader = new ConvertRuleReader();
		return reader.batchLoadMeta(ruleIds, runtime);
	}
	
	public static List<ConvertRuleMetadata> loadMetas(String srcEntityNumber, String targetEntityNumber) {
		ConvertRuleReader reader = new ConvertRuleReader();
		return reader.loadMetas(srcEntityNumber, targetEntityNumber);
	}
	
	/**
	 * Returns the runtime rule element from ConvertRuleCache, not the editable ConvertRuleMetadata
	 * that loadMeta returns for the same id.
	 */
	public static ConvertRuleElement loadRule(String ruleId) {
		return ConvertRuleCache.loadRule(ruleId);
	}
	
	public static List<ConvertRuleElement> loadRules(String srcEntityNumber, String targetEntityNumber) {
		return ConvertRuleCache.loadRules(srcEntityNumber, targetEntityNumber);
	}
	
	public static List<ConvertPath> loadAllConvertPaths() {
		ConvertDataService reader = new ConvertDataService();
		return reader.loadAllConvertPaths();
	}
	
	public static List<ConvertBill> loadConvertBills(String billFormId, ConvertOpType opType) {
		ConvertDataService reader = new ConvertDataService();
		return reader.loadConvertBills(billFormId, opType);
	}
	
	public static List<ConvertBill> loadThirdConvertBills(String srcBOTPName, String targetFormId) {
		ConvertDataService reader = new ConvertDataService();
		return reader.loadThirdConvertBills(srcBOTPName, targetFormId);
	}
	
	/**
	 * The result map comes straight from ConvertRuleWriter, so its keys are defined there rather
	 * than here.
	 */
	public static Map<String, Object> save(ConvertRuleMetadata metadata) {
		return ConvertRuleWriter.save(metadata);
	}
	
	public static void saveDefaultStatus(ConvertRuleMetadata meta) {
		ConvertRuleWriter.saveDefaultStatus(meta);
	}
	
	public static Map<String, Object> delete(String[] ruleIds) {
		return ConvertRuleWriter.delete(ruleIds);
	}
	
	public static Map<String, Object> delete(String srcBillNumber, String targetBillNumber) {
		return ConvertRuleWriter.delete(srcBillNumber, targetBillNumber);
	}

	/**
	 * 通过实体编码加载联查单据
	 */
	public static LinkSetElement loadLinkSet(String formId) {
		return EntityMetadataCache.getLinkSet(formId);
	}
	
	/**
	 * 通过单据编号，加载单据主表数据定义
	 */
	public static TableDefine loadMainTableDefine(String formId) {
		// The form id is passed as both bill number and entry key, so for a form "x" this is the
		// same lookup as loadTableDefine("x", "x").
		return EntityMetadataCache.loadTableDefine(formId, formId);
	}
	
	/**
	 * 通过单据编号和实体标识，加载对应表数据定义
	 */
	public static TableDefine loadTableDefine(String billNo, String entryKey) {
		return EntityMetadataCache.loadTableDefine(billNo, entryKey);
	}
	
	/**
	 * 通过TableId，加载表的元数据
	 */
	public static TableDefine loadTableDefine(Long tableId) {
		return EntityMetadataCache.loadTableDefine(tableId);
	}

	/**
	 * 下游单据。获取可下推单据信息。
	 */
	public static List<ConvertBill> loadTargetBills(String srcBillFormId, ThirdPushManage thirdPushManage,Set<Long> srcBillTypeIds) {
		// Loads every Push-type convert bill for the source form, then filters them with the
		// third-party push manager and the source bill type ids, passing false as the fourth
		// filter argument.
		List<ConvertBill> convertBills = loadConvertBills(srcBillFormId, ConvertOpType.Push);

		return ConvertBillFilterUtil.filterConvertBillsOfPush(convertBills, thirdPushManage,
				srcBillFormId, false, srcBillTypeIds);
	}

	/**
	 * 上游单据。获取可选源单信息。
	 */
	public static List<ConvertBill> loadSourceBills(String targetBillFormId, DynamicObject targetBillTypeObj) {
		// Mirrors loadTargetBills for the Draw direction, filtering the target form's Draw bills
		// by the target bill type object.
		List<ConvertBill> convertBills = loadConvertBills(targetBillFormId, ConvertOpType.Draw);
		return ConvertBillFilterUtil.filterConvertBillsOfDraw(targetBillFormId, targetBillTypeObj, convertBills, false);
	}
}
