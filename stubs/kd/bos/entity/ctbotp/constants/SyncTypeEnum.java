// Stand-in for the host platform: the direction of a cross-tenant sync.
package kd.bos.entity.ctbotp.constants;

public enum SyncTypeEnum {
	REVERSE("reverse");

	private final String value;

	SyncTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
