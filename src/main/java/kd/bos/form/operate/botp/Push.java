/*
 * Pushes selected source records, either from a list view or from one saved bill view, into target
 * bills. The push goes through the local conversion service or, when the source organization
 * belongs to another tenant, through the cross-tenant conversion service. initialize copies launch
 * parameters into fields. beforeInvokeOperation rejects unsaved bills, builds both parameter
 * objects and checks that routes exist. invokeOperation then decides whether the push is
 * cross-tenant and either opens a selection form or pushes at once. opParameter, ctOpParameter and
 * thirdPushManage are filled in beforeInvokeOperation and read afterwards, so that method must run
 * first; the public static helpers show reports and target bills after a push.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertResultMutex;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.OpInfo;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.botp.runtime.args.PushArgsFactory;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.runtime.CtConvertOpParameter;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtOpInfo;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.operate.CtPush;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.servicehelper.botp.ConvertBillFilterUtil;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 单据转换操作插件
 */
public class Push extends DefaultDynamicFormOperate {

	/**
	 * Marker rule id meaning every rule of the target bill applies; initialize stores it for a
	 * blank ruleid, and doPush then leaves the single rule id unset.
	 */
	public static final String AllRule = "@all";

	/**
	 * Filled lazily by getSrcMainType on first use.
	 */
	private MainEntityType srcMainType;
	/**
	 * Local push parameters built in beforeInvokeOperation and later read by invokeOperation,
	 * showPushForm and doPush.
	 */
	private ConvertOpParameter opParameter;

	/**
	 * When true and the push is not cross-tenant, invokeOperation calls doPush directly instead of
	 * opening the selection form.
	 */
	private boolean hidePushForm = false;
	/**
	 * Target bill entity number; a blank value switches hidePushForm back off in initialize,
	 * because a direct push needs a target.
	 */
	private String defTargetBill = "";
	private String defRuleId = "";
	/**
	 * Raw ruleid launch value, kept before a blank value is replaced by AllRule in defRuleId.
	 */
	private String defRuleIdPara = "";
	private boolean hasNewRight = false;
	private boolean mustSelectRule = false;
	
	/**
	 * Cross-tenant counterpart of opParameter, built at the same point and read by showCtPushForm
	 * and doCtPush.
	 */
	private CtConvertOpParameter ctOpParameter;
	private String tTenantCode = "";
	private String tAccountId = "";
	private String syncType = "";
	private boolean ctHidePushForm = false;
	private String defCtTargetBill = "";
	private String defCtRuleId = "";
	private String defCtRuleIdPara = "";
	/**
	 * Name of a source field whose referenced organization decides whether the push is
	 * cross-tenant; when blank, no cross-tenant check runs.
	 */
	private String ctControlfield;
	
	private static final String BOS_FORM_BUSINESS = "bos-botp-business";
	
	/**
	 * Created in beforeInvokeOperation before buildParameter, because loadTargetBills passes it to
	 * the route filter and showPushForm adds its parameters.
	 */
	private ThirdPushManage thirdPushManage = null;
	
	/**
	 * Bill parameter key whose boolean value replaces the showreport flag when a single target
	 * bill is opened.
	 */
	private static final String BILLPARAMETER_POPUPSHOWREPORT = "resultfrompopupreport";

	private static Log log = LogFactory.getLog(Push.class);

