// Stand-in for the host platform: reads rules from the rule store.
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;

public class ConvertRuleReader {
	public ConvertRuleMetadata loadMeta(String id, boolean runtime) {
		// Rules come from ConvertRuleWriter's in-memory map, not the platform's stored metadata;
		// the runtime flag is ignored.
		String json = ConvertRuleWriter.STORE.get(id);
		return json == null ? null : SerializationUtils.fromJsonString(json, ConvertRuleMetadata.class);
	}

	public List<ConvertRuleMetadata> batchLoadMeta(String[] ids, boolean runtime) {
		List<ConvertRuleMetadata> metas = new ArrayList<>();
		for (String id : ids) {
			ConvertRuleMetadata meta = loadMeta(id, runtime);
			if (meta != null) {
				metas.add(meta);
			}
		}
		return metas;
	}

	public List<ConvertRuleMetadata> loadMetas(String source, String target) {
		List<ConvertRuleMetadata> metas = new ArrayList<>();
		for (ConvertRuleMetadata meta : loadAll()) {
			if (Objects.equals(source, meta.getSourceEntityNumber()) && Objects.equals(target, meta.getTargetEntityNumber())) {
				metas.add(meta);
			}
		}
		return metas;
	}

	public List<ConvertRuleMetadata> loadAll() {
		return batchLoadMeta(ConvertRuleWriter.STORE.keySet().toArray(new String[0]), true);
	}
}
