// Stand-in for the host platform: the result of a conversion.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;

public class ConvertOperationResult {
	private boolean success;
	private String message;
	private String targetMobFormId;
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private List<String> cachePageIds = new ArrayList<>();
	private Set<Object> targetBillIds = new LinkedHashSet<>();
	private Set<String> dataMutexSrcBillIds = new LinkedHashSet<>();
	private List<SourceBillReport> billReports = new ArrayList<>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTargetMobFormId() {
		return targetMobFormId;
	}

	/** The target's layout form: the target entity itself. */
	public String loadTargetLayoutFormId() {
		return targetEntityNumber;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	public List<String> getCachePageIds() {
		return cachePageIds;
	}

	public Set<Object> getTargetBillIds() {
		return targetBillIds;
	}

	public Set<String> getDataMutexSrcBillIds() {
		return dataMutexSrcBillIds;
	}

	public List<SourceBillReport> getBillReports() {
		return billReports;
	}

	/** The result without its bill reports. */
	public ConvertOperationResult createSimpleConvertOperationResult() {
		ConvertOperationResult simple = new ConvertOperationResult();
		simple.success = success;
		simple.message = StringUtils.isBlank(message) ? "" : message;
		simple.sourceEntityNumber = sourceEntityNumber;
		simple.targetEntityNumber = targetEntityNumber;
		simple.cachePageIds.addAll(cachePageIds);
		simple.targetBillIds.addAll(targetBillIds);
		return simple;
	}
}
