// Stand-in for the host platform: the type of a sub-entry (an entry inside an entry).
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class SubEntryType extends EntityType {
	public SubEntryType(String name, ISimpleProperty primaryKey) {
		super(name, primaryKey);
	}
}
