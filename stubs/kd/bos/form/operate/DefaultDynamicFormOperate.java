// Stand-in for the host platform: a form operation, run as the host runs it.
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public class DefaultDynamicFormOperate {
	private IFormView view;
	private String entityId;
	private String operateKey;
	private String operateName;
	private String type;
	private OperateOption option;

	public void initialize(Map<String, Object> args) {
		view = (IFormView) args.get("view");
		entityId = (String) args.get("entityId");
		operateKey = (String) args.get("operateKey");
		operateName = (String) args.get("operateName");
		type = (String) args.get("type");
		option = args.get("option") == null ? OperateOption.create() : (OperateOption) args.get("option");
	}

	/** The host's run of the operation: before, invoke, after. */
	public OperationResult invokeOperate() {
		OperationResult result = new OperationResult();
		if (!beforeInvokeOperation(result)) {
			return result;
		}
		result = invokeOperation();
		afterInvokeOperation(result);
		return result;
	}

	protected boolean beforeInvokeOperation(OperationResult result) {
		return true;
	}

	/**
	 * This stub runs nothing and returns null, unlike the host, which runs the operation; without
	 * an override, invokeOperate passes null to afterInvokeOperation and returns it.
	 */
	protected OperationResult invokeOperation() {
		return null;
	}

	protected void afterInvokeOperation(OperationResult result) {
	}

	public String getEntityId() {
		return entityId;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public String getOperateName() {
		return operateName;
	}

	public String getType() {
		return type;
	}

	public IFormView getView() {
		return view;
	}

	public OperateOption getOption() {
		return option;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return view instanceof IListView ? ((IListView) view).getSelectedRows() : new ListSelectedRowCollection();
	}
}
