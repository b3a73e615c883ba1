// Stand-in for the host platform: the rule store, each rule kept as JSON by id.
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class ConvertRuleWriter {
	/**
	 * Rules live only in this process-wide map as JSON, unlike the host, which persists them;
	 * nothing survives a restart.
	 */
	static final Map<String, String> STORE = new LinkedHashMap<>();

	private static Map<String, Object> result(List<String> ids) {
		Map<String, Object> result = new HashMap<>();
		result.put("success", !ids.isEmpty());
		result.put("ids", ids);
		return result;
	}

	public static Map<String, Object> save(ConvertRuleMetadata meta) {
		STORE.put(meta.getId(), SerializationUtils.toJsonString(meta));
		return result(Arrays.asList(meta.getId()));
	}

	/** Stores the rule's enabled status on the saved rule. */
	public static void saveDefaultStatus(ConvertRuleMetadata meta) {
		ConvertRuleMetadata saved = new ConvertRuleReader().loadMeta(meta.getId(), false);
		saved.setNormual(meta.isNormual());
		save(saved);
	}

	public static Map<String, Object> delete(String[] ruleIds) {
		List<String> deleted = new ArrayList<>();
		for (String id : ruleIds) {
			if (STORE.remove(id) != null) {
				deleted.add(id);
			}
		}
		return result(deleted);
	}

	public static Map<String, Object> delete(String source, String target) {
		List<String> ids = new ArrayList<>();
		for (ConvertRuleMetadata meta : new ConvertRuleReader().loadMetas(source, target)) {
			ids.add(meta.getId());
		}
		return delete(ids.toArray(new String[0]));
	}
}
