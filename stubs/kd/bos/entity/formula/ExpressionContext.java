// Stand-in for the host platform: where a formula is evaluated.
package kd.bos.entity.formula;

public interface ExpressionContext {
}
