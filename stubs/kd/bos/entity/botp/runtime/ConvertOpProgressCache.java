// Stand-in for the host platform: the progress cache of a background conversion, values by task and key.
package kd.bos.entity.botp.runtime;

import java.util.HashMap;
import java.util.Map;

public class ConvertOpProgressCache {
	private static final Map<String, Map<String, Object>> tasks = new HashMap<>();

	public static void put(String taskId, String key, Object value) {
		tasks.computeIfAbsent(taskId, k -> new HashMap<>()).put(key, value);
	}

	public static Object get(String taskId, String key) {
		return tasks.getOrDefault(taskId, new HashMap<>()).get(key);
	}

	public static String getParamAndClear(String taskId, String key) {
		return (String) tasks.getOrDefault(taskId, new HashMap<>()).remove(key);
	}

	public static void setError(String taskId, boolean error, String message) {
		put(taskId, "error", message);
	}

	public static void setFinished(String taskId, boolean finished) {
		put(taskId, "finished", finished);
	}
}
