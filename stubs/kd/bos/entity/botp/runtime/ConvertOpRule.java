// Stand-in for the host platform: a rule as the push or draw dialog offers it.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class ConvertOpRule {
	private String ruleId;
	private String ruleName;
	private boolean visibled;
	private boolean visibledCtrl;
	private boolean drawVisibled;
	private boolean allBillType;
	private Long defBillType;
	private List<Long> billTypeIds = new ArrayList<>();
	private List<Long> invalidBillTypeIds = new ArrayList<>();

	private ConvertOpRule() {
	}

	public ConvertOpRule(String ruleId, String ruleName) {
		this.ruleId = ruleId;
		this.ruleName = ruleName;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setVisibled(boolean visibled) {
		this.visibled = visibled;
	}

	public void setVisibledCtrl(boolean visibledCtrl) {
		this.visibledCtrl = visibledCtrl;
	}

	public void setDrawVisibled(boolean drawVisibled) {
		this.drawVisibled = drawVisibled;
	}

	public void setAllBillType(boolean allBillType) {
		this.allBillType = allBillType;
	}

	public void setDefBillType(Long defBillType) {
		this.defBillType = defBillType;
	}

	public List<Long> getBillTypeIds() {
		return billTypeIds;
	}

	public List<Long> getInvalidBillTypeIds() {
		return invalidBillTypeIds;
	}
}
