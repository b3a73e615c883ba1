// Stand-in for the host platform: form configuration, taken from the registered entity metadata.
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;

public class FormMetadataCache {
	public static FormConfig getFormConfig(String formId) {
		return new FormConfig(EntityMetadataCache.getDataEntityType(formId).getAppId());
	}
}
