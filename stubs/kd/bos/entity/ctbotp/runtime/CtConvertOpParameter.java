// Stand-in for the host platform: what the cross-tenant push dialog is opened with.
package kd.bos.entity.ctbotp.runtime;

import kd.bos.entity.botp.runtime.ConvertOpParameter;

public class CtConvertOpParameter extends ConvertOpParameter {
	private String tTenantCode;
	private String tAccountId;

	public void settTenantCode(String tTenantCode) {
		this.tTenantCode = tTenantCode;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}
}
