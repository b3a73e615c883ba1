// Stand-in for the host platform: the conversion server; the dispatched calls take and return JSON.
package kd.bos.service.botp;

import java.util.Map;
import java.util.Set;

public interface ConvertService {
	String push(String pushArgs);

	String pushAndSave(String pushArgs);

	String draw(String drawArgs);

	String beforeDraw(String beforeDrawArgs);

	String checkRunRuleCondition(String pushArgs);

	String getTargetOptionalOrgs(String args);

	Map<String, Map<String, Object>> requirePushMutex(String billFormId, Set<String> srcBillIds, boolean isStrict);

	Map<String, Boolean> releasePushMutex(String billFormId, Set<String> srcBillIds);
}
