// Stand-in for the host platform: asks for the cross-tenant bills below some source bills.
package kd.bos.entity.ctbotp.link;

import java.util.List;

public class CtLkDownQueryArgs {
	private String sTenantCode;
	private String sAccountId;
	private String sEntityKey;
	private List<Long> sBillIds;

	public String getsTenantCode() {
		return sTenantCode;
	}

	public void setsTenantCode(String sTenantCode) {
		this.sTenantCode = sTenantCode;
	}

	public String getsAccountId() {
		return sAccountId;
	}

	public void setsAccountId(String sAccountId) {
		this.sAccountId = sAccountId;
	}

	public String getsEntityKey() {
		return sEntityKey;
	}

	public void setsEntityKey(String sEntityKey) {
		this.sEntityKey = sEntityKey;
	}

	public List<Long> getsBillIds() {
		return sBillIds;
	}

	public void setsBillIds(List<Long> sBillIds) {
		this.sBillIds = sBillIds;
	}
}
