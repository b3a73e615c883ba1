// Stand-in for the host platform: a row with the source rows linked above it.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BFRowLinkUpNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private final BFRowId rowId;
	private final Map<BFRowId, BFRowLinkUpNode> sNodes = new LinkedHashMap<>();

	public BFRowLinkUpNode(BFRowId rowId) {
		this.rowId = rowId;
	}

	public BFRowId getRowId() {
		return rowId;
	}

	public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
		return sNodes;
	}
}
