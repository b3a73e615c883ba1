// Stand-in for the host platform: the cross-tenant conversion server, answering from its arguments.
package kd.bos.servicehelper;

import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;

public class CtConvertServiceHelper {
	public static CtConvertOperationResult ctPush(CtPushArgs args) {
		return new CtConvertOperationResult(args);
	}
}
