// Stand-in for the host platform: the orgs the target bills may be created in.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class GetTargetOptionalOrgsResult {
	private List<Long> orgIds = new ArrayList<>();

	public List<Long> getOrgIds() {
		return orgIds;
	}
}
