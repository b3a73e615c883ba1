// Stand-in for the host platform: the runtime rules, read from the rule store.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.botp.ConvertRuleReader;

/**
 * Reads the rule store anew on every call; nothing is cached here.
 */
public class ConvertRuleCache {
	public static ConvertRuleElement loadRule(String ruleId) {
		return new ConvertRuleReader().loadMeta(ruleId, true);
	}

	public static List<ConvertRuleElement> loadRules(String source, String target) {
		return new ArrayList<>(new ConvertRuleReader().loadMetas(source, target));
	}

	public static Map<ConvertRuleKeyPair, List<ConvertRuleElement>> batchLoadRules(List<ConvertRuleKeyPair> keys) {
		Map<ConvertRuleKeyPair, List<ConvertRuleElement>> rules = new HashMap<>();
		for (ConvertRuleKeyPair key : keys) {
			rules.put(key, loadRules(key.source, key.target));
		}
		return rules;
	}
}
