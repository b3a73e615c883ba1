// Stand-in for the host platform: the result of the check before a draw.
package kd.bos.entity.botp.runtime;

public class BeforeDrawOpResult extends ConvertOperationResult {
}
