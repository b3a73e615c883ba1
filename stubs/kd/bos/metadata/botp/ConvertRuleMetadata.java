// Stand-in for the host platform: the design-time form of a conversion rule.
package kd.bos.metadata.botp;

import kd.bos.entity.botp.ConvertRuleElement;

public class ConvertRuleMetadata extends ConvertRuleElement {
	private ConvertRuleMetadata() {
	}

	public ConvertRuleMetadata(String id, String name, String sourceEntityNumber, String targetEntityNumber) {
		super(id, name, sourceEntityNumber, targetEntityNumber);
	}
}
