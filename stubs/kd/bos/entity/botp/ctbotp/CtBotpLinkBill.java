// Stand-in for the host platform: a cross-tenant link as the tracker result form shows it.
package kd.bos.entity.botp.ctbotp;

/**
 * Plain field holder; accessors keep each field's lowercase prefix, as in getsEntityKey and
 * settEntityKey, and some fields have only a setter.
 */
public class CtBotpLinkBill {
	private long id;
	private String sEntityKey;
	private String tEntityKey;
	private String sAccountId;
	private String tAccountId;
	private String sTenantCode;
	private String tTenantCode;
	private String tTenantName;
	private String sEntityName;
	private String tEntityName;
	private Long sBillId;
	private Long tBillId;

	public void setId(long id) {
		this.id = id;
	}

	public String getsEntityKey() {
		return sEntityKey;
	}

	public void setsEntityKey(String sEntityKey) {
		this.sEntityKey = sEntityKey;
	}

	public String gettEntityKey() {
		return tEntityKey;
	}

	public void settEntityKey(String tEntityKey) {
		this.tEntityKey = tEntityKey;
	}

	public String getsAccountId() {
		return sAccountId;
	}

	public void setsAccountId(String sAccountId) {
		this.sAccountId = sAccountId;
	}

	public String gettAccountId() {
		return tAccountId;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}

	public String getsTenantCode() {
		return sTenantCode;
	}

	public void setsTenantCode(String sTenantCode) {
		this.sTenantCode = sTenantCode;
	}

	public String gettTenantCode() {
		return tTenantCode;
	}

	public void settTenantCode(String tTenantCode) {
		this.tTenantCode = tTenantCode;
	}

	public void settTenantName(String tTenantName) {
		this.tTenantName = tTenantName;
	}

	public void setsEntityName(String sEntityName) {
		this.sEntityName = sEntityName;
	}

	public void settEntityName(String tEntityName) {
		this.tEntityName = tEntityName;
	}

	public void setsBillId(Long sBillId) {
		this.sBillId = sBillId;
	}

	public Long gettBillId() {
		return tBillId;
	}

	public void settBillId(Long tBillId) {
		this.tBillId = tBillId;
	}
}
