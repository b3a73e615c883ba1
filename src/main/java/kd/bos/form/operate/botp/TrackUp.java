/*
 * Upstream tracking operation: initialize reads the trackall parameter. invokeOperation gathers
 * the selected bill ids and loads upstream link nodes and cross-tenant link bills. When both are
 * empty it shows a tip; otherwise it opens botp_trackerresult in a new tab carrying both. A new
 * OperationResult per invocation collects the bill ids that had upstream nodes and any error
 * infos, whose messages replace the default tip text. The view-right helpers share a per-entity
 * cache of permitted bill ids and a set of refused entities, which addNoRightMessages turns into
 * error infos and then empties.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.LookTrackerArgs;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 上查：查找所选单据的上游关联单据（含跨租户关联），在联查结果界面展示
 */
public class TrackUp extends DefaultDynamicFormOperate {

	private static final String BOS_FORM_BUSINESS = "bos-botp-business";

	protected ThirdTrackUpManage thirdTrackUpManage;

	private boolean trackAll = false;
	/**
	 * Replaced on every invokeOperation and read through getTrackResult; it is null before the
	 * first call.
	 */
	private OperationResult trackResult;
	// 已批量校验过查看权限的单据：实体 -> 有权限的单据id
	private final Map<String, Set<Long>> viewRightBills = new HashMap<>();
	/**
	 * Insertion order keeps the messages in the order entities were first refused, one message per
	 * entity.
	 */
	private final Set<String> noRightEntities = new LinkedHashSet<>();

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> args) {
		super.initialize(args);
		thirdTrackUpManage = new ThirdTrackUpManage(this);
		Map<String, Object> parameters = (Map<String, Object>) args.get("parameter");
		if (parameters != null && parameters.containsKey("trackall")) {
			// The value must be a boolean; any other type fails the cast.
			trackAll = (boolean) parameters.get("trackall");
		}
	}

	@Override
	protected OperationResult invokeOperation() {
		trackResult = new OperationResult();
		HashSet<Long> billIds = getSelectedBillIds();
		String linkNodes = loadAndSeriLinkNodes();
		// With no bill ids the cross-tenant lookup is skipped and ctLinkBills stays null.
		List<CtBotpLinkBill> ctLinkBills = billIds.isEmpty() ? null : getCtBotpLinkBill(billIds);
		if (linkNodes == null && CollectionUtils.isEmpty(ctLinkBills)) {
			List<String> messages = new ArrayList<>();
			for (OperateErrorInfo info : trackResult.getAllErrorOrValidateInfo()) {
				messages.add(info.getMessage());
			}
			// Error infos recorded during loading become the tip, one per line; the default
			// not-found text is shown only when there are none.
			getView().showTipNotification(messages.isEmpty()
					? ResManager.loadKDString("没有找到关联数据。", "TrackUp_0", BOS_FORM_BUSINESS)
					: String.join("\n", messages));
			return trackResult;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_trackerresult");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.getCustomParams().put("billentity", getEntityId());
		showParameter.getCustomParams().put("lookuptype", getLookUpType());
		// linknodes may be null when only cross-tenant links were found.
		showParameter.getCustomParams().put("linknodes", linkNodes);
		showParameter.getCustomParams().put("ctlinkbills", SerializationUtils.toJsonString(ctLinkBills));
		getView().showForm(showParameter);
		return trackResult;
	}

	protected String getLookUpType() {
		return "lookup";
	}

	/**
	 * 加载上游关联节点并序列化；只有找到上游的单据记为联查成功
	 */
	protected String loadAndSeriLinkNodes() {
		LookTrackerArgs lookTrackerArgs = thirdTrackUpManage.getLookTrackParams();
		// Bill mode checks only that bill ids exist; entry ids, even when collected, are not
		// passed on.
		if (!checkLookTrackParams(lookTrackerArgs, false)) {
			return null;
		}
		Map<Long, BFRowLinkUpNode> map = BFTrackerServiceHelper.loadBillLinkUpNodes(
				lookTrackerArgs.getEntityNumber(), lookTrackerArgs.getBillIds().toArray(new Long[0]), !isTrackAll());
		List<BFRowLinkUpNode> nodes = new ArrayList<>();
		for (BFRowLinkUpNode node : map.values()) {
			// For example, if bills 1 and 2 are selected and only bill 2 has an upstream bill,
			// only 2's node is kept and only 2 is recorded as a success.
			if (!node.getSNodes().isEmpty()) {
				nodes.add(node);
				getTrackResult().getSuccessPkIds().add(node.getRowId().getBillId());
			}
		}
		return nodes.isEmpty() ? null : SerializationUtils.serializeToBase64(nodes);
	}

	protected List<CtBotpLinkBill> getCtBotpLinkBill(HashSet<Long> billIds) {
		return CtTrackUpManage.getCtBotpLinkBill(true, this.getEntityId(), billIds);
	}

	/**
	 * 列表取所选行的单据id，单据界面取当前单据id（未保存的单据不算）
	 */
	protected HashSet<Long> getSelectedBillIds() {
		HashSet<Long> billIds = new HashSet<>();
		if (getView() instanceof IListView) {
			for (ListSelectedRow row : getListSelectedData()) {
				billIds.add(((Number) row.getPrimaryKeyValue()).longValue());
			}
		} else if (getView().getModel() instanceof IBillModel) {
			Object pkValue = ((IBillModel) getView().getModel()).getPKValue();
			// A pk of 0, or a pk that is not a number, counts as unsaved. A view that is neither a
			// list nor a bill model yields an empty set.
			if (pkValue instanceof Number && ((Number) pkValue).longValue() != 0) {
				billIds.add(((Number) pkValue).longValue());
			}
		}
		return billIds;
	}

	protected OperationResult getTrackResult() {
		return trackResult;
	}

	protected boolean checkLookTrackParams(LookTrackerArgs lookTrackerArgs, boolean searchEntry) {
		if (lookTrackerArgs == null || lookTrackerArgs.getBillIds().isEmpty()) {
			return false;
		}
		// Entry mode also needs an entry key and at least one entry id.
		return !searchEntry
				|| StringUtils.isNotBlank(lookTrackerArgs.getEntryKey()) && !lookTrackerArgs.getEntityIds().isEmpty();
	}

	/**
	 * 列表中选的是分录行时按分录联查
	 */
	protected boolean isSearchEntry() {
		if (!(getView() instanceof IListView)) {
			return false;
		}
		for (ListSelectedRow row : getListSelectedData()) {
			if (row.getEntryPrimaryKeyValue() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 操作参数 trackall=true 时沿关联链逐级联查，否则只查直接关联
	 */
	protected boolean isTrackAll() {
		return trackAll;
	}

	protected void batchCheckViewRight(String entityNumber, Set<Long> billIds) {
		viewRightBills.computeIfAbsent(entityNumber, k -> new HashSet<>())
				.addAll(PermissionServiceHelper.checkViewRight(entityNumber, billIds));
	}

	protected boolean checkViewRight(String entityNumber, Long billId) {
		Set<Long> allowed = viewRightBills.get(entityNumber);
		// Once batchCheckViewRight has run for an entity, any bill missing from its batch is
		// refused without another permission call; otherwise each bill costs one checkViewRight
		// call. For example, after a batch for bills 5 and 6 that allowed only 5, bill 7 is
		// refused as well.
		boolean hasRight = allowed != null ? allowed.contains(billId)
				: !PermissionServiceHelper.checkViewRight(entityNumber, Collections.singleton(billId)).isEmpty();
		if (!hasRight) {
			noRightEntities.add(entityNumber);
		}
		return hasRight;
	}

	/**
	 * 每个无查看权限的实体加一条提示
	 */
	protected void addNoRightMessages() {
		for (String entityNumber : noRightEntities) {
			OperateErrorInfo errInfo = new OperateErrorInfo();
			errInfo.setLevel(ErrorLevel.Error);
			errInfo.setMessage(String.format(ResManager.loadKDString("没有“%s”的查看权限，其关联单据未显示。", "TrackUp_1",
					BOS_FORM_BUSINESS), EntityMetadataCache.getDataEntityType(entityNumber).getDisplayName()));
			getTrackResult().addErrorInfo(errInfo);
		}
		// Cleared so that a later call does not repeat these messages.
		noRightEntities.clear();
	}
}
