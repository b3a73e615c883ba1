// Stand-in for the host platform: what a conversion reports for one source bill.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceBillReport {
	private Object billId;
	private List<String> failMessages = new ArrayList<>();
	private List<SourceRowReport> linkEntityRowReports = new ArrayList<>();

	private SourceBillReport() {
	}

	public SourceBillReport(Object billId) {
		this.billId = billId;
	}

	public List<String> getFailMessages() {
		return failMessages;
	}

	public List<SourceRowReport> getLinkEntityRowReports() {
		return linkEntityRowReports;
	}
}
