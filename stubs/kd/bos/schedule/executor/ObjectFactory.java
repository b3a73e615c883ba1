// Stand-in for the host platform: the scheduler's objects.
package kd.bos.schedule.executor;

public class ObjectFactory {
	private final TaskDaoImpl taskDao = new TaskDaoImpl();

	public TaskDaoImpl getTaskDao() {
		return taskDao;
	}
}
