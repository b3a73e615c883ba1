// Stand-in for the host platform: an entity or entry type with its fields and entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Fields and entries share one ordered property map; findProperty checks this level, then searches
 * entries depth-first, keeping the first match.
 */
public class EntityType implements IDataEntityType, IDataEntityProperty {
	private final String name;
	private final ISimpleProperty primaryKey;
	private EntityType parent;
	final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

	public EntityType(String name, ISimpleProperty primaryKey) {
		this.name = name;
		this.primaryKey = primaryKey;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public ISimpleProperty getPrimaryKey() {
		return primaryKey;
	}

	public EntityType addFields(String... names) {
		for (String field : names) {
			properties.put(field, () -> this);
		}
		return this;
	}

	public EntityType addEntry(EntityType entry) {
		entry.parent = this;
		properties.put(entry.getName(), entry);
		return this;
	}

	/** Finds a field, an entry or a sub-entry by its key. */
	public IDataEntityProperty findProperty(String name) {
		IDataEntityProperty property = properties.get(name);
		for (IDataEntityProperty p : properties.values()) {
			if (property == null && p instanceof EntityType) {
				property = ((EntityType) p).findProperty(name);
			}
		}
		return property;
	}
}
