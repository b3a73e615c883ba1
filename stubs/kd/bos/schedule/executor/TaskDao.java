// Stand-in for the host platform: task progress storage.
package kd.bos.schedule.executor;

import java.util.Map;

public interface TaskDao {
	void updateProgress(String taskId, int progress);

	void updateProgress(String taskId, int progress, String message, Object data);

	void updateCustomData(String taskId, Map<String, Object> data);
}
