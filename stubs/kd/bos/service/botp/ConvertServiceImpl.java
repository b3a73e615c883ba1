// Stand-in for the host platform: a plain conversion server making one target bill per source bill with the chosen rule.
package kd.bos.service.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertServiceImpl implements ConvertService {
	private final Map<String, Set<String>> heldIds = new HashMap<>();

	@Override
	public String push(String json) {
		PushArgs args = SerializationUtils.fromJsonString(json, PushArgs.class);
		return SerializationUtils.toJsonString(convert(args, args.getRuleIds(), args.isAutoSave()));
	}

	@Override
	public String pushAndSave(String json) {
		PushArgs args = SerializationUtils.fromJsonString(json, PushArgs.class);
		return SerializationUtils.toJsonString(convert(args, args.getRuleIds(), true));
	}

	@Override
	public String draw(String json) {
		DrawArgs args = SerializationUtils.fromJsonString(json, DrawArgs.class);
		return SerializationUtils.toJsonString(convert(args, new ArrayList<>(), args.isAutoSave()));
	}

	@Override
	public String beforeDraw(String json) {
		BeforeDrawArgs args = SerializationUtils.fromJsonString(json, BeforeDrawArgs.class);
		BeforeDrawOpResult result = new BeforeDrawOpResult();
		result.setSourceEntityNumber(args.getSourceEntityNumber());
		result.setTargetEntityNumber(args.getTargetEntityNumber());
		result.setSuccess(!enabledRules(args).isEmpty());
		result.setMessage(result.isSuccess() ? "" : noRuleMessage(args));
		return SerializationUtils.toJsonString(result);
	}

	@Override
	public String checkRunRuleCondition(String json) {
		return SerializationUtils.toJsonString(enabledRules(SerializationUtils.fromJsonString(json, PushArgs.class)));
	}

	@Override
	public String getTargetOptionalOrgs(String json) {
		GetTargetOptionalOrgsArgs args = SerializationUtils.fromJsonString(json, GetTargetOptionalOrgsArgs.class);
		GetTargetOptionalOrgsResult result = new GetTargetOptionalOrgsResult();
		args.getSelectedRows().stream().map(ListSelectedRow::getMainOrgId).filter(id -> id != 0).distinct()
				.forEach(result.getOrgIds()::add);
		return SerializationUtils.toJsonString(result);
	}

	@Override
	public synchronized Map<String, Map<String, Object>> requirePushMutex(String billFormId, Set<String> srcBillIds,
			boolean isStrict) {
		Set<String> held = heldIds.computeIfAbsent(billFormId, k -> new HashSet<>());
		Map<String, Map<String, Object>> result = new LinkedHashMap<>();
		for (String id : srcBillIds) {
			Map<String, Object> lock = new HashMap<>();
			lock.put("success", held.add(id));
			result.put(id, lock);
		}
		return result;
	}

	@Override
	public synchronized Map<String, Boolean> releasePushMutex(String billFormId, Set<String> srcBillIds) {
		Set<String> held = heldIds.computeIfAbsent(billFormId, k -> new HashSet<>());
		Map<String, Boolean> result = new LinkedHashMap<>();
		for (String id : srcBillIds) {
			result.put(id, held.remove(id));
		}
		return result;
	}

	private static List<ConvertRuleElement> enabledRules(AbstractConvertServiceArgs args) {
		return ConvertRuleCache.loadRules(args.getSourceEntityNumber(), args.getTargetEntityNumber()).stream()
				.filter(ConvertRuleElement::isNormual).collect(Collectors.toList());
	}

	private static String noRuleMessage(AbstractConvertServiceArgs args) {
		return String.format("没有可用的转换规则：%s -> %s", args.getSourceEntityNumber(), args.getTargetEntityNumber());
	}

	/** The rule chosen by ruleId, else by ruleIds, else the enabled rules of the pair; the first usable one wins. */
	private ConvertOperationResult convert(AbstractConvertServiceArgs args, List<String> ruleIds, boolean save) {
		if (args.getSelectedRows().isEmpty()) {
			throw new KDBizException("没有选择需要转换的源单。");
		}
		String source = args.getSourceEntityNumber();
		String target = args.getTargetEntityNumber();
		List<ConvertRuleElement> rules = new ArrayList<>();
		if (StringUtils.isNotBlank(args.getRuleId())) {
			rules.add(ConvertRuleCache.loadRule(args.getRuleId()));
		} else if (!ruleIds.isEmpty()) {
			ruleIds.forEach(id -> rules.add(ConvertRuleCache.loadRule(id)));
		} else {
			rules.addAll(enabledRules(args));
		}
		boolean usable = rules.stream().anyMatch(rule -> rule != null && rule.isNormual()
				&& source.equals(rule.getSourceEntityNumber()) && target.equals(rule.getTargetEntityNumber()));
		ConvertOperationResult result = new ConvertOperationResult();
		result.setSourceEntityNumber(source);
		result.setTargetEntityNumber(target);
		Map<Object, Long> targetIds = new LinkedHashMap<>();
		for (ListSelectedRow row : args.getSelectedRows()) {
			targetIds.putIfAbsent(row.getPrimaryKeyValue(), ID.genLongId());
		}
		if (!usable) {
			result.setMessage(noRuleMessage(args));
			for (Object billId : targetIds.keySet()) {
				SourceBillReport report = new SourceBillReport(billId);
				report.getFailMessages().add(result.getMessage());
				result.getBillReports().add(report);
			}
			return result;
		}
		MainEntityType targetType = EntityMetadataCache.getDataEntityType(target);
		BFTrackerService tracker = ServiceFactory.getService(BFTrackerService.class);
		for (Long targetId : targetIds.values()) {
			if (save) {
				// In this stub, the saved target bill has only its primary key set, unlike a real
				// conversion, which fills the target's fields from the rule's field mappings.
				BusinessDataServiceHelper.save(new DynamicObject(targetType).set(targetType.getPrimaryKey().getName(), targetId));
				result.getTargetBillIds().add(targetId);
			} else {
				result.getCachePageIds().add(String.valueOf(targetId));
			}
		}
		for (ListSelectedRow row : args.getSelectedRows()) {
			Long sourceId = ((Number) row.getPrimaryKeyValue()).longValue();
			Object entryId = row.getEntryPrimaryKeyValue();
			if (save) {
				tracker.addLink(BFTrackerService.rowId(source, entryId == null ? null : row.getEntryEntityKey(), sourceId,
						entryId == null ? 0L : ((Number) entryId).longValue()),
						BFTrackerService.rowId(target, null, targetIds.get(row.getPrimaryKeyValue()), 0L));
			}
		}
		if (Boolean.parseBoolean(args.getCustomParams().get("botp_requiredatamutex"))) {
			Set<String> ids = targetIds.keySet().stream().map(String::valueOf).collect(Collectors.toSet());
			requirePushMutex(source, ids, false).forEach((id, lock) -> {
				if (Boolean.TRUE.equals(lock.get("success"))) {
					result.getDataMutexSrcBillIds().add(id);
				}
			});
		}
		result.setSuccess(true);
		return result;
	}
}
