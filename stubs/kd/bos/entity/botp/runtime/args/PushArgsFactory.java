// Stand-in for the host platform: new push arguments, under the current org.
package kd.bos.entity.botp.runtime.args;

import kd.bos.context.RequestContext;
import kd.bos.entity.botp.runtime.PushArgs;

public class PushArgsFactory {
	public static PushArgs newInstances() {
		PushArgs args = new PushArgs();
		args.setCurrentOrgId(RequestContext.get().getOrgId());
		return args;
	}
}
