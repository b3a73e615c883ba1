// Stand-in for the host platform: a row with the target rows linked below it.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BFRowLinkDownNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private final BFRowId rowId;
	private final Map<BFRowId, BFRowLinkDownNode> tNodes = new LinkedHashMap<>();

	public BFRowLinkDownNode(BFRowId rowId) {
		this.rowId = rowId;
	}

	public BFRowId getRowId() {
		return rowId;
	}

	public Map<BFRowId, BFRowLinkDownNode> getTNodes() {
		return tNodes;
	}

	public List<BFRowLinkDownNode> findAllChildNodes() {
		List<BFRowLinkDownNode> nodes = new ArrayList<>();
		for (BFRowLinkDownNode node : tNodes.values()) {
			nodes.add(node);
			nodes.addAll(node.findAllChildNodes());
		}
		return nodes;
	}
}
