// Stand-in for the host platform: the source bills held by the data mutex after a push.
package kd.bos.entity.botp;

import java.util.Set;

public class ConvertResultMutex {
	private final String entityNumber;
	private final Set<String> srcBillIds;

	public ConvertResultMutex(String entityNumber, Set<String> srcBillIds) {
		this.entityNumber = entityNumber;
		this.srcBillIds = srcBillIds;
	}
}
