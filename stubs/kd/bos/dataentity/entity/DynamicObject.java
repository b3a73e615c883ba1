// Stand-in for the host platform: a data row, its values by property name and its parent row.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;

/**
 * Values sit in a map by name; getLong gives 0 when missing, and an entry collection is created
 * and stored on first request.
 */
public class DynamicObject {
	private final EntityType type;
	private final Map<String, Object> values = new HashMap<>();
	DynamicObject parent;

	public DynamicObject(EntityType type) {
		this.type = type;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public DynamicObject set(String name, Object value) {
		values.put(name, value);
		return this;
	}

	public Object getPkValue() {
		return values.get(type.getPrimaryKey().getName());
	}

	public Object getParent() {
		return parent;
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public ILocaleString getLocaleString(String name) {
		Object value = get(name);
		return value == null ? null : value::toString;
	}

	public IDataEntityType getDataEntityType() {
		return type;
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection(this));
	}

	public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
		return getDynamicObjectCollection(((EntityType) property).getName());
	}
}
