// Stand-in for the host platform: the link tracker, a list of source row to target row links.
package kd.bos.service.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

public class BFTrackerService {
	/**
	 * In this stub, links live only in this in-memory list and are lost when the process ends,
	 * unlike the platform's tracker, which reads links from stored link records.
	 */
	private final List<BFRowId[]> links = new ArrayList<>();

	/** The row of a bill (entryKey null) or of one of its entry rows. */
	public static BFRowId rowId(String entityNumber, String entryKey, Long billId, Long entryId) {
		Long mainTableId = EntityMetadataCache.loadTableDefine(entityNumber, entityNumber).getTableId();
		return entryKey == null ? new BFRowId(mainTableId, mainTableId, billId, 0L)
				: new BFRowId(mainTableId, EntityMetadataCache.loadTableDefine(entityNumber, entryKey).getTableId(), billId, entryId);
	}

	public synchronized void addLink(BFRowId source, BFRowId target) {
		links.add(new BFRowId[] { source, target });
	}

	private static BFRowId billOf(BFRowId row) {
		return new BFRowId(row.getMainTableId(), row.getMainTableId(), row.getBillId(), 0L);
	}

	/** The bills linked below (down) or above this row; a bill's own row stands for all its rows. */
	private synchronized List<BFRowId> linked(BFRowId row, boolean down) {
		boolean wholeBill = row.equals(billOf(row));
		List<BFRowId> rows = new ArrayList<>();
		for (BFRowId[] link : links) {
			BFRowId from = link[down ? 0 : 1];
			BFRowId to = billOf(link[down ? 1 : 0]);
			if ((wholeBill ? billOf(from) : from).equals(row) && !rows.contains(to)) {
				rows.add(to);
			}
		}
		return rows;
	}

	public boolean isPush(String entityNumber, Long billId) {
		return !linked(rowId(entityNumber, null, billId, 0L), true).isEmpty();
	}

	public boolean isPush(String entityNumber, String entryKey, Long billId, Long entryId) {
		return !linked(rowId(entityNumber, entryKey, billId, entryId), true).isEmpty();
	}

	public Map<Long, List<BFRow>> findDirtTargetBills(String entityNumber, Long[] billIds) {
		Map<Long, List<BFRow>> targets = new LinkedHashMap<>();
		for (Long billId : billIds) {
			List<BFRow> rows = new ArrayList<>();
			linked(rowId(entityNumber, null, billId, 0L), true).forEach(row -> rows.add(new BFRow(row)));
			if (!rows.isEmpty()) {
				targets.put(billId, rows);
			}
		}
		return targets;
	}

	private BFRowLinkDownNode down(BFRowId row, boolean onlyDirt, Set<BFRowId> seen) {
		BFRowLinkDownNode node = new BFRowLinkDownNode(row);
		for (BFRowId target : linked(row, true)) {
			if (seen.add(target)) {
				node.getTNodes().put(target, onlyDirt ? new BFRowLinkDownNode(target) : down(target, false, seen));
			}
		}
		return node;
	}

	private BFRowLinkUpNode up(BFRowId row, boolean onlyDirt, Set<BFRowId> seen) {
		BFRowLinkUpNode node = new BFRowLinkUpNode(row);
		for (BFRowId source : linked(row, false)) {
			if (seen.add(source)) {
				node.getSNodes().put(source, onlyDirt ? new BFRowLinkUpNode(source) : up(source, false, seen));
			}
		}
		return node;
	}

	public List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] billIds,
			Long[] entryIds, OperateOption option) {
		boolean onlyDirt = Boolean.parseBoolean(option.getVariableValue("botp_track_only_dirt_link", "false"));
		List<BFRowLinkDownNode> nodes = new ArrayList<>();
		for (int i = 0; i < entryIds.length; i++) {
			nodes.add(down(rowId(entityNumber, entryKey, billIds[i], entryIds[i]), onlyDirt, new HashSet<>()));
		}
		return nodes;
	}

	public Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds, boolean onlyDirt) {
		Map<Long, BFRowLinkDownNode> nodes = new LinkedHashMap<>();
		for (Long billId : billIds) {
			nodes.put(billId, down(rowId(entityNumber, null, billId, 0L), onlyDirt, new HashSet<>()));
		}
		return nodes;
	}

	public Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds, boolean onlyDirt) {
		Map<Long, BFRowLinkUpNode> nodes = new LinkedHashMap<>();
		for (Long billId : billIds) {
			nodes.put(billId, up(rowId(entityNumber, null, billId, 0L), onlyDirt, new HashSet<>()));
		}
		return nodes;
	}
}
