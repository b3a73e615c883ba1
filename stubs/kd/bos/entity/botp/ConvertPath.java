// Stand-in for the host platform: a source to target conversion path.
package kd.bos.entity.botp;

public class ConvertPath {
	private final String sourceEntityNumber;
	private final String targetEntityNumber;

	public ConvertPath(String sourceEntityNumber, String targetEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
	}
}
