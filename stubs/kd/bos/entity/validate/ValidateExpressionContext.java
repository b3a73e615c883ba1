// Stand-in for the host platform: the formula context inside a validator, with its local variables.
package kd.bos.entity.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.RowDataModel;

public class ValidateExpressionContext extends BOSExpressionContext {
	private final ValidateContext validateContext;
	private final Map<String, Object> loaclVars = new HashMap<>();

	public ValidateExpressionContext(RowDataModel rowDataModel, ValidateContext validateContext) {
		super(rowDataModel);
		this.validateContext = validateContext;
	}

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	public Map<String, Object> getLoaclVars() {
		return loaclVars;
	}
}
