// Stand-in for the host platform: the arguments of the check before a draw.
package kd.bos.entity.botp.runtime;

public class BeforeDrawArgs extends AbstractConvertServiceArgs {
}
