// Stand-in for the host platform: task progress, message and custom data kept in memory.
package kd.bos.schedule.executor;

import java.util.HashMap;
import java.util.Map;

public class TaskDaoImpl implements TaskDao {
	private final Map<String, Integer> progress = new HashMap<>();
	private final Map<String, String> messages = new HashMap<>();
	private final Map<String, Map<String, Object>> customData = new HashMap<>();

	@Override
	public void updateProgress(String taskId, int progress) {
		this.progress.put(taskId, progress);
	}

	@Override
	public void updateProgress(String taskId, int progress, String message, Object data) {
		updateProgress(taskId, progress);
		messages.put(taskId, message);
	}

	@Override
	public void updateCustomData(String taskId, Map<String, Object> data) {
		customData.put(taskId, data);
	}

	public Integer getProgress(String taskId) {
		return progress.get(taskId);
	}

	public String getMessage(String taskId) {
		return messages.get(taskId);
	}

	public Map<String, Object> getCustomData(String taskId) {
		return customData.get(taskId);
	}
}
