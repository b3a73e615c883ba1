// Stand-in for the host platform: the type of a bill or basedata header.
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class MainEntityType extends EntityType {
	private final String appId;
	private final String displayName;
	private final String mainOrg;

	public MainEntityType(String name, ISimpleProperty primaryKey, String appId, String displayName, String mainOrg) {
		super(name, primaryKey);
		this.appId = appId;
		this.displayName = displayName;
		this.mainOrg = mainOrg;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAppId() {
		return appId;
	}

	public String getMainOrg() {
		return mainOrg;
	}
}
