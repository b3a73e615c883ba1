// Stand-in for the host platform: calls a service's method by name, as a remote app would.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.service.ServiceFactory;

public class DispatchServiceHelper {
	/**
	 * Ignores appId and runs the method matched by name and argument count, unlike the platform's
	 * remote dispatch.
	 */
	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
		for (Map.Entry<Class<?>, Object> service : ServiceFactory.SERVICES.entrySet()) {
			if (!service.getKey().getSimpleName().equals(serviceName)) {
				continue;
			}
			for (Method method : service.getKey().getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
					try {
						return method.invoke(service.getValue(), args);
					} catch (InvocationTargetException e) {
						throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
								: new IllegalStateException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException("no service method " + serviceName + "." + methodName);
	}
}
