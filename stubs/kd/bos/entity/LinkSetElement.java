// Stand-in for the host platform: the link settings of a registered entity.
package kd.bos.entity;

public class LinkSetElement {
	private final String entityNumber;

	public LinkSetElement(String entityNumber) {
		this.entityNumber = entityNumber;
	}
}
