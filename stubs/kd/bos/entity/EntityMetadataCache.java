// Stand-in for the host platform: the registry of entity metadata; every entity and entry gets a table.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.botp.runtime.TableDefine;

/**
 * Registering a type gives it and each nested entry a table, numbered from 1 and keyed by main and
 * entry name; unknown numbers throw.
 */
public class EntityMetadataCache {
	private static final Map<String, MainEntityType> types = new HashMap<>();
	private static final Map<Long, TableDefine> tablesById = new HashMap<>();
	private static final Map<String, TableDefine> tablesByKey = new HashMap<>();

	public static void register(MainEntityType type) {
		types.put(type.getName(), type);
		addTable(type.getName(), type);
	}

	private static void addTable(String billNo, EntityType type) {
		TableDefine table = new TableDefine((long) tablesById.size() + 1, billNo, type.getName());
		tablesById.put(table.getTableId(), table);
		tablesByKey.put(billNo + "." + type.getName(), table);
		for (IDataEntityProperty property : type.properties.values()) {
			if (property instanceof EntityType) {
				addTable(billNo, (EntityType) property);
			}
		}
	}

	public static MainEntityType getDataEntityType(String number) {
		MainEntityType type = types.get(number);
		if (type == null) {
			throw new IllegalArgumentException("entity not registered: " + number);
		}
		return type;
	}

	public static TableDefine loadTableDefine(Long tableId) {
		return tablesById.get(tableId);
	}

	public static TableDefine loadTableDefine(String billNo, String entryKey) {
		return tablesByKey.get(billNo + "." + entryKey);
	}

	public static LinkSetElement getLinkSet(String number) {
		return types.containsKey(number) ? new LinkSetElement(number) : null;
	}
}
