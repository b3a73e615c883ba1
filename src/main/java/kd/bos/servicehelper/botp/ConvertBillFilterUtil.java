/*
 * Builds the bill lists offered for push and draw and attaches to each ConvertBill the conversion
 * rules it may show. For push, third-party bills are appended first, all rules are loaded in one
 * batch keyed by source and target entity, and each bill's rules are filtered by enabled state,
 * visibility and the bill-type mapping for the source bill types. For draw, rules are loaded per
 * source bill and filtered by visibility control and the mapping from the target bill type. Both
 * paths append the kept rules to each bill's own rule list and leave out bills with no rules.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.BillTypeMapParser;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.ConvertRuleKeyPair;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.form.operate.botp.ThirdPushManage;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;

public class ConvertBillFilterUtil {


	/**
	 * 过滤下推按钮可以展示且可用展示的规则所在的目标单据类型（规则中未启用单据转换规则或设置为隐藏的 将被排除）
	 */
	public static List<ConvertBill> filterConvertBillsOfPush(List<ConvertBill> bills,
			final ThirdPushManage thirdPushManage, final String srcEntityNumber, final boolean hidePushForm,
			final Set<Long> srcBillTypeIds) {
		// The passed list is replaced by the one returned with third-party bills added; an empty
		// result is returned unchanged.
		bills = thirdPushManage.addThirdConvertBills(bills);
		if (CollectionUtils.isEmpty(bills))
			return bills;

		List<ConvertRuleKeyPair> crKeys = new ArrayList<>(bills.size());
		// Third-party bills get their rule key from ThirdPushManage, and the others pair the given
		// source entity with the bill's entity, so one batch load covers every bill.
		for (ConvertBill bill : bills) {
			ConvertRuleKeyPair crKey = null;
			if (Boolean.TRUE.equals(bill.getThirdPush()))
				crKey = thirdPushManage.getThirdConvertRuleKeyPair(bill);
			else
				crKey = new ConvertRuleKeyPair(srcEntityNumber, bill.getEntityNumber());
			crKeys.add(crKey);
		}
		Map<ConvertRuleKeyPair, List<ConvertRuleElement>> allRules = ConvertRuleCache.batchLoadRules(crKeys);

		List<ConvertBill> list = new ArrayList<>(10);
		for (ConvertBill bill : bills) {
			// Third-party bills are filtered with their own source bill type ids from
			// ThirdPushManage rather than srcBillTypeIds.
			List<ConvertOpRule> opRules = Boolean.TRUE.equals(bill.getThirdPush())
					? filterRules(bill, thirdPushManage.getThirdSrcBillTypeIds(bill), allRules, srcEntityNumber,
							hidePushForm)
					: filterRules(bill, srcBillTypeIds, allRules, srcEntityNumber, hidePushForm);
			if (opRules.isEmpty())
				continue;
			// Mutates the caller's ConvertBill by appending to its rule list.
			bill.getRules().addAll(opRules);
			list.add(bill);
		}
		return list;
	}

	/**
	 * 过滤下推按钮可以展示且可用展示的规则
	 *
	 * @param bill 目标单据
	 * @param srcBillTypeIds 源单单据类型（单据类型可省略）
	 */
	private static List<ConvertOpRule> filterRules(ConvertBill bill, Set<Long> srcBillTypeIds,
			Map<ConvertRuleKeyPair, List<ConvertRuleElement>> allRules, String srcEntityNumber, boolean hidePushForm) {
		List<ConvertOpRule> opRules = new ArrayList<>(10);

		// The lookup key is built from these two entity numbers, so only rules batch-loaded under
		// that same pair are found.
		String sourceEntityNumber = Boolean.TRUE.equals(bill.getThirdPush()) ? bill.getSourceEntityNumber()
				: srcEntityNumber;
		List<ConvertRuleElement> rules = loadRulesOfPush(sourceEntityNumber, bill.getEntityNumber(), allRules);
		if (rules.isEmpty())
			return opRules;

		// The mapping path is taken only when source bill types are supplied and at least one
		// enabled rule has mapping items; then every rule goes through filterBillTypeOfPush.
		boolean existBillTypePolicy = false;
		if (srcBillTypeIds != null && !srcBillTypeIds.isEmpty()) {
			for (ConvertRuleElement rule : rules) {
				if (rule.isNormual() && !rule.getBillTypeMapPolicy().getItems().isEmpty()) {// 存在有可用的单据类型映射设置
					existBillTypePolicy = true;
					break;
				}
			}
		}

		// 规则中有配置单据类型映射时，先判断源单单据类型可推目标哪些单据类型，
		// 如果可推目标单据任一单据类型且未禁用且可在界面操作时，则加入开放的目标单据清单
		if (existBillTypePolicy)
			return filterBillTypeOfPush(bill, rules, srcBillTypeIds, hidePushForm);

		// 未配置单据类型映射时，满足目标单据即可
		for (ConvertRuleElement rule : rules) {
			// Since && binds before ||, a rule is skipped when it is disabled, or when it is
			// invisible and hidePushForm is false; with hidePushForm true an invisible rule is
			// kept with its visibled flag false.
			if (!rule.isNormual() || !hidePushForm && !rule.isVisibled())
				continue;
			ConvertOpRule opRule = new ConvertOpRule(rule.getId(), rule.getName().toString());
			opRule.setVisibled(rule.isVisibled());
			opRules.add(opRule);
		}
		return opRules;
	}

	/**
	 * 只有目标单据类型可启用，且源单单据类型可下推目标才去校验
	 */
	private static List<ConvertOpRule> filterBillTypeOfPush(ConvertBill bill, List<ConvertRuleElement> rules,
			Set<Long> srcBillTypeIds, boolean hidePushForm) {

		MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(bill.getEntityNumber());
		List<ConvertOpRule> opRules = new ArrayList<>();

		IDataEntityProperty targetBillTypeProp = null;
		// A target bill type property exists only for bill entities that name a non-blank bill
		// type field; without it every rule passing the visibility test is enabled with no mapping
		// check.
		if ((targetMainType instanceof BillEntityType)
				&& StringUtils.isNotBlank(((BillEntityType) targetMainType).getBillType()))// 目标实体存在单据类型属性
			targetBillTypeProp = targetMainType.findProperty(((BillEntityType) targetMainType).getBillType());
		Map<Object, DynamicObject> objMap = null;
		DynamicObject[] targetBillTypeObjs = null;
		if (targetBillTypeProp != null) {// 加载目标单据可用的单据类型
			// Available target bill types are loaded once per call and shared by all rules and
			// source bill types.
			objMap = ConvertBillFilterUtil.loadTargetBillTypeObjs(targetMainType.getName());
			targetBillTypeObjs = objMap.values().toArray(new DynamicObject[0]);
		}

		BillTypeMapParser parser = new BillTypeMapParser();

		for (ConvertRuleElement rule : rules) {
			if (!rule.isNormual() || !hidePushForm && !rule.isVisibled())
				continue;

			boolean enabled = false;
			ConvertOpRule opRule = new ConvertOpRule(rule.getId(), rule.getName().toString());
			opRule.setVisibled(rule.isVisibled());

			if (srcBillTypeIds.isEmpty() || targetBillTypeProp == null) {// 源单或目标单不适用单据类型，直接开放
				enabled = true;
			} else {
				// The first source bill type that can push to all targets, or yields some target
				// types, decides the rule and ends the loop. Types that can push to none are
				// skipped, and if all are skipped the rule is left out.
				for (Long srcBillTypeId : srcBillTypeIds) {// 历遍源单据类型（场景：源单据可能同时适用多个业务场景的单据类型）
					parser.tryGetTargetBillTypeIds(rule.getBillTypeMapPolicy(), srcBillTypeId, targetBillTypeObjs);
					if (parser.isCannotPushAnyOne())
						continue;
					// Push-all marks the rule for every bill type and keeps the excluded ids as
					// invalid.
					if (parser.isCanPushAll()) {
						enabled = true;
						opRule.setAllBillType(true);
						opRule.getInvalidBillTypeIds().addAll(parser.getOutCannotPushBillTypeIds());
						opRule.getBillTypeIds().addAll(parser.getOutBillTypeIds());
						break;
					}
					if (!parser.getOutBillTypeIds().isEmpty()) {
						enabled = true;
						// The first target bill type returned becomes the default.
						opRule.setDefBillType(parser.getOutBillTypeIds().get(0));
						opRule.getBillTypeIds().addAll(parser.getOutBillTypeIds());
						break;
					}
				}
			}

			if (enabled)
				opRules.add(opRule);
		}
		return opRules;
	}

	/**
	 * 获取转换规则，实体为源单据和目标单据
	 */
	private static List<ConvertRuleElement> loadRulesOfPush(String sourceEntityNumber, String targetEntityNumber,
			Map<ConvertRuleKeyPair, List<ConvertRuleElement>> allRules) {
		// Returns an empty list when the batch had no entry for this pair, and otherwise only the
		// enabled rules.
		ConvertRuleKeyPair key = new ConvertRuleKeyPair(sourceEntityNumber, targetEntityNumber);

		List<ConvertRuleElement> rules = allRules.get(key);
		if (rules == null)
			return new ArrayList<>(0);

		List<ConvertRuleElement> enableRules = new ArrayList<>();
		for (ConvertRuleElement rule : rules) {
			if (rule.isNormual())
				enableRules.add(rule);
		}
		return enableRules;
	}

	/**
	 * 加载目标实体单据类型：编码、名称、状态、启用状态、默认单据类型
	 */
	private static Map<Object, DynamicObject> loadTargetBillTypeObjs(String entityNumber) {
		// A blank entity number gives an empty map without a query; otherwise bill types whose
		// billformid equals the entity number are loaded through the cache, reading only the
		// listed fields.
		if (StringUtils.isBlank(entityNumber))
			return new HashMap<>();

		QFilter filters[] = new QFilter[] { new QFilter("billformid", "=", entityNumber) };
		return BusinessDataServiceHelper.loadFromCache("bos_billtype",
				"id, number, name, status, enable, isdefault", filters);
	}

	public static List<ConvertBill> loadPushBillsOfPlugin(String billsOfPushPluginArgs) {
		// Blank input gives an immutable empty list; otherwise the JSON is read as a List.
		if (StringUtils.isBlank(billsOfPushPluginArgs))
			return Collections.emptyList();

		@SuppressWarnings("unchecked")
		List<ConvertBill> billsOfPlugin = (List<ConvertBill>) SerializationUtils.fromJsonString(billsOfPushPluginArgs,
				List.class);

		return billsOfPlugin;
	}

	/**
	 * 过滤选单时可展示的规则所在的源单据（规则中未启用单据转换规则的或设置为隐藏的 将被排除）
	 * 
	 * @return List<ConvertBill> 满足展示条件的单据清单
	 */
	public static List<ConvertBill> filterConvertBillsOfDraw(String targetEntityNumber,
			DynamicObject targetBillTypeObj, final List<ConvertBill> bills, final boolean hideDrawForm) {
		List<ConvertBill> list = new ArrayList<>(10);
		for (ConvertBill bill : bills) {
			// Rules come from the cache per source bill here, not from one batch.
			List<ConvertRuleElement> rules = loadRulesOfDraw(bill.getEntityNumber(), targetEntityNumber);
			if (rules.isEmpty())
				continue;
			List<ConvertOpRule> opRules = filterBillTypeOfDraw(bill, rules, targetBillTypeObj, hideDrawForm);
			if (opRules.isEmpty())
				continue;
			bill.getRules().addAll(opRules);
			list.add(bill);
		}
		return list;
	}

	/**
	 * 规则在选单中体现：hideDrawForm=false 且规则启用可见性控制时，看是否可选单；规则未启用可见性控制时，看是否可见；再按单据类型映射过滤
	 */
	private static List<ConvertOpRule> filterBillTypeOfDraw(ConvertBill bill, List<ConvertRuleElement> rules,
			DynamicObject targetBillTypeObj, boolean hideDrawForm) {

		List<ConvertOpRule> opRules = new ArrayList<>();
		BillTypeMapParser parser = new BillTypeMapParser();
		for (ConvertRuleElement rule : rules) {
			// A rule is skipped when it is disabled; when visibility control is on, hideDrawForm
			// is false and draw visibility is off; or when visibility control is off and the rule
			// is invisible. With control on and draw visibility off, the rule survives only if
			// hideDrawForm is true.
			if (!rule.isNormual() || (!hideDrawForm && rule.isVisibledCtrl() && !rule.isDrawVisibled())
					|| (!rule.isVisibledCtrl() && !rule.isVisibled()))
				continue;

			boolean enabled = false;
			ConvertOpRule opRule = new ConvertOpRule(rule.getId(), rule.getName().toString());
			opRule.setVisibled(rule.isVisibled());
			opRule.setVisibledCtrl(rule.isVisibledCtrl());
			opRule.setDrawVisibled(rule.isDrawVisibled());

			// One parser instance serves every rule, and each call derives the allowed source bill
			// types from the target bill type.
			parser.tryGetSourceBillTypeIds(rule.getBillTypeMapPolicy(), targetBillTypeObj);
			if (parser.isCannotDrawAnyOne())
				continue;
			// Draw-all keeps the excluded source ids as invalid; otherwise specific ids are
			// required, and a rule with none is left out.
			if (parser.isCanDrawAll()) {
				enabled = true;
				opRule.setAllBillType(true);
				opRule.getInvalidBillTypeIds().addAll(parser.getOutCannotDrawBillTypeIds());
			} else if (!parser.getOutBillTypeIds().isEmpty()) {
				enabled = true;
				opRule.getBillTypeIds().addAll(parser.getOutBillTypeIds());
			}

			if (enabled)
				opRules.add(opRule);
		}
		return opRules;
	}

	/**
	 * 加载选单规则（源单到目标单的可用规则）
	 */
	public static List<ConvertRuleElement> loadRulesOfDraw(String sourceEntityNumber, String targetEntityNumber) {
		// Only enabled rules are returned.
		List<ConvertRuleElement> rules = ConvertRuleCache.loadRules(sourceEntityNumber, targetEntityNumber);
		List<ConvertRuleElement> enableRules = new ArrayList<>();
		for (ConvertRuleElement rule : rules) {
			if (rule.isNormual())
				enableRules.add(rule);
		}
		return enableRules;
	}

	public static List<ConvertBill> loadDrawBillsOfPlugin(String billsOfDrawPluginArgs) {
		// Blank input gives an immutable empty list; otherwise the JSON is read as a List.
		if (StringUtils.isBlank(billsOfDrawPluginArgs))
			return Collections.emptyList();

		@SuppressWarnings("unchecked")
		List<ConvertBill> billsOfPlugin = (List<ConvertBill>) SerializationUtils
				.fromJsonString(billsOfDrawPluginArgs, List.class);

		return billsOfPlugin;
	}

}
