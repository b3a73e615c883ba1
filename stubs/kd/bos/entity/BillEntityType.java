// Stand-in for the host platform: a bill type, with its bill number and bill type fields.
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class BillEntityType extends MainEntityType {
	private final String billNo;
	private final String billType;

	public BillEntityType(String name, ISimpleProperty primaryKey, String appId, String displayName,
			String mainOrg, String billNo, String billType) {
		super(name, primaryKey, appId, displayName, mainOrg);
		this.billNo = billNo;
		this.billType = billType;
		addFields(billNo, billType);
	}

	public String getBillType() {
		return billType;
	}

	public String getBillNo() {
		return billNo;
	}
}
