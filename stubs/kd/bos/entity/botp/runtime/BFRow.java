// Stand-in for the host platform: a linked bill row.
package kd.bos.entity.botp.runtime;

public class BFRow {
	private final BFRowId rowId;

	public BFRow(BFRowId rowId) {
		this.rowId = rowId;
	}

	public BFRowId getRowId() {
		return rowId;
	}
}
