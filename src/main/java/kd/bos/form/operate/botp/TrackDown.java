/*
 * Runs the downstream ("lookdown") variant of the tracking operation inherited from TrackUp.
 * initialize reads an optional target-bill scope and a view-right bill list from the "parameter"
 * map. loadAndSeriLinkNodes fetches the link-down trees for the selected bills, prunes them,
 * records the source bills that still have links as successful, and returns the trees serialized
 * to Base64. Pruning walks every level of each tree and drops nodes outside the target-bill scope
 * or failing a view-right check, and a dropped node takes its whole subtree with it. Both bill
 * lists are parsed on first use and then cached in fields.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.LookTrackerArgs;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.list.IListView;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class TrackDown extends TrackUp {

	private static final long serialVersionUID = 804586050693935384L;
	
	//用于读取下游单据转化时配置的目标单据
	private String targetBill;
	//用于读取查看时已配置的下游单据权限
	private String checkRightBill;
	/**
	 * Parsed from targetBill on first use; an empty set means no scope restriction, so every
	 * downstream entity passes.
	 */
	private Set<String> targetBills;
	/**
	 * Parsed from checkRightBill on first use; only entities in this set get a view-right check.
	 */
	private Set<String> checkRightBills;
	/**
	 * Entity numbers of nodes dropped for lying outside the target-bill scope; when non-empty it
	 * lets filterTargetBill report that nothing matched the scope.
	 */
	private Set<String> pushBills = new HashSet<String>(4);

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> args) {
		// The parent runs first. targetBill is left untouched when its key is absent, while
		// checkRightBill is always overwritten, possibly with null.
		super.initialize(args);
		Map<String, Object> parameters = (Map<String, Object>) args.get("parameter");
		if (parameters != null) {
			if (parameters.containsKey("targetbill"))
				this.targetBill = (String) parameters.get("targetbill");
			this.checkRightBill = (String) parameters.get("track_checkrightbills");
		}
	}
	
	public String getCheckRightBill() {
		return checkRightBill;
	}

	/**
	 * Takes effect only if called before the first filtering run, because getCheckRightBillsList
	 * caches the parsed set once it is built.
	 */
	public void setCheckRightBill(String checkRightBill) {
		this.checkRightBill = checkRightBill;
	}

	private Set<String> getTargetBillsList() {
		if (this.targetBills == null)
			this.targetBills = splitBillsString(this.targetBill);
		return this.targetBills;
	}
	
	private Set<String> getCheckRightBillsList() {
		if (this.checkRightBills == null)
			this.checkRightBills = splitBillsString(this.checkRightBill);
		return this.checkRightBills;
	}
	
	/**
	 * Splits a comma-separated list of entity numbers into a set and skips blank items; blank
	 * input gives an empty set. A value wrapped in commas, such as ",a,b,", is trimmed at both
	 * ends to "a,b" and yields {a, b}.
	 */
	private Set<String> splitBillsString(String billsString) {
		if (StringUtils.isBlank(billsString))
			return new HashSet<>(0);
		if (billsString.startsWith(","))
			billsString = billsString.substring(1, billsString.length() - 1); 
		String[] bills = billsString.split(",");
		Set<String> targetBills = new HashSet<>(bills.length);
		for (String bill : bills) {
			if (StringUtils.isNotBlank(bill))
				targetBills.add(bill);
		}
		return targetBills;
	}
	
	@Override
	protected String getLookUpType() {
		return "lookdown";
	}
	
	@Override
	protected String loadAndSeriLinkNodes() {
    	List<BFRowLinkDownNode> nodes = null;
    	HashSet<Long> billIds = getSelectedBillIds();
    	// The service is queried only when at least one bill is selected; otherwise nodes stays
    	// null and null is returned.
    	if (!billIds.isEmpty()) {
    		nodes = getBfRowLinkDownNodes();
    	}
    	if (nodes == null || nodes.size() == 0)
    		return null;
    	// Pruning may empty the list, in which case null is returned and nothing is serialized.
    	nodes = filterTargetBill(nodes);
    	if (nodes.isEmpty())
    		return null;
    	// Only source bills whose node keeps at least one downstream child after pruning count as
    	// successful.
    	Set<Long> successBillIds = new HashSet<>(nodes.size());
    	for (BFRowLinkDownNode node : nodes) {
    		if (node.getTNodes() != null && !node.getTNodes().isEmpty())
    			successBillIds.add(node.getRowId().getBillId());
    	}
    	getTrackResult().getSuccessPkIds().addAll(successBillIds);
		return SerializationUtils.serializeToBase64(nodes);

	}
	@Override
	protected List<CtBotpLinkBill> getCtBotpLinkBill(HashSet<Long> billIds)
	{
		return CtTrackUpManage.getCtBotpLinkBill(false,this.getEntityId(),billIds);
	}

	/**
	 * Uses an entry-level query when searching by entry on a list view, and a bill-level query
	 * otherwise; both pass !isTrackAll() as the only-dirt-link flag.
	 */
	private List<BFRowLinkDownNode> getBfRowLinkDownNodes() {
		LookTrackerArgs lookTrackerArgs = thirdTrackUpManage.getLookTrackParams();
		Map<Long, BFRowLinkDownNode> map;
		List<BFRowLinkDownNode> bfRowLinkDownNodes = null;
		if(!checkLookTrackParams(lookTrackerArgs,isSearchEntry()))
		{
			//联查参数校验不通过时返回空
			return bfRowLinkDownNodes;
		}
		if (isSearchEntry() && getView() instanceof IListView)
        {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("botp_track_only_dirt_link", String.valueOf(!isTrackAll()));
			operateOption.setVariableValue("botp_track_search_entry", String.valueOf(true));
			bfRowLinkDownNodes = BFTrackerServiceHelper.loadLinkDownNodes(lookTrackerArgs.getEntityNumber(),lookTrackerArgs.getEntryKey(),lookTrackerArgs.getBillIds().toArray(new Long[lookTrackerArgs.getBillIds().size()]),lookTrackerArgs.getEntityIds().toArray(new Long[lookTrackerArgs.getEntityIds().size()]), operateOption);
        }else {
        	map = BFTrackerServiceHelper.loadBillLinkDownNodes(lookTrackerArgs.getEntityNumber(),lookTrackerArgs.getBillIds().toArray(new Long[lookTrackerArgs.getBillIds().size()]), !isTrackAll());
        	// Only the map values are kept; a null map leaves the result null.
        	if (map != null)
        		bfRowLinkDownNodes = new ArrayList<>(map.values());
        }
		return bfRowLinkDownNodes;
	}

	
	/**
	 * 分为两部分 <br>
	 * 1、配置的目标单据（targetbill）：移除不在目标单据范围内的数据；
	 * 2、查看权限单据（track_checkrightbills）：过滤没有查看权限的数据。
	 */
	private List<BFRowLinkDownNode> filterTargetBill(List<BFRowLinkDownNode> nodes) {
		// When view-right checking is configured, rights are checked in one batch per listed
		// entity before the per-node checks below. The bill ids come from findAllChildNodes of
		// every tree, grouped by main table id.
		Set<String> checkRightBills = getCheckRightBillsList();
		if (!checkRightBills.isEmpty()) {
			List<BFRowLinkDownNode> allNodes = new ArrayList<>();
			for (BFRowLinkDownNode node : nodes) {
				allNodes.addAll(node.findAllChildNodes());
			}
			Map<Long, Set<Long>> idsGroup = new HashMap<Long, Set<Long>>(allNodes.size());
			for (BFRowLinkDownNode node : allNodes) {
				Set<Long> ids = idsGroup.get(node.getRowId().getMainTableId());
				if (ids == null) {
					ids = new HashSet<Long>();
					idsGroup.put(node.getRowId().getMainTableId(), ids);
				}
				ids.add(node.getRowId().getBillId());
			}
			for (Map.Entry<Long, Set<Long>> group : idsGroup.entrySet()) {
				String entityNumber = EntityMetadataCache.loadTableDefine(group.getKey()).getEntityNumber();
				if (getCheckRightBillsList().contains(entityNumber)) {
					batchCheckViewRight(entityNumber, group.getValue());
				}
			}
		}
		// Top-level nodes stand for the selected source rows. Their direct children are tested
		// here and deeper levels through the map overload, and a source node left with no children
		// is removed.
		Iterator<BFRowLinkDownNode> listIt = nodes.iterator();
		while (listIt.hasNext()) {
			BFRowLinkDownNode node = listIt.next();
			Map<BFRowId, BFRowLinkDownNode> targetBillMap = node.getTNodes();
			Iterator<Map.Entry<BFRowId, BFRowLinkDownNode>> it = targetBillMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<BFRowId, BFRowLinkDownNode> entry = it.next();
				if (!filterTargetBill(entry.getValue())) {
					it.remove();
					continue;
				}
				filterTargetBill(entry.getValue().getTNodes());
			}
			if (node.getTNodes().size() == 0)
				listIt.remove();
		}
		addNoRightMessages();
		// The scope message is added only when all nodes were pruned, at least one was dropped by
		// the target-bill scope, and no error or validation info is already present.
		if (nodes.isEmpty() && !pushBills.isEmpty() && getTrackResult() != null && getTrackResult().getAllErrorOrValidateInfo().isEmpty()) {
			// 在限定的下查单据范围内，没有找到关联数据。
			String msg = ResManager.loadKDString("在限定的下查单据范围内，没有找到关联数据。", "TrackDown_3", "bos-botp-business",
					new Object[0]);
			OperateErrorInfo errInfo = new OperateErrorInfo();
			errInfo.setLevel(ErrorLevel.Error);
			errInfo.setMessage(msg);
			getTrackResult().addErrorInfo(errInfo);
		}
		return nodes;
	}

	/**
	 * Prunes a child map in place, depth first; removing a node drops its whole subtree without
	 * visiting it.
	 */
	private Map<BFRowId, BFRowLinkDownNode> filterTargetBill(Map<BFRowId, BFRowLinkDownNode> nodes) {
		Iterator<Map.Entry<BFRowId, BFRowLinkDownNode>> mapIt = nodes.entrySet().iterator();
		while (mapIt.hasNext()) {
			BFRowLinkDownNode node = mapIt.next().getValue();
			if (!filterTargetBill(node)) {
				mapIt.remove();
				continue;
			}
			filterTargetBill(node.getTNodes());
		}
		return nodes;
	}

	/**
	 * The target-bill scope is tested before view rights. With targetBills {A}, a node of entity B
	 * is recorded in pushBills and rejected. A node of A is kept, unless A is in the view-right
	 * list and checkViewRight fails for its bill id.
	 */
	private boolean filterTargetBill(BFRowLinkDownNode node) {
		// 目标单据主表ID 
		Long mainTableId = node.getRowId().getMainTableId();
		String entityNumber = EntityMetadataCache.loadTableDefine(mainTableId).getEntityNumber();
		Set<String> targetBills = getTargetBillsList();
		Set<String> checkRightBills = getCheckRightBillsList();
		if (!targetBills.isEmpty() && !targetBills.contains(entityNumber)) {
			pushBills.add(entityNumber);
			return false;
		}
		if (!checkRightBills.contains(entityNumber))
			return true;
		return checkViewRight(entityNumber, node.getRowId().getBillId());
	}

}
