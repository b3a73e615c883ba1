// Stand-in for the host platform: the current request's tenant, account and org.
package kd.bos.context;

/**
 * Keeps one static context shared by all threads; copyAndSet replaces it with a copy.
 */
public class RequestContext {
	private static RequestContext current = new RequestContext("tenant", "1");
	private final String tenantId;
	private final String accountId;
	private long orgId;

	public RequestContext(String tenantId, String accountId) {
		this.tenantId = tenantId;
		this.accountId = accountId;
	}

	public static RequestContext get() {
		return current;
	}

	public static RequestContext copyAndSet(RequestContext rc) {
		current = new RequestContext(rc.tenantId, rc.accountId);
		current.orgId = rc.orgId;
		return current;
	}

	public String getTenantCode() {
		return tenantId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}
}
