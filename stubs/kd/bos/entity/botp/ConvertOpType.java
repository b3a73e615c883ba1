// Stand-in for the host platform: the conversion operations.
package kd.bos.entity.botp;

public enum ConvertOpType {
	Push, Draw
}
