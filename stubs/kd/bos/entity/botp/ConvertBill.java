// Stand-in for the host platform: a bill a conversion route leads to, with the rules offered for it.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.runtime.ConvertOpRule;

public class ConvertBill {
	private String entityNumber;
	private String sourceEntityNumber;
	private Boolean thirdPush;
	private List<ConvertOpRule> rules = new ArrayList<>();

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	public Boolean getThirdPush() {
		return thirdPush;
	}

	public void setThirdPush(Boolean thirdPush) {
		this.thirdPush = thirdPush;
	}

	public List<ConvertOpRule> getRules() {
		return rules;
	}
}
