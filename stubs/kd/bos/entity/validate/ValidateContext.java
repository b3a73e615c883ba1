// Stand-in for the host platform: a validation run: its option, its bills and its results.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntitySet;

public class ValidateContext {
	private final OperateOption option;
	private final ExtendedDataEntitySet extendedDataEntitySet;
	private final ValidateResultCollection validateResults = new ValidateResultCollection();

	public ValidateContext(OperateOption option, ExtendedDataEntitySet extendedDataEntitySet) {
		this.option = option;
		this.extendedDataEntitySet = extendedDataEntitySet;
	}

	public OperateOption getOption() {
		return option;
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return extendedDataEntitySet;
	}

	public ValidateResultCollection getValidateResults() {
		return validateResults;
	}
}
