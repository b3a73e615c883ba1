/*
 * Records the progress and final data of background conversion tasks through the ExecutorService
 * task DAO. Finishing a task first sets progress to 100 with an empty message, then stores custom
 * data holding the push argument string under "pushArgs" and, when present, the JSON-serialized
 * result under "ConvertOperationResult".
 */
package kd.bos.util.botp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.schedule.executor.ExecutorService;

/**
 * 批量操作转换后台任务进度条工具
 *
 */
public class JobFormProgressUtil {
	
	/**
	 * 任务结束
	 */
	@Deprecated
	public static void setFinished(String taskId, String pushArgsStr) {
		Map<String, Object> data = new HashMap<>();
		data.put("pushArgs", pushArgsStr);
		ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, 100, "", null);
		ExecutorService.getInstance().getObjectFactory().getTaskDao().updateCustomData(taskId, data);
	}
	
	public static void setFinished(String taskId, String pushArgsStr, ConvertOperationResult operationResult) {
		Map<String, Object> data = new HashMap<>();
		data.put("pushArgs", pushArgsStr);
		// A null result leaves only the "pushArgs" entry in the stored data.
		if (operationResult != null) {
			data.put("ConvertOperationResult", SerializationUtils.toJsonString(operationResult));	
		}
		
		// Progress is written before the custom data, so a reader polling between the two calls
		// can see 100 without the result yet.
		ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, 100, "", null);
		ExecutorService.getInstance().getObjectFactory().getTaskDao().updateCustomData(taskId, data);
	}
	
	/**
	 * 更新任务进度
	 */
	public static void setProgress(String taskId, int progress) {
		 ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress);
	}
	
	/**
	 * 更新任务进度
	 */
	public static void setProgress(String taskId, int progress, long currentCount, long totalRowNum) {
		// The percentage is passed as given and is not derived from the counts. For example,
		// currentCount 3 and totalRowNum 10 fill placeholders 1 and 2 of the localized message.
		String msg  = String.format(ResManager.loadKDString("已保存 %1$s 张单据，总条数 %2$s", "JobFormProgressUtil_1", "bos-botp-business", 
                new Object[0]), currentCount, totalRowNum);
		ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress, msg, null);
	}
}
