// Stand-in for the host platform: the rows of an entry; an added row gets its parent.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final DynamicObject parent;

	DynamicObjectCollection(DynamicObject parent) {
		this.parent = parent;
	}

	@Override
	public boolean add(DynamicObject row) {
		row.parent = parent;
		return super.add(row);
	}
}
