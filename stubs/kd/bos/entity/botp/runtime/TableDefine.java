// Stand-in for the host platform: the table of an entity or entry.
package kd.bos.entity.botp.runtime;

public class TableDefine {
	private final Long tableId;
	private final String entityNumber;
	private final String entityKey;

	public TableDefine(Long tableId, String entityNumber, String entityKey) {
		this.tableId = tableId;
		this.entityNumber = entityNumber;
		this.entityKey = entityKey;
	}

	public Long getTableId() {
		return tableId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}
}
