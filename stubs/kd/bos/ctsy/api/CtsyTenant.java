// Stand-in for the host platform: a tenant and account of the cross-tenant network.
package kd.bos.ctsy.api;

public class CtsyTenant {
	private final String tenantId;
	private final Long accountId;

	public CtsyTenant(String tenantId, Long accountId) {
		this.tenantId = tenantId;
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public Long getAccountId() {
		return accountId;
	}
}
