// Stand-in for the host platform: one message of an operation.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
	private ErrorLevel level;
	private String message;
	private Object pkValue;

	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPkValue(Object pkValue) {
		this.pkValue = pkValue;
	}
}
