// Stand-in for the host platform: one selected row of a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
	private Object primaryKeyValue;
	private Object entryPrimaryKeyValue;
	private Object subEntryPrimaryKeyValue;
	private String entryEntityKey;
	private String billNo;
	private long mainOrgId;
	private Long billTypeID;

	private ListSelectedRow() {
	}

	public ListSelectedRow(Object primaryKeyValue, boolean isLongPk) {
		this.primaryKeyValue = isLongPk && primaryKeyValue != null ? Long.valueOf(primaryKeyValue.toString())
				: primaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
		this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
	}

	public String getEntryEntityKey() {
		return entryEntityKey;
	}

	public void setEntryEntityKey(String entryEntityKey) {
		this.entryEntityKey = entryEntityKey;
	}

	public long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}

	public Long getBillTypeID() {
		return billTypeID;
	}

	public void setBillTypeID(Long billTypeID) {
		this.billTypeID = billTypeID;
	}
}
