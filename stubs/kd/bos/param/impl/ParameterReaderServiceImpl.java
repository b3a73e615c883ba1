// Stand-in for the host platform: the stored custom parameters.
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class ParameterReaderServiceImpl {
	private static final Map<String, String> stored = new HashMap<>();

	public static void saveCustomParameter(String key, String value) {
		stored.put(key, value);
	}

	public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
		Map<String, String> values = new HashMap<>();
		for (String key : param.getSearchKeySet()) {
			if (stored.containsKey(key)) {
				values.put(key, stored.get(key));
			}
		}
		return values;
	}
}
