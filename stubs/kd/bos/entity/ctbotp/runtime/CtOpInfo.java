// Stand-in for the host platform: the operation that started a cross-tenant push.
package kd.bos.entity.ctbotp.runtime;

import kd.bos.entity.botp.runtime.OpInfo;

public class CtOpInfo extends OpInfo {
}
