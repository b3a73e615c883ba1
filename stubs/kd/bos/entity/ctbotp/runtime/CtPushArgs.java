// Stand-in for the host platform: the arguments of a cross-tenant push.
package kd.bos.entity.ctbotp.runtime;

import java.util.List;

import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.ctbotp.link.CtBillLk;

public class CtPushArgs extends AbstractConvertServiceArgs {
	private String tTenantCode;
	private String tAccountId;
	private String syncType;
	private String sourceOperate;
	private long rootJobId;
	private CtOpInfo opInfo;
	private List<CtBillLk> ctBillLks;

	public void settTenantCode(String tTenantCode) {
		this.tTenantCode = tTenantCode;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public void setSourceOperate(String sourceOperate) {
		this.sourceOperate = sourceOperate;
	}

	public void setRootJobId(long rootJobId) {
		this.rootJobId = rootJobId;
	}

	public void setOpInfo(CtOpInfo opInfo) {
		this.opInfo = opInfo;
	}

	public void setCtBillLks(List<CtBillLk> ctBillLks) {
		this.ctBillLks = ctBillLks;
	}
}
