// Stand-in for the host platform: the validation errors of a run, by key.
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidateResultCollection {
	private final Map<String, ValidateResult> errors = new LinkedHashMap<>();

	public void addValidateError(String key, ValidateResult result) {
		errors.put(key, result);
	}

	public ValidateResult get(String key) {
		return errors.get(key);
	}
}
