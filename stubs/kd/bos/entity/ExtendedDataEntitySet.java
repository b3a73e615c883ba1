// Stand-in for the host platform: the bills a validation runs over.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * FindByEntityKey filters bills by their type's exact name.
 */
public class ExtendedDataEntitySet {
	private final List<ExtendedDataEntity> entities = new ArrayList<>();

	public ExtendedDataEntitySet(DynamicObject... bills) {
		for (DynamicObject bill : bills) {
			entities.add(new ExtendedDataEntity(bill));
		}
	}

	public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
		return entities.stream().filter(e -> e.getDataEntity().getDataEntityType().getName().equals(entityKey))
				.toArray(ExtendedDataEntity[]::new);
	}
}
