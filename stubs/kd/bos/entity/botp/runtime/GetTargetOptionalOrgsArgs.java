// Stand-in for the host platform: asks which orgs the target bills may be created in.
package kd.bos.entity.botp.runtime;

public class GetTargetOptionalOrgsArgs extends AbstractConvertServiceArgs {
}
