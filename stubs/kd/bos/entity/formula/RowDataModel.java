// Stand-in for the host platform: the entity and the current row a formula reads.
package kd.bos.entity.formula;

import kd.bos.entity.MainEntityType;

public class RowDataModel {
	private final MainEntityType mainEntityType;
	private final Object activeRow;

	public RowDataModel(MainEntityType mainEntityType, Object activeRow) {
		this.mainEntityType = mainEntityType;
		this.activeRow = activeRow;
	}

	public MainEntityType getMainEntityType() {
		return mainEntityType;
	}

	public Object getActiveRow() {
		return activeRow;
	}
}
