// Stand-in for the host platform: a cross-tenant link of a source bill.
package kd.bos.entity.ctbotp.link;

import kd.bos.dataentity.entity.DynamicObject;

public class CtBillLk {
	private String sEntityKey;
	private Long sBillId;
	private String tTenantCode;
	private String tAccountId;
	private String tEntityKey;
	private Long tBillId;

	private CtBillLk() {
	}

	public CtBillLk(DynamicObject link) {
		sEntityKey = link.getString("sentitykey");
		sBillId = link.getLong("sbillid");
		tTenantCode = link.getString("ttenantcode");
		tAccountId = link.getString("taccountid");
		tEntityKey = link.getString("tentitykey");
		tBillId = link.getLong("tbillid");
	}
}
