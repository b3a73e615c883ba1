// Stand-in for the host platform: the arguments of a draw.
package kd.bos.entity.botp.runtime;

public class DrawArgs extends AbstractConvertServiceArgs {
}
