// Stand-in for the host platform: a source and target entity pair, the key of its rules.
package kd.bos.entity.botp;

import java.util.Objects;

public class ConvertRuleKeyPair {
	final String source;
	final String target;

	public ConvertRuleKeyPair(String source, String target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ConvertRuleKeyPair && Objects.equals(source, ((ConvertRuleKeyPair) o).source)
				&& Objects.equals(target, ((ConvertRuleKeyPair) o).target);
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, target);
	}
}
