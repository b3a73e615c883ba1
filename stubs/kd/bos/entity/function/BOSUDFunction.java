// Stand-in for the host platform: a user-defined formula function.
package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;

public interface BOSUDFunction {
	BOSUDFunction getInstance(ExpressionContext expContext);

	Object call(Object... args);

	String getName();
}
