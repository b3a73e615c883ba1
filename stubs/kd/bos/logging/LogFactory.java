// Stand-in for the host platform: loggers that write errors to standard error.
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> type) {
		return new Log() {
			@Override
			public void info(String message) {
			}

			@Override
			public void error(Throwable e) {
				error(e.toString(), e);
			}

			@Override
			public void error(String message, Throwable e) {
				System.err.println(type.getSimpleName() + ": " + message);
			}
		};
	}
}
