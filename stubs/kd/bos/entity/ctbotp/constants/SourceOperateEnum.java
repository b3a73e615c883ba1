// Stand-in for the host platform: what started a cross-tenant push.
package kd.bos.entity.ctbotp.constants;

public enum SourceOperateEnum {
	OPERATE("operate");

	private final String value;

	SourceOperateEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
