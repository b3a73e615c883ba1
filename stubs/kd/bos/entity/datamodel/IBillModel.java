// Stand-in for the host platform: the data model of a bill view.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
	Object getPKValue();
}
