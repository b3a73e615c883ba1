// Stand-in for the host platform: a rule's bill type mapping; each item is [source bill type id, target bill type id], target 0 meaning every target bill type.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class BillTypeMapPolicy {
	private List<Object> items = new ArrayList<>();

	public List<Object> getItems() {
		return items;
	}
}
