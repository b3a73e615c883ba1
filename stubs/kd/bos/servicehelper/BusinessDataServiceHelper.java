// Stand-in for the host platform: the data store, rows kept per entity in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	private static final Map<String, List<DynamicObject>> rows = new HashMap<>();

	public static void save(DynamicObject... objects) {
		for (DynamicObject object : objects) {
			rows.computeIfAbsent(object.getDataEntityType().getName(), k -> new ArrayList<>()).add(object);
		}
	}

	/**
	 * selectProperties is ignored and whole saved rows return, unlike the platform, which loads
	 * only the listed properties.
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return rows.getOrDefault(entityName, new ArrayList<>()).stream()
				.filter(row -> Arrays.stream(filters).allMatch(f -> f.match(row))).toArray(DynamicObject[]::new);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
			QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject row : load(entityName, selectProperties, filters)) {
			result.put(row.getPkValue(), row);
		}
		return result;
	}
}
