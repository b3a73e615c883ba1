// Stand-in for the host platform: hands out the stand-in services.
package kd.bos.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.service.botp.BFTrackerService;
import kd.bos.service.botp.ConvertService;
import kd.bos.service.botp.ConvertServiceImpl;

public class ServiceFactory {
	public static final Map<Class<?>, Object> SERVICES = new LinkedHashMap<>();

	static {
		SERVICES.put(ConvertService.class, new ConvertServiceImpl());
		SERVICES.put(BFTrackerService.class, new BFTrackerService());
	}

	public static <T> T getService(Class<T> serviceClass) {
		return serviceClass.cast(SERVICES.get(serviceClass));
	}
}