	/**
	 * Bill parameter key that turns on whole-bill push for non-merged list views in doPush.
	 */
	private static final String BILLPARAMETER_WHOLECONVERT = "wholeconvert";
	
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> args) {
		super.initialize(args);

		// Launch options arrive under the "parameter" key; without that map every field keeps its
		// default.
		Map<String, Object> parameters = (Map<String, Object>) args.get("parameter");
		if (parameters != null) {
			if (parameters.containsKey("hidepushform")) {
				// The cast unboxes a Boolean, so a null or non-boolean value throws here.
				hidePushForm = (boolean) parameters.get("hidepushform");
			}
			if (parameters.containsKey("targetbill")) {
				defTargetBill = (String) parameters.get("targetbill");
				// hidepushform is read before targetbill, so a blank targetbill always cancels a
				// true hidepushform.
				if (StringUtils.isBlank(defTargetBill)) {
					hidePushForm = false;
				}
			}
			if (parameters.containsKey("ruleid")) {
				defRuleId = (String) parameters.get("ruleid");
				defRuleIdPara = (String) parameters.get("ruleid");
				if (StringUtils.isBlank(defRuleId)) {
					// Example: ruleid "" gives defRuleId "@all" while defRuleIdPara stays "".
					defRuleId = AllRule;
				}
			}
			if (parameters.containsKey("ishasright")) {
				hasNewRight = (boolean) parameters.get("ishasright");
			}
			if (parameters.containsKey("mustselectrule")) {
				mustSelectRule = (boolean) parameters.get("mustselectrule");
			}
			
			if (parameters.containsKey("ctControlfield")) {
				ctControlfield = (String) parameters.get("ctControlfield");
			}
			if (parameters.containsKey("targetTenantCode")) {
				tTenantCode = (String) parameters.get("targetTenantCode");
			}
			if (parameters.containsKey("targetAccountId")) {
				tAccountId = (String) parameters.get("targetAccountId");
			}
			if (parameters.containsKey("ctTargetBill")) {
				defCtTargetBill = (String) parameters.get("ctTargetBill");
				if (StringUtils.isBlank(defCtTargetBill)) {
					// ctHidePushForm is read again below, so an explicit ctHidePushForm value
					// replaces this reset.
					ctHidePushForm = false;
				}
			}
			if (parameters.containsKey("syncType")) {
				syncType = (String) parameters.get("syncType");
			}
			if (parameters.containsKey("ctRuleId")) {
				// Unlike ruleid, a blank ctRuleId is kept as is and is not turned into AllRule.
				defCtRuleId = (String) parameters.get("ctRuleId");
				defCtRuleIdPara = (String) parameters.get("ctRuleId");
			}
			if (parameters.containsKey("ctHidePushForm")) {
				ctHidePushForm = (boolean) parameters.get("ctHidePushForm");
			}
		}

	}

	public MainEntityType getSrcMainType() {
		if (srcMainType == null) {
			// Loaded from the metadata cache once per operation instance and reused by later
			// calls.
			srcMainType = EntityMetadataCache.getDataEntityType(this.getEntityId());
		}
		return srcMainType;
	}

	/**
	 * 操作校验参数
	 * 
	 * @param result
	 *            操作校验结果
	 * @return 是否通过校验
	 */
	@Override
	protected boolean beforeInvokeOperation(OperationResult result) {
		if (!super.beforeInvokeOperation(result))
			return false;

		// 如果源单是单据，检查是否保存
		if (this.getView() instanceof IBillView) {
			IBillModel billModel = (IBillModel) this.getView().getModel();
			// A null key becomes "", and "0" is also treated as unsaved, which is the value a new
			// record with a numeric key carries.
			String pkValue = billModel.getPKValue() == null ? "" : billModel.getPKValue().toString();
			if (StringUtils.isBlank(pkValue) || pkValue.equals("0")) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先保存单据。", "Push_0", BOS_FORM_BUSINESS, new Object[0]));
				return false;
			}
		}
		
		// 第三方下推
		thirdPushManage = new ThirdPushManage(this);
		// Must come before buildParameter, since loadTargetBills filters routes through this
		// object.
		thirdPushManage.setThirdPushParams();

		// 构造数据单据转换层的下推操作参数
		this.opParameter = this.buildParameter();
		
		// Both parameter sets are always built, even though only one of them is used, because the
		// route choice is made later in invokeOperation.
		this.ctOpParameter = this.buildCtParameter();
		
		boolean ctFlag = false;
		// This pre-check looks only at the first loaded source record to decide whether the push
		// is cross-tenant.
		if (StringUtils.isNotBlank(ctControlfield)) {
			List<QFilter> qFilters = new ArrayList<>();
			qFilters.add(new QFilter(this.getSrcMainType().getPrimaryKey().getName(), "in",
					this.opParameter.getSelectedRows().getPrimaryKeyValues()));
			DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(this.opParameter.getEntityNumber(),
					ctControlfield, qFilters.toArray(new QFilter[0]));
			if (dynamicObjects.length > 0) {
				// The control field must reference a data object whose primary key is a Long; a
				// null reference throws here.
				long currOrgId = (Long) ((DynamicObject) dynamicObjects[0].get(ctControlfield)).getPkValue();
				CtsyTenant ctsyTenant = CtsyBaseServiceHelper.getCtsyTenant(currOrgId);
				// The push counts as cross-tenant only when both the tenant code and the account
				// id differ from the current request context.
				if (ctsyTenant != null && !RequestContext.get().getTenantCode().equals(ctsyTenant.getTenantId())
						&& !RequestContext.get().getAccountId().equals(String.valueOf(ctsyTenant.getAccountId())))
					ctFlag = true;
			}
		}
		
		// 对上述下推参数做简单校验，如果校验不通过则给客户端提示
		if (!ctFlag && this.opParameter.getBills().isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("没有找到正常启用的单据转换转换路线。", "Push_1", BOS_FORM_BUSINESS,
							new Object[0]));
			return false;
		} 
		if(ctFlag) {
			// Cross-tenant routes are looked up for the current tenant, account and source entity;
			// none found blocks the push.
			List<CtTenantData> ctTenantData = CtConvertMetaServiceHelper.loadTenantDatas(
					RequestContext.get().getTenantId(),
					RequestContext.get().getAccountId(),
					this.getEntityId());
			if(ctTenantData == null || ctTenantData.isEmpty()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("没有找到正常启用的跨租户转换路线。", "Push_3", BOS_FORM_BUSINESS,
								new Object[0]));
				return false;
			}
		}
		return true;
	}

	/**
	 * 操作执行逻辑
	 */
	@Override
	protected OperationResult invokeOperation() {

		// Returning null ends the operation without a result object after the notice is shown.
		if (this.opParameter.getSelectedRows() == null || this.opParameter.getSelectedRows().size() == 0) {
			this.getView().showTipNotification(
					ResManager.loadKDString("未选择需要下推的数据", "Push_2", BOS_FORM_BUSINESS, new Object[0]));
			return null;
		}
		
		boolean ctFlag = false;
		if (StringUtils.isNotBlank(ctControlfield)) {
			// A bill view reads the organization from its model, so unsaved edits to the control
			// field count here.
			if(this.getView() instanceof IBillView) {
				IBillModel billModel = (IBillModel) this.getView().getModel();
				Long orgId = (Long) ((DynamicObject) billModel.getValue(ctControlfield)).getPkValue();
				CtsyTenant ctsyTenant = CtsyBaseServiceHelper.getCtsyTenant(orgId);
				if (ctsyTenant != null && !RequestContext.get().getTenantCode().equals(ctsyTenant.getTenantId())
						&& !RequestContext.get().getAccountId().equals(String.valueOf(ctsyTenant.getAccountId())))
					ctFlag = true;
			}else if (this.getView() instanceof IListView) {
				CtsyTenant tenant = null;
				List<QFilter> qFilters = new ArrayList<>();
				qFilters.add(new QFilter(this.getSrcMainType().getPrimaryKey().getName(), "in",
						this.opParameter.getSelectedRows().getPrimaryKeyValues()));
				DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(this.opParameter.getEntityNumber(),
						ctControlfield, qFilters.toArray(new QFilter[0]));
				for(DynamicObject dynamicObject:dynamicObjects) {
					long currOrgId = (Long) ((DynamicObject) dynamicObject.get(ctControlfield)).getPkValue();
					CtsyTenant ctsyTenant = CtsyBaseServiceHelper.getCtsyTenant(currOrgId);
					if (ctsyTenant != null && !RequestContext.get().getTenantCode().equals(ctsyTenant.getTenantId())
							&& !RequestContext.get().getAccountId()
									.equals(String.valueOf(ctsyTenant.getAccountId()))) {
						// The first cross-tenant record fixes the tenant that the records after it
						// are compared with.
						if(tenant == null) {
							tenant = ctsyTenant;
						}else {
							if(!tenant.getTenantId().equals(ctsyTenant.getTenantId()) || !tenant.getAccountId().equals(ctsyTenant.getAccountId())) {
								this.getView().showTipNotification(
										ResManager.loadKDString("所选数据包含跨多个租户协同的单据，不允许下推，请重新选择。", "Push_6",
												BOS_FORM_BUSINESS, new Object[0]));
								return null;
							}
						}
						ctFlag = true;
					} else if (tenant != null && ctsyTenant == null) {
						this.getView().showTipNotification(
								ResManager.loadKDString("所选数据包含单据转换和跨租户协同单据，不允许下推，请重新选择。", "Push_7",
										BOS_FORM_BUSINESS, new Object[0]));
						return null;
					} else if(tenant == null && ctsyTenant == null) {
						break;
					}
				}
			}
		}
		// Without the hide flag, the selection form is opened and the actual push happens from
		// that form, so null is returned here.
		if (!ctFlag) {
			if (!this.hidePushForm) {
				this.showPushForm();
				return null;
			} else {
				this.doPush();
			}
		} else {
			if (!this.ctHidePushForm) {
				this.showCtPushForm();
				return null;
			} else {
				this.doCtPush();
			}
		}
		return null;
	}

	@Override
	protected void afterInvokeOperation(OperationResult opResult) {

	}

	protected ConvertOpParameter buildParameter() {

		ConvertOpParameter opParameter = new ConvertOpParameter();
		// Marks the parameter as a push so the conversion layer treats it as a source-to-target
		// operation.
		opParameter.setOpType(ConvertOpType.Push);

		// 权限校验应用标识
		String appId = getOption().getVariableValue("checkRightAppId", "");
		if (StringUtils.isNotBlank(appId)) {
			opParameter.setAppId(appId);
		}
		// 源单模型标识
		String entityNumber = this.getEntityId();
		opParameter.setEntityNumber(entityNumber);

		// 加载并设置可用的转换关系
		List<ConvertBill> bills = loadTargetBills();
		if (bills != null) {
			opParameter.getBills().addAll(bills);
		}

		if (this.getView() instanceof IListView) {
			IListView listView = (IListView) this.getView();
			opParameter.setSelectedRows(listView.getSelectedRows());
		} else if (this.getView() instanceof IBillView) {
			IBillView billView = (IBillView) this.getView();
			IBillModel billModel = (IBillModel) billView.getModel();

			// A bill view yields a single row built from its key; the flag tells whether the
			// primary key is a long property.
			ListSelectedRow row = new ListSelectedRow(billModel.getPKValue(),
					billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
			getAndSetBillNo(billModel, row);

			opParameter.setSelectedRows(new ListSelectedRowCollection());
			opParameter.getSelectedRows().add(row);
			// Single-bill pushes always send botp_isstrict as false, unless an option variable
			// copied below replaces it.
			opParameter.getCustomParams().put("botp_isstrict", String.valueOf(false));
		}

		opParameter.setDefTargetBill(this.defTargetBill);
		opParameter.setDefRuleId(this.defRuleId);
		opParameter.setHasRight(this.hasNewRight);
		opParameter.setMustSelectRule(this.mustSelectRule);
		opParameter.setDefRuleIdPara(this.defRuleIdPara);

		if (this.getOption() != null) {
			// Option variables are copied last, so any key they share with earlier custom params
			// overwrites it.
			opParameter.getCustomParams().putAll(this.getOption().getVariables());
		}
		// The op info is kept in the parameter so the selection form can report which operation
		// started it.
		opParameter.setOpInfo(getOpInfo());
		return opParameter;
	}
	
	protected CtConvertOpParameter buildCtParameter() {

		// Mirrors buildParameter but loads no routes and sets no op info; the target tenant,
		// account, bill and rule come from the ct fields.
		CtConvertOpParameter opParameter = new CtConvertOpParameter();

		// 权限校验应用标识
		String appId = getOption().getVariableValue("checkRightAppId", "");
		if (StringUtils.isNotBlank(appId)) {
			opParameter.setAppId(appId);
		}
		// 源单模型标识
		String entityNumber = this.getEntityId();
		opParameter.setEntityNumber(entityNumber);

		if (this.getView() instanceof IListView) {
			IListView listView = (IListView) this.getView();
			opParameter.setSelectedRows(listView.getSelectedRows());
		} else if (this.getView() instanceof IBillView) {
			IBillView billView = (IBillView) this.getView();
			IBillModel billModel = (IBillModel) billView.getModel();

			ListSelectedRow row = new ListSelectedRow(billModel.getPKValue(),
					billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
			getAndSetBillNo(billModel, row);

			opParameter.setSelectedRows(new ListSelectedRowCollection());
			opParameter.getSelectedRows().add(row);
			// Same single-bill rule as buildParameter, under the cross-tenant key.
			opParameter.getCustomParams().put("ctbotp_isstrict", String.valueOf(false));
		}

		opParameter.settTenantCode(this.tTenantCode);
		opParameter.settAccountId(this.tAccountId);
		opParameter.setDefTargetBill(this.defCtTargetBill);
		opParameter.setDefRuleId(this.defCtRuleId);
		opParameter.setHasRight(this.hasNewRight);
		opParameter.setMustSelectRule(this.mustSelectRule);
		opParameter.setDefRuleIdPara(this.defCtRuleIdPara);

		if (this.getOption() != null) {
			opParameter.getCustomParams().putAll(this.getOption().getVariables());
		}
		return opParameter;
	}

	/**
	 * Copies the bill number onto the row only when the entity is a bill type that has a bill
	 * number field with a non-empty value; otherwise the row is left unchanged.
	 */
	private void getAndSetBillNo(IBillModel billModel, ListSelectedRow row) {
		MainEntityType entityType = billModel.getDataEntityType();
		if (!(entityType instanceof BillEntityType)) {
			return;
		}
		BillEntityType billEntityType = (BillEntityType) entityType;
		if (StringUtils.isEmpty(billEntityType.getBillNo())) {
			return;
		}
		String billNoValue = (String) billModel.getValue(billEntityType.getBillNo());
		if (StringUtils.isEmpty(billNoValue)) {
			return;
		}
		row.setBillNo(billNoValue);
	}

	private void showPushForm() {

		// The whole parameter, including the routes and selected rows, travels to the selection
		// form as JSON.
		String opParameterJson = SerializationUtils.toJsonString(this.opParameter);

		FormShowParameter showParameter;
		// Mobile views get the mobile form as a floating page; every other view gets the desktop
		// form as a modal dialog.
		if (this.getView() instanceof MobileBillView || this.getView() instanceof MobileListView) {
			MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
			mobileFormShowParameter.setFormId("botp_convertop_mobile");
			mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
			showParameter = mobileFormShowParameter;
		} else {
			showParameter = new FormShowParameter();
			showParameter.setFormId("botp_convertop");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
		}

		showParameter.getCustomParams().put("opinfo", SerializationUtils.toJsonString(getOpInfo()));
		showParameter.getCustomParams().put("opparam", opParameterJson);
		// Passed as the string "false" when the option is not set.
		showParameter.getCustomParams().put("isbillsofplugin", getOption().getVariableValue("isbillsofplugin", "false"));

		// 第三方下推
		this.thirdPushManage.setThirdPushParams(showParameter); 

		showParameter.setCaption(ResManager.loadKDString("下推", "Push_4", BOS_FORM_BUSINESS, new Object[0]));
		this.getView().showForm(showParameter);
	}
	
	private void showCtPushForm() {

		// Opened only as a desktop modal form, whatever kind of view started it.
		String opParameterJson = SerializationUtils.toJsonString(this.ctOpParameter);

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ctbotp_convertop");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);

		showParameter.getCustomParams().put("opinfo", SerializationUtils.toJsonString(getOpInfo()));
		showParameter.getCustomParams().put("opparam", opParameterJson);

		showParameter.setCaption(ResManager.loadKDString("数据协同", "Push_5", BOS_FORM_BUSINESS, new Object[0]));
		this.getView().showForm(showParameter);
	}

	/**
	 * Built fresh from the operation's key, name and type; getCtOpInfo fills the same three fields
	 * on the cross-tenant type.
	 */
	private OpInfo getOpInfo() {
		OpInfo opInfo = new OpInfo();
		opInfo.setOpKey(getOperateKey());
		opInfo.setOpName(getOperateName());
		opInfo.setOpType(getType());
		return opInfo;
	}

	private CtOpInfo getCtOpInfo() {
		CtOpInfo opInfo = new CtOpInfo();
		opInfo.setOpKey(getOperateKey());
		opInfo.setOpName(getOperateName());
		opInfo.setOpType(getType());
		return opInfo;
	}

	private void doPush() {

		PushArgs pushArgs = PushArgsFactory.newInstances();
		// An app id from the option wins; otherwise the rights app id of the current form is used.
		if (StringUtils.isNotBlank(opParameter.getAppId())) {
			pushArgs.setAppId(opParameter.getAppId());
		} else {
			pushArgs.setAppId(getView().getFormShowParameter().getCheckRightAppId());
		}
		pushArgs.setHasRight(opParameter.isHasRight());
		if (!isMobileView(this.getView())) {
			// Data mutex is requested only for non-mobile views.
			pushArgs.addCustomParam("botp_requiredatamutex", String.valueOf(true));
		}
		pushArgs.setSourceEntityNumber(opParameter.getEntityNumber());
		pushArgs.setTargetEntityNumber(defTargetBill);

		// 设置参数
		pushArgs.setAutoSave(true);
		// Copies the rule ids of the first route whose entity number matches defTargetBill,
		// ignoring case; routes for other targets are skipped.
		for (ConvertBill bill : opParameter.getBills()) {
			if (!StringUtils.equalsIgnoreCase(this.defTargetBill, bill.getEntityNumber())) {
				continue;
			}
			for (ConvertOpRule rule : bill.getRules()) {
				pushArgs.getRuleIds().add(rule.getRuleId());
			}
			break;
		}
		// 如果不是选择所有规则，则设置指定的规则标识
		if (!AllRule.equals(this.defRuleId)) {
			pushArgs.setRuleId(this.defRuleId);
		}
		pushArgs.setSelectedRows(opParameter.getSelectedRows());
		pushArgs.setBuildConvReport(true);
		pushArgs.getCustomParams().putAll(opParameter.getCustomParams());

		pushArgs.setOpInfo(getOpInfo());

		// 设置按单下推参数
		addPushByBillOption(getView(), pushArgs);

		// 由单据参数决定是否整单下推，整单下推时清除分录选择
		try {

			// For non-merged lists the bill parameter decides: wholeconvert true clears the entry
			// and sub-entry keys of each row so the whole bill is converted.
			if (getView() instanceof IListView) {
				ListShowParameter showParameter = (ListShowParameter)getView().getFormShowParameter();
				if (!showParameter.getListUserOption().isMergeRow()) {
					Map<String, Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(this.getEntityId());
					// When the map is non-empty but lacks the key, the cast throws; the catch
					// below logs it and the push continues with the settings made so far.
					boolean wholeConvert = MapUtils.isNotEmpty(billParameter) && (boolean) billParameter.get(BILLPARAMETER_WHOLECONVERT);
					pushArgs.addCustomParam("botp_pushByBill", String.valueOf(wholeConvert));
					if (wholeConvert) {
						List<ListSelectedRow> selectedRows = pushArgs.getSelectedRows();
						for(ListSelectedRow selectedRow : selectedRows) {
							selectedRow.setEntryPrimaryKeyValue(null);
							selectedRow.setSubEntryPrimaryKeyValue(null);
						}
						pushArgs.setSelectedRows(selectedRows);

					}
				}
			}

		} catch (Exception e) {
			log.error(e);
		}
		
		
		// 调用单据转换服务
		ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
		// The count adds cached pages and saved target ids. Example: a failed push or 0+0 shows
		// the report; 1+0 or 0+1 opens that bill; 2+0 shows the multi-result form.
		if (!convertResult.isSuccess()
				|| (convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 0)) {
			// 下推失败或无目标单缓存和目标单标识，显示报告
			showReport(this.getView(), pushArgs, convertResult);
		} else {
			// 有目标单缓存或目标单标识，打开目标单据
			if (convertResult.getCachePageIds().size() + convertResult.getTargetBillIds().size() == 1) {
				// 仅有一个目标单缓存，打开目标单据
				showTargetBill(this.getView(), pushArgs, convertResult, false);
			} else {
				// 有多个目标单，显示下推结果
				showMultiTargetBills(this.getView(), pushArgs, convertResult, false);
			}
		}

	}
	
	private void doCtPush() {

		// Unlike doPush, this push uses no app id, mutex flag or route rule list, only the single
		// defCtRuleId.
		CtPushArgs pushArgs = new CtPushArgs();
		pushArgs.setHasRight(ctOpParameter.isHasRight());
		pushArgs.setSourceEntityNumber(ctOpParameter.getEntityNumber());
		pushArgs.setTargetEntityNumber(defCtTargetBill);

		// 设置参数
		pushArgs.setAutoSave(true);
		pushArgs.settTenantCode(this.tTenantCode);
		pushArgs.settAccountId(this.tAccountId);
		pushArgs.setSyncType(this.syncType);
		pushArgs.setSourceOperate(SourceOperateEnum.OPERATE.getValue());
		// Each cross-tenant push gets a newly generated root job id.
		pushArgs.setRootJobId(ID.genLongId());
		pushArgs.setRuleId(defCtRuleId);
		
		pushArgs.setSelectedRows(ctOpParameter.getSelectedRows());
		pushArgs.setBuildConvReport(true);
		pushArgs.getCustomParams().putAll(ctOpParameter.getCustomParams());

		pushArgs.setOpInfo(getCtOpInfo());

		// 设置按单下推参数
		CtPush.addPushByBillOption(getView(), pushArgs);

		// Reverse sync needs the existing cross-tenant links of the selected records; each primary
		// key must parse as a long, or parsing throws.
		if (SyncTypeEnum.REVERSE.getValue().equals(syncType)) {
			List<Long> ids = pushArgs.getSelectedRows().stream()
					.map(a -> Long.parseLong(a.getPrimaryKeyValue().toString()))
					.collect(Collectors.toList());
			List<CtBillLk> ctBillLks = CtBillLinkService.getCtBillLks(ids, pushArgs.getSourceEntityNumber());
			pushArgs.setCtBillLks(ctBillLks);
		}
		// 调用单据转换服务
		CtConvertOperationResult ctConvertOperationResult = CtConvertServiceHelper.ctPush(pushArgs);
		// The cross-tenant result is always passed to the cross-tenant report helper, whether it
		// succeeded or not.
		CtPush.showReport(this.getView(), pushArgs, ctConvertOperationResult);
	}

	/**
	 * Sets botp_pushByBill to true only for list views whose user options show merged rows; other
	 * views are left unchanged.
	 */
	public static void addPushByBillOption(IFormView view, AbstractConvertServiceArgs pushArgs) {
		if (view instanceof IListView) {
			// 列表按合并行显示时，按单下推
			ListShowParameter showParameter = (ListShowParameter) view.getFormShowParameter();
			if (showParameter.getListUserOption() != null && showParameter.getListUserOption().isMergeRow()) {
				pushArgs.addCustomParam("botp_pushByBill", String.valueOf(true));
			}
		}
	}

	/**
	 * Opens one target bill. Basedata targets use basedata show parameters; mobile views use the
	 * form id from the result or the target number plus "_mob".
	 */
	public static void showTargetBill(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
			boolean showReport) {
		BillShowParameter showParameter = null;
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber());
		boolean isBasedata = mainType instanceof BasedataEntityType;
		if (isMobileView(view)) {
			MobileBillShowParameter mShowParameter = null;
			if (isBasedata) {
				mShowParameter = new MobileBaseShowParameter();
			} else {
				mShowParameter = new MobileBillShowParameter();
			}
			if (StringUtils.isNotBlank(convertResult.getTargetMobFormId())) {
				mShowParameter.setFormId(convertResult.getTargetMobFormId());
			} else {
				mShowParameter.setFormId(pushArgs.getTargetEntityNumber() + "_mob");
			}
			mShowParameter.getOpenStyle().setShowType(ShowType.Floating);
			showParameter = mShowParameter;
		} else {
			if (isBasedata) {
				showParameter = new BaseShowParameter();
			} else {
				showParameter = new BillShowParameter();
			}
			// Desktop views open the target in a new main tab using the layout form id resolved
			// from the result.
			showParameter.setFormId(convertResult.loadTargetLayoutFormId());
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		}

		// No saved ids means the target exists only as a cached page, so it opens as new from the
		// first page id; otherwise the first saved id opens for edit. The caller must make sure
		// one of the two lists is non-empty.
		if (convertResult.getTargetBillIds().isEmpty()) {
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setCachePageId(convertResult.getCachePageIds().get(0));
		} else {
			showParameter.setStatus(OperationStatus.EDIT);
			showParameter.setPkId(convertResult.getTargetBillIds().iterator().next());
		}

		// Rights and license checks are skipped on the target form.
		showParameter.setHasRight(true);
		showParameter.getCustomParams().put("isIgnoreLicense", true);

		// 设置标记:目标单来源于单据转换
		showParameter.getCustomParams().put("botptag_of_datasource", String.valueOf(true));
		showParameter.addCustPlugin("kd.bos.form.plugin.botp.ConvertTrackerEdit");

		// 添加自定义参数
		showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
		// When the source bill parameter map is non-empty, its popup-report flag replaces the
		// showReport argument.
		Map<String, Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(pushArgs.getSourceEntityNumber());
		if (MapUtils.isNotEmpty(billParameter)) {
			boolean popupShowReport = (boolean) billParameter.get(BILLPARAMETER_POPUPSHOWREPORT);
			showParameter.getCustomParams().put("showreport", String.valueOf(popupShowReport));
		}
		if (StringUtils.isNotBlank(pushArgs.getAppId())) {
			showParameter.getCustomParams().put("checkRightAppId", pushArgs.getAppId());
		}
		// The full and simplified results are stored in the calling view's page cache for the
		// opened form to read.
		IPageCache pageCache = view.getService(IPageCache.class);
		String resultJson = SerializationUtils.toJsonString(convertResult);
		pageCache.put("ConvertOperationResult", resultJson);
		// Source ids held by the data mutex are sent along so the target form can release them.
		Set<String> srcBillIds = new HashSet<>(convertResult.getDataMutexSrcBillIds());
		ConvertResultMutex convertResultMutex = new ConvertResultMutex(convertResult.getSourceEntityNumber(), srcBillIds);
		showParameter.getCustomParams().put("botp_mutex_message", SerializationUtils.toJsonString(convertResultMutex));


		String simpleResultJson = SerializationUtils.toJsonString(convertResult.createSimpleConvertOperationResult());
		pageCache.put("ConvertOperationResult_Simple", simpleResultJson);

		view.showForm(showParameter);
	}

	public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
			boolean showReport) {
		// Delegates with no extra custom params.
		showMultiTargetBills(view, pushArgs, convertResult, showReport, null);
	}
	public static void showMultiTargetBills(IFormView view, PushArgs pushArgs, ConvertOperationResult convertResult,
			boolean showReport, Map<String, Object> customParams) {

		FormShowParameter showParameter;
		// Unlike showPushForm, this checks the mobile interface rather than the two concrete
		// mobile view classes.
		if (view instanceof IMobileView) {
			MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
			mobileFormShowParameter.setFormId("botp_mobile_convertresult");
			mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
			showParameter = mobileFormShowParameter;
		} else {
			showParameter = new FormShowParameter();
			showParameter.setFormId("botp_convertresult");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		}

		// ServiceAppId is the app of the target entity's form config.
		showParameter.getCustomParams().put("ServiceAppId", getAppNumber(pushArgs.getTargetEntityNumber()));

		IPageCache pageCache = view.getService(IPageCache.class);
		String resultJson = SerializationUtils.toJsonString(convertResult);
		pageCache.put("ConvertOperationResult", resultJson);
		// 设置下次要用到的变量
		String simpleResultJson = SerializationUtils.toJsonString(convertResult.createSimpleConvertOperationResult());
		pageCache.put("ConvertOperationResult_Simple", simpleResultJson);
		showParameter.getCustomParams().put("targetentitynumber", pushArgs.getTargetEntityNumber());
		showParameter.getCustomParams().put("sourceentitynumber", pushArgs.getSourceEntityNumber());
		showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
		// Caller params are added last, so they overwrite keys set above.
		if (customParams != null && !customParams.isEmpty()) {
			showParameter.getCustomParams().putAll(customParams);
		}
		
		MainEntityType targetEntityType = null;
		// A metadata load failure is logged and the caption simply omits the target display name.
		try {
			targetEntityType = EntityMetadataCache.getDataEntityType(convertResult.getTargetEntityNumber());
		} catch (Exception e) {
			log.error(e);
		}
		String caption = ResManager.loadKDString("下推结果", "Push_8", BOS_FORM_BUSINESS, new Object[0]);
		if (targetEntityType != null) {
			caption += "-" + targetEntityType.getDisplayName();
		}
		showParameter.setCaption(caption);
		view.showForm(showParameter);
	}

	private static String getAppNumber(String entityNumber) {
		return FormMetadataCache.getFormConfig(entityNumber).getAppId();
	}

	/**
	 * With no per-bill reports only the overall message is shown; mobile views get a single
	 * message and desktop views get an 850 by 410 modal report.
	 */
	public static void showReport(IFormView view, AbstractConvertServiceArgs convertArgs,
			ConvertOperationResult convertResult) {
		// 没有源单报告时，直接提示结果消息
		if (convertResult.getBillReports().isEmpty()) {
			view.showErrorNotification(convertResult.getMessage());
			return;
		}

		if (isMobileView(view)) {
			showMobileReport(view, convertArgs, convertResult);
			return;
		}

		String resultJson = SerializationUtils.toJsonString(convertResult);
		IPageCache pageCache = view.getService(IPageCache.class);
		// The report form reads the result back from this cache through the page id passed below.
		pageCache.put("ConvertOperationResult", resultJson);

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_convertreport");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// 设置界面高度和宽度
		showParameter.getOpenStyle().setInlineStyleCss(new StyleCss());
		showParameter.getOpenStyle().getInlineStyleCss().setHeight("410px");
		showParameter.getOpenStyle().getInlineStyleCss().setWidth("850px");
		showParameter.setShowTitle(true);

		showParameter.getCustomParams().put("convertresultpageid", view.getPageId());
		showParameter.getCustomParams().put("targetentitynumber", convertArgs.getTargetEntityNumber());
		// Passes releaseresult as true to the report form.
		showParameter.getCustomParams().put("releaseresult", String.valueOf(true));
		view.showForm(showParameter);
	}

	private static void showMobileReport(IFormView view, AbstractConvertServiceArgs convertArgs,
			ConvertOperationResult convertResult) {
		// The message shown is the first fail message of the first bill report, else the first
		// fail message of its link entity rows, else the overall result message.
		String failMessage = convertResult.getMessage();

		if (!convertResult.getBillReports().isEmpty()) {
			SourceBillReport billReport = convertResult.getBillReports().get(0);
			if (!billReport.getFailMessages().isEmpty()) {
				failMessage = billReport.getFailMessages().get(0);
			} else if (!billReport.getLinkEntityRowReports().isEmpty()) {
				failMessage = billReport.getLinkEntityRowReports().get(0).getFailMessage();
			}
		}

		view.showErrorNotification(failMessage);
	}

	/**
	 * True for any view implementing the mobile view interface.
	 */
	public static boolean isMobileView(IFormView view) {
		return view instanceof IMobileView;
	}

	/**
	 * Routes come from one of three sources: a single bare target when the form is hidden with a
	 * default target, plugin arguments, or conversion metadata. Only the first and last are then
	 * filtered by source bill type.
	 */
	private List<ConvertBill> loadTargetBills() {
		String sourceEntityNumber = this.getEntityId();
		List<ConvertBill> bills = null;
		String billOfPushPluginArgs = getOption().getVariableValue("billsofpushpluginargs", "");
		if (hidePushForm && StringUtils.isNotBlank(defTargetBill)) {
			bills = new ArrayList<ConvertBill>();
			ConvertBill targetBill = new ConvertBill();
			targetBill.setEntityNumber(defTargetBill);
			bills.add(targetBill);
		} else {
			if (StringUtils.isNotBlank(billOfPushPluginArgs)) {
				// Plugin-supplied routes are returned at once and skip the bill-type filter below.
				return ConvertBillFilterUtil.loadPushBillsOfPlugin(billOfPushPluginArgs);
			}
			bills = ConvertMetaServiceHelper.loadConvertBills(sourceEntityNumber, ConvertOpType.Push);
		}
		// 按源单单据类型等条件过滤转换路线
		Set<Long> srcBillTypeIds = getSrcBillTypeIds();
		return ConvertBillFilterUtil.filterConvertBillsOfPush(bills, thirdPushManage, this.getEntityId(), this.hidePushForm, srcBillTypeIds);
	}

	/**
	 * Collects the main organization ids of the selected records; list rows with id 0 are skipped,
	 * and a bill view adds its main-org value when the field exists and is set.
	 */
	public Set<Long> getSrcOrgIds() {
		// 收集源单主组织
		Set<Long> orgIds = new HashSet<Long>();
		if (this.getView() instanceof IListView) {
			for (ListSelectedRow row : this.getListSelectedData()) {
				if (row.getMainOrgId() != 0) {
					orgIds.add(row.getMainOrgId());
				}
			}
		} else if (this.getView() instanceof IBillView) {
			String mainOrgKey = this.getView().getModel().getDataEntityType().getMainOrg();
			if (StringUtils.isNotBlank(mainOrgKey)) {
				DynamicObject orgObj = (DynamicObject) this.getView().getModel().getValue(mainOrgKey);
				if (orgObj != null) {
					orgIds.add((long) orgObj.getPkValue());
				}
			}
		}
		return orgIds;
	}

	/**
	 * Collects bill type ids of the source records, skipping null or zero list values; a bill view
	 * needs a bill entity type or the cast throws.
	 */
	private Set<Long> getSrcBillTypeIds() {
		// 根据源单数据过滤单据类型
		Set<Long> billTypeIds = new HashSet<Long>();
		if (this.getView() instanceof IListView) {
			for (ListSelectedRow row : this.getListSelectedData()) {
				if (row.getBillTypeID() != null && row.getBillTypeID() != 0) {
					billTypeIds.add(row.getBillTypeID());
				}
			}
		} else if (this.getView() instanceof IBillView) {
			String billTypeKey = ((BillEntityType) this.getView().getModel().getDataEntityType()).getBillType();
			if (StringUtils.isNotBlank(billTypeKey)) {
				DynamicObject billTypeObj = (DynamicObject) this.getView().getModel().getValue(billTypeKey);
				if (billTypeObj != null) {
					billTypeIds.add((Long) billTypeObj.getPkValue());
				}
			}
		}
		return billTypeIds;
	}

}
