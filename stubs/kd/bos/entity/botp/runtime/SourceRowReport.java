// Stand-in for the host platform: what a conversion reports for one source row.
package kd.bos.entity.botp.runtime;

public class SourceRowReport {
	private String failMessage;

	public String getFailMessage() {
		return failMessage;
	}
}
