/*
 * Static façade over BFTrackerService. Each method looks the service up through ServiceFactory on
 * every call, forwards its arguments unchanged and returns the service's result.
 */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.BFTrackerService;

/**
 * 单据关联关系跟踪服务助手类
 */
public class BFTrackerServiceHelper {

	private static BFTrackerService getService() {
		return ServiceFactory.getService(BFTrackerService.class);
	}

	/**
	 * 按分录行加载下游关联节点；选项 botp_track_only_dirt_link=true 时只取直接下游
	 */
	public static List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] billIds,
			Long[] entryIds, OperateOption option) {
		return getService().loadLinkDownNodes(entityNumber, entryKey, billIds, entryIds, option);
	}

	/**
	 * 按单据加载下游关联节点，键为源单id
	 */
	public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds,
			boolean onlyDirt) {
		return getService().loadBillLinkDownNodes(entityNumber, billIds, onlyDirt);
	}

	/**
	 * 按单据加载上游关联节点，键为目标单id
	 */
	public static Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds,
			boolean onlyDirt) {
		// onlyDirt limits the result to direct links; TrackUp passes the inverse of its trackall
		// flag here.
		return getService().loadBillLinkUpNodes(entityNumber, billIds, onlyDirt);
	}

	/**
	 * 分录行是否已下推
	 */
	public static boolean isPush(String entityNumber, String entryKey, Long billId, Long entryId) {
		// Entry-level check. PushTest expects it to stay false for an entry row left out of a
		// whole-bill push, while the bill-level overload returns true.
		return getService().isPush(entityNumber, entryKey, billId, entryId);
	}

	/**
	 * 单据是否已下推
	 */
	public static boolean isPush(String entityNumber, Long billId) {
		return getService().isPush(entityNumber, billId);
	}

	/**
	 * 批量获取直接下游单据，没有下游的单据不在结果中
	 */
	public static Map<Long, List<BFRow>> findDirtTargetBills(String entityNumber, Long[] billIds) {
		// Callers must treat a missing key as having no direct targets.
		return getService().findDirtTargetBills(entityNumber, billIds);
	}
}
