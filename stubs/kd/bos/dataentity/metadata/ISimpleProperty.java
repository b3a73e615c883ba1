// Stand-in for the host platform: a simple (field) property.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty {
	String getName();
}
