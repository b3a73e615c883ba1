// Stand-in for the host platform: view rights on bills, denied unless granted.
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionServiceHelper {
	private static final Map<String, Set<Long>> granted = new HashMap<>();

	public static void grantViewRight(String entityNumber, Long... billIds) {
		granted.computeIfAbsent(entityNumber, k -> new HashSet<>()).addAll(Arrays.asList(billIds));
	}

	/** The bills of the entity that may be viewed. */
	public static Set<Long> checkViewRight(String entityNumber, Set<Long> billIds) {
		Set<Long> allowed = new HashSet<>(billIds);
		allowed.retainAll(granted.getOrDefault(entityNumber, new HashSet<>()));
		return allowed;
	}
}
