// Stand-in for the host platform: a cross-tenant bill found below a source bill.
package kd.bos.entity.ctbotp.apiresponse;

public class CtBillLkRes {
	private final String tTenantCode;
	private final String tAccountId;
	private final String tEntityKey;
	private final Long tBillId;

	public CtBillLkRes(String tTenantCode, String tAccountId, String tEntityKey, Long tBillId) {
		this.tTenantCode = tTenantCode;
		this.tAccountId = tAccountId;
		this.tEntityKey = tEntityKey;
		this.tBillId = tBillId;
	}

	public String gettTenantCode() {
		return tTenantCode;
	}

	public String gettAccountId() {
		return tAccountId;
	}

	public String gettEntityKey() {
		return tEntityKey;
	}

	public Long gettBillId() {
		return tBillId;
	}
}
