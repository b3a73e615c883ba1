// Stand-in for the host platform: one validation error with its messages.
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {
	private boolean success;
	private List<OperateErrorInfo> allErrorInfo;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
		this.allErrorInfo = allErrorInfo;
	}
}
