// Stand-in for the host platform: a view a plug-in works on.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
	IDataModel getModel();

	FormShowParameter getFormShowParameter();

	void showForm(FormShowParameter parameter);

	void showTipNotification(String message);

	void showErrorNotification(String message);

	<T> T getService(Class<T> serviceClass);

	String getPageId();
}
