// Stand-in for the host platform: which custom parameters to read.
package kd.bos.entity.param;

import java.util.Set;

public class CustomParam {
	private Set<String> searchKeySet;

	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}

	public void setSearchKeySet(Set<String> searchKeySet) {
		this.searchKeySet = searchKeySet;
	}
}
