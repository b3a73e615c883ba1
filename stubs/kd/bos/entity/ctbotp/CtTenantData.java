// Stand-in for the host platform: a cross-tenant route to a target tenant.
package kd.bos.entity.ctbotp;

public class CtTenantData {
	private final String ruleId;
	private final String tTenantCode;
	private final String tAccountId;
	private final String tEntityNumber;

	public CtTenantData(String ruleId, String tTenantCode, String tAccountId, String tEntityNumber) {
		this.ruleId = ruleId;
		this.tTenantCode = tTenantCode;
		this.tAccountId = tAccountId;
		this.tEntityNumber = tEntityNumber;
	}
}
