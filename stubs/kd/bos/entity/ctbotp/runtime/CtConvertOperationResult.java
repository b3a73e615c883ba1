// Stand-in for the host platform: the answer of a cross-tenant push, made from its arguments.
package kd.bos.entity.ctbotp.runtime;

public class CtConvertOperationResult {
	private final boolean success;
	private final CtPushArgs pushArgs;

	public CtConvertOperationResult(CtPushArgs pushArgs) {
		this.success = !pushArgs.getSelectedRows().isEmpty();
		this.pushArgs = pushArgs;
	}
}
