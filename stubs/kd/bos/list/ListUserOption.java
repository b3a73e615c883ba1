// Stand-in for the host platform: a list's user option.
package kd.bos.list;

public class ListUserOption {
	private boolean mergeRow;

	public boolean isMergeRow() {
		return mergeRow;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}
}
