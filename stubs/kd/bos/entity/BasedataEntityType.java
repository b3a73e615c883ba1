// Stand-in for the host platform: a basedata type.
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class BasedataEntityType extends MainEntityType {
	public BasedataEntityType(String name, ISimpleProperty primaryKey, String appId, String displayName) {
		super(name, primaryKey, appId, displayName, null);
	}
}
