/*
 * Lets a Push also offer the routes of a third-party source entity named by the
 * thirdpush_srcentity operation option. setThirdPushParams() reads that option into
 * thirdSrcEntity. Until it runs the field stays empty, so the show-parameter overload passes
 * nothing and addThirdConvertBills returns its input unchanged. getThirdSrcBillTypeIds loads the
 * bills that Push has selected as the route's source entity and collects their bill types.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertRuleKeyPair;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * 第三方下推：操作选项 thirdpush_srcentity 指定第三方源单时，把该源单的下推路线一并提供给下推界面
 */
public class ThirdPushManage {

	public static final String THIRD_SRC_ENTITY = "thirdpush_srcentity";

	private final Push push;
	/**
	 * Empty means there is no third-party source; both blank checks below rely on this.
	 */
	private String thirdSrcEntity = "";

	public ThirdPushManage(Push push) {
		this.push = push;
	}

	/**
	 * 从操作选项读取第三方下推设置
	 */
	public void setThirdPushParams() {
		thirdSrcEntity = push.getOption().getVariableValue(THIRD_SRC_ENTITY, "");
	}

	/**
	 * 把第三方下推设置传给下推界面
	 */
	public void setThirdPushParams(FormShowParameter showParameter) {
		if (StringUtils.isNotBlank(thirdSrcEntity)) {
			showParameter.getCustomParams().put(THIRD_SRC_ENTITY, thirdSrcEntity);
		}
	}

	/**
	 * 追加第三方源单的下推路线；没有第三方下推设置时原样返回
	 */
	public List<ConvertBill> addThirdConvertBills(List<ConvertBill> bills) {
		if (StringUtils.isBlank(thirdSrcEntity)) {
			return bills;
		}
		// The copy leaves the caller's list unchanged; a null list yields only the third-party
		// bills.
		List<ConvertBill> allBills = bills == null ? new ArrayList<>() : new ArrayList<>(bills);
		allBills.addAll(ConvertMetaServiceHelper.loadThirdConvertBills(thirdSrcEntity, ""));
		return allBills;
	}

	public ConvertRuleKeyPair getThirdConvertRuleKeyPair(ConvertBill bill) {
		return new ConvertRuleKeyPair(bill.getSourceEntityNumber(), bill.getEntityNumber());
	}

	/**
	 * 所选单据作为第三方源单时的单据类型
	 */
	public Set<Long> getThirdSrcBillTypeIds(ConvertBill bill) {
		Set<Long> billTypeIds = new HashSet<>();
		MainEntityType srcType = EntityMetadataCache.getDataEntityType(bill.getSourceEntityNumber());
		// An empty set comes back when the source is not a bill type or names no bill-type field.
		if (!(srcType instanceof BillEntityType) || StringUtils.isBlank(((BillEntityType) srcType).getBillType())) {
			return billTypeIds;
		}
		String billTypeKey = ((BillEntityType) srcType).getBillType();
		// A list view contributes the key of every selected row; any other view contributes the
		// one bill key from its model.
		Object[] pkValues = push.getView() instanceof IListView ? push.getListSelectedData().getPrimaryKeyValues()
				: new Object[] { ((IBillModel) push.getView().getModel()).getPKValue() };
		for (DynamicObject srcBill : BusinessDataServiceHelper.load(bill.getSourceEntityNumber(), billTypeKey,
				new QFilter[] { new QFilter(srcType.getPrimaryKey().getName(), "in", pkValues) })) {
			DynamicObject billType = (DynamicObject) srcBill.get(billTypeKey);
			if (billType != null) {
				// Bills with no bill type set are skipped; the cast assumes bill-type keys are
				// Long.
				billTypeIds.add((Long) billType.getPkValue());
			}
		}
		return billTypeIds;
	}
}
