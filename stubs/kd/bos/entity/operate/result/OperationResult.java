// Stand-in for the host platform: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
	private final List<Object> successPkIds = new ArrayList<>();
	private final List<OperateErrorInfo> allErrorOrValidateInfo = new ArrayList<>();

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
		return allErrorOrValidateInfo;
	}

	public void addErrorInfo(OperateErrorInfo info) {
		allErrorOrValidateInfo.add(info);
	}
}
