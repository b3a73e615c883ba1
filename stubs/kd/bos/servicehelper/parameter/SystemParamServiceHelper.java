// Stand-in for the host platform: the bill parameters of each entity.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {
	private static final Map<String, Map<String, Object>> billParameters = new HashMap<>();

	public static void saveBillParameter(String entityNumber, Map<String, Object> parameter) {
		billParameters.put(entityNumber, parameter);
	}

	public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
		return billParameters.get(entityNumber);
	}
}
