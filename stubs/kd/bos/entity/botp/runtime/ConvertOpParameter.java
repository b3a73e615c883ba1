// Stand-in for the host platform: what the push dialog is opened with.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ConvertOpParameter {
	private ConvertOpType opType;
	private String appId;
	private String entityNumber;
	private String defTargetBill;
	private String defRuleId;
	private String defRuleIdPara;
	private boolean hasRight;
	private boolean mustSelectRule;
	private OpInfo opInfo;
	private List<ConvertBill> bills = new ArrayList<>();
	private ListSelectedRowCollection selectedRows;
	private Map<String, String> customParams = new HashMap<>();

	public void setOpType(ConvertOpType opType) {
		this.opType = opType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public void setDefTargetBill(String defTargetBill) {
		this.defTargetBill = defTargetBill;
	}

	public void setDefRuleId(String defRuleId) {
		this.defRuleId = defRuleId;
	}

	public void setDefRuleIdPara(String defRuleIdPara) {
		this.defRuleIdPara = defRuleIdPara;
	}

	public List<ConvertBill> getBills() {
		return bills;
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(ListSelectedRowCollection selectedRows) {
		this.selectedRows = selectedRows;
	}

	public Map<String, String> getCustomParams() {
		return customParams;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public void setMustSelectRule(boolean mustSelectRule) {
		this.mustSelectRule = mustSelectRule;
	}

	public void setOpInfo(OpInfo opInfo) {
		this.opInfo = opInfo;
	}
}
