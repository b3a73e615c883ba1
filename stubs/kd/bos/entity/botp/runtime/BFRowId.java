// Stand-in for the host platform: a bill row that links pass through (table, bill and entry row).
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.Objects;

public class BFRowId implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Long mainTableId;
	private final Long tableId;
	private final Long billId;
	private final Long entryId;

	public BFRowId(Long mainTableId, Long tableId, Long billId, Long entryId) {
		this.mainTableId = mainTableId;
		this.tableId = tableId;
		this.billId = billId;
		this.entryId = entryId;
	}

	public Long getMainTableId() {
		return mainTableId;
	}

	public Long getTableId() {
		return tableId;
	}

	public Long getBillId() {
		return billId;
	}

	public Long getEntryId() {
		return entryId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BFRowId && Objects.equals(tableId, ((BFRowId) o).tableId)
				&& Objects.equals(billId, ((BFRowId) o).billId) && Objects.equals(entryId, ((BFRowId) o).entryId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tableId, billId, entryId);
	}
}
