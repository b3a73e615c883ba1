// Stand-in for the host platform: a task the scheduler runs.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {
	protected String taskId;

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public abstract void execute(RequestContext rc, Map<String, Object> params);
}
