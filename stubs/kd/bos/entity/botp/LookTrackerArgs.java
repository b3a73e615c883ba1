// Stand-in for the host platform: what a link lookup starts from.
package kd.bos.entity.botp;

import java.util.List;

/**
 * Keeps the given lists by reference; nothing is copied or checked.
 */
public class LookTrackerArgs {
	private final String entityNumber;
	private final String entryKey;
	private final List<Long> billIds;
	private final List<Long> entityIds;

	public LookTrackerArgs(String entityNumber, String entryKey, List<Long> billIds, List<Long> entityIds) {
		this.entityNumber = entityNumber;
		this.entryKey = entryKey;
		this.billIds = billIds;
		this.entityIds = entityIds;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getEntryKey() {
		return entryKey;
	}

	public List<Long> getBillIds() {
		return billIds;
	}

	public List<Long> getEntityIds() {
		return entityIds;
	}
}
