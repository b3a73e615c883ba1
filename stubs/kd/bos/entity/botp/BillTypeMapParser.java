// Stand-in for the host platform: reads a bill type mapping for one source or target bill type.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BillTypeMapParser {
	private boolean cannotPushAnyOne;
	private boolean canPushAll;
	private boolean cannotDrawAnyOne;
	private boolean canDrawAll;
	private List<Long> outBillTypeIds = new ArrayList<>();
	private List<Long> outCannotPushBillTypeIds = new ArrayList<>();
	private List<Long> outCannotDrawBillTypeIds = new ArrayList<>();

	private static long id(Object value) {
		return ((Number) value).longValue();
	}

	/** Target bill types the source bill type may push to; bill types with enable = false cannot be pushed. */
	public void tryGetTargetBillTypeIds(BillTypeMapPolicy policy, Long srcBillTypeId, DynamicObject[] targetBillTypes) {
		outBillTypeIds = new ArrayList<>();
		outCannotPushBillTypeIds = new ArrayList<>();
		List<Long> enabled = new ArrayList<>();
		for (DynamicObject billType : targetBillTypes) {
			(Boolean.FALSE.equals(billType.get("enable")) ? outCannotPushBillTypeIds : enabled)
					.add(id(billType.getPkValue()));
		}
		List<Long> mapped = new ArrayList<>();
		for (Object item : policy.getItems()) {
			if (id(((List<?>) item).get(0)) == srcBillTypeId) {
				mapped.add(id(((List<?>) item).get(1)));
			}
		}
		canPushAll = policy.getItems().isEmpty() || mapped.contains(0L);
		if (canPushAll) {
			outBillTypeIds.addAll(enabled);
		} else {
			for (Long targetId : mapped) {
				if (enabled.contains(targetId)) {
					outBillTypeIds.add(targetId);
				}
			}
		}
		cannotPushAnyOne = outBillTypeIds.isEmpty();
	}

	/** Source bill types that may be drawn into the target bill type; no mapping or no target type draws all. */
	public void tryGetSourceBillTypeIds(BillTypeMapPolicy policy, DynamicObject targetBillType) {
		outBillTypeIds = new ArrayList<>();
		outCannotDrawBillTypeIds = new ArrayList<>();
		canDrawAll = policy.getItems().isEmpty() || targetBillType == null;
		for (Object item : policy.getItems()) {
			long targetId = id(((List<?>) item).get(1));
			if (!canDrawAll && (targetId == 0 || targetId == id(targetBillType.getPkValue()))) {
				outBillTypeIds.add(id(((List<?>) item).get(0)));
			}
		}
		cannotDrawAnyOne = !canDrawAll && outBillTypeIds.isEmpty();
	}

	public boolean isCannotPushAnyOne() {
		return cannotPushAnyOne;
	}

	public boolean isCanPushAll() {
		return canPushAll;
	}

	public boolean isCannotDrawAnyOne() {
		return cannotDrawAnyOne;
	}

	public boolean isCanDrawAll() {
		return canDrawAll;
	}

	public List<Long> getOutBillTypeIds() {
		return outBillTypeIds;
	}

	public List<Long> getOutCannotPushBillTypeIds() {
		return outCannotPushBillTypeIds;
	}

	public List<Long> getOutCannotDrawBillTypeIds() {
		return outCannotDrawBillTypeIds;
	}
}
