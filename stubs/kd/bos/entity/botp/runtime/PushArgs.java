// Stand-in for the host platform: the arguments of a push.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class PushArgs extends AbstractConvertServiceArgs {
	private String appId;
	private String jobTaskId;
	private String taskId;
	private long currentOrgId;
	private OpInfo opInfo;
	private List<String> ruleIds = new ArrayList<>();

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getJobTaskId() {
		return jobTaskId;
	}

	public void setJobTaskId(String jobTaskId) {
		this.jobTaskId = jobTaskId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public List<String> getRuleIds() {
		return ruleIds;
	}

	public void setOpInfo(OpInfo opInfo) {
		this.opInfo = opInfo;
	}

	public long getCurrentOrgId() {
		return currentOrgId;
	}

	public void setCurrentOrgId(long currentOrgId) {
		this.currentOrgId = currentOrgId;
	}
}
